/*
 * Keeps one banner per process in a lazily created singleton and adds it over the top of the
 * current activity's content frame. show removes any earlier banner before adding a new one, so at
 * most one is on screen, and hide detaches it and clears barView. The delayed auto-hide only acts
 * if its banner is still the one shown.
 */
package asian.naughtydate.co.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.message.LocalCache;

/**
 * Banner at the top of the current screen (the main screen), e.g. after a failed purchase. It
 * belongs to the main tab it was shown on: switching to another tab removes it. A tap removes it
 * too, and for PayFail clears the cached "show the tip" flag. With autoHide it goes by itself
 * after a few seconds.
 */
public class TopMessageBar {

    private static final long AUTO_HIDE_MS = 4000;
    private static TopMessageBar instance;

    public static class TopMessageBarInfo {
        public final int type;
        public final boolean autoHide;
        public final String productId;

        public TopMessageBarInfo(int type, boolean autoHide, String productId) {
            this.type = type;
            this.autoHide = autoHide;
            this.productId = productId;
        }
    }

    /**
     * Starts at 0, so a first setCurrentTab(0) keeps an existing banner.
     */
    private int currentTab;
    /**
     * The banner on screen, or null; the auto-hide runnable compares against it.
     */
    private TextView barView;

    public static synchronized TopMessageBar getInstance() {
        if (instance == null) {
            instance = new TopMessageBar();
        }
        return instance;
    }

    public void setCurrentTab(int tab) {
        // Only a real tab change hides; reselecting the same tab keeps the banner.
        if (tab != currentTab) {
            hide();
        }
        currentTab = tab;
    }

    public void show(final TopMessageBarInfo info) {
        Context context = DatingApplication.getCurrentContext();
        // With a non-activity context there is no content frame, so nothing is shown and barView
        // is left unchanged.
        if (!(context instanceof Activity)) {
            return;
        }
        hide();
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        final TextView bar = new TextView(context);
        bar.setText(messageFor(info));
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(Color.rgb(0xD3, 0x2F, 0x2F));
        bar.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels and truncates, e.g. density 1.5 gives 18 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.type == CoreEnums.TopMessageBarType.PayFail.val()) {
                    LocalCache.getInstance().setBuyVipFailTopTip(false);
                }
                hide();
            }
        });
        // The content frame is a FrameLayout, so TOP gravity pins the bar over the screen's top
        // edge.
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        barView = bar;
        if (info.autoHide) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If a tap or a newer show replaced this bar within 4 s, the newer bar is left
                    // alone.
                    if (barView == bar) {
                        hide();
                    }
                }
            }, AUTO_HIDE_MS);
        }
    }

    private String messageFor(TopMessageBarInfo info) {
        if (info.type == CoreEnums.TopMessageBarType.PayFail.val()) {
            return "Payment failed: " + info.productId;
        }
        return info.productId;
    }

    private void hide() {
        if (barView != null && barView.getParent() != null) {
            ((ViewGroup) barView.getParent()).removeView(barView);
        }
        barView = null;
    }
}
