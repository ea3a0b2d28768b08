package asian.naughtydate.cecommon.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import asian.naughtydate.cecommon.R;

/**
 * Screen title bar: a left area (back), a centre title and a right area holding an icon and a
 * text. The children are built in code. The left area acts as the activity's back key unless a
 * screen sets its own listener. The left area is shown from the start; the right area
 * shows once it has an icon or a text (the layout may give them as rightIcon and rightText), or
 * when showRightArea is called.
 */
public class TitleBarView extends RelativeLayout {

    private static final int DEFAULT_BACKGROUND = Color.rgb(0x33, 0x33, 0x33);

    private TextView leftArea;
    private TextView centerTitle;
    private LinearLayout rightArea;
    private ImageView rightIcon;
    private TextView rightText;
    private ColorDrawable background;

    public TitleBarView(Context context) {
        super(context);
        initViews(context);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        setRightTitleText(a.getString(R.styleable.TitleBarView_rightText));
        if (a.hasValue(R.styleable.TitleBarView_rightIcon)) {
            setRightIcon(a.getResourceId(R.styleable.TitleBarView_rightIcon, 0));
        }
        a.recycle();
    }

    private void initViews(Context context) {
        int padding = dp(12);
        setMinimumHeight(dp(48));

        leftArea = new TextView(context);
        leftArea.setText("\u2039");
        leftArea.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        leftArea.setGravity(Gravity.CENTER);
        leftArea.setPadding(padding, 0, padding, 0);
        leftArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftArea, leftParams);

        centerTitle = new TextView(context);
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        centerTitle.setSingleLine(true);
        centerTitle.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams centerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerParams.addRule(CENTER_IN_PARENT);
        addView(centerTitle, centerParams);

        rightArea = new LinearLayout(context);
        rightArea.setOrientation(LinearLayout.HORIZONTAL);
        rightArea.setGravity(Gravity.CENTER_VERTICAL);
        rightArea.setPadding(padding, 0, padding, 0);
        rightIcon = new ImageView(context);
        rightIcon.setVisibility(GONE);
        rightArea.addView(rightIcon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        rightText = new TextView(context);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightText.setVisibility(GONE);
        rightArea.addView(rightText);
        rightArea.setVisibility(GONE);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightArea, rightParams);

        background = new ColorDrawable(DEFAULT_BACKGROUND);
        setBackground(background);
        applyDefaultStyle();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Opaque default background with white texts.
     */
    public void applyDefaultStyle() {
        background.setColor(DEFAULT_BACKGROUND);
        background.setAlpha(255);
        leftArea.setTextColor(Color.WHITE);
        centerTitle.setTextColor(Color.WHITE);
        rightText.setTextColor(Color.WHITE);
    }

    public View getLeftAreaView() {
        return leftArea;
    }

    public View getRightAreaView() {
        return rightArea;
    }

    public void showLeftArea() {
        leftArea.setVisibility(VISIBLE);
    }

    public void showRightArea() {
        rightArea.setVisibility(VISIBLE);
    }

    /**
     * Shows the left area as a back button that finishes the hosting activity.
     */
    public void initLeftButton() {
        showLeftArea();
        leftArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    /**
     * Shows the right area only when it has an icon or a text to show.
     */
    public void initRightButton() {
        updateRightArea();
    }

    public void setCenterTitleText(String text) {
        centerTitle.setText(text);
    }

    public void setCenterTextColorRes(int colorResId) {
        centerTitle.setTextColor(getResources().getColor(colorResId));
    }

    public void setRightIcon(int drawableResId) {
        rightIcon.setImageResource(drawableResId);
        rightIcon.setVisibility(VISIBLE);
        updateRightArea();
    }

    public void setShowRightIcon(boolean show) {
        rightIcon.setVisibility(show ? VISIBLE : GONE);
        updateRightArea();
    }

    /**
     * An empty text hides the right text.
     */
    public void setRightTitleText(String text) {
        rightText.setText(text);
        rightText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        updateRightArea();
    }

    public void setRightTextColorRes(int colorResId) {
        rightText.setTextColor(getResources().getColor(colorResId));
    }

    /**
     * 0 is fully transparent and 1 opaque; values outside are clamped.
     */
    public void setBarBackgroundAlpha(float alpha) {
        background.setAlpha((int) (Math.max(0f, Math.min(1f, alpha)) * 255));
    }

    private void updateRightArea() {
        boolean hasContent = rightIcon.getVisibility() == VISIBLE || rightText.getVisibility() == VISIBLE;
        rightArea.setVisibility(hasContent ? VISIBLE : GONE);
    }
}
