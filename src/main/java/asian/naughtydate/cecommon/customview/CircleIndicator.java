/*
 * Draws one dot per adapter page of the attached ViewPager and redraws on each page change, so the
 * current page's dot is dark grey and the others are light grey. The page count is read from the
 * adapter at measure and draw time. With no pager or no adapter the count is 0 and the row is
 * empty.
 */
package asian.naughtydate.cecommon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page, with the current page's dot highlighted.
 */
public class CircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotRadius;
    private final float dotSpacing;
    private ViewPager viewPager;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the radius is 6px and the spacing 16px, which makes a 28px step from one
        // dot centre to the next.
        dotRadius = 3 * density;
        dotSpacing = 8 * density;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        // A new pager can change the page count, and with it the measured width.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five pages at a 28px step give 140px before padding, which resolveSize then fits to the
        // parent's spec.
        int width = (int) (getPageCount() * (2 * dotRadius + dotSpacing)) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * dotRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        float step = 2 * dotRadius + dotSpacing;
        // Centres the row, whose span is count times the step less one trailing gap. With width
        // 200 and 5 pages, (200-140+16)/2+6 puts the first centre at 44px.
        float x = (getWidth() - count * step + dotSpacing) / 2 + dotRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A count above 0 means viewPager is non-null here.
            paint.setColor(i == viewPager.getCurrentItem() ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * step, y, dotRadius, paint);
        }
    }
}
