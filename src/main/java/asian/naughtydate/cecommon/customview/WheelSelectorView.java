/*
 * Draws a list of strings as a vertical wheel centred on the selected index and lets a vertical
 * drag step through them. setItems copies the list and re-clamps the current index, and the
 * setters store a value and call invalidate so onDraw repaints. onTouchEvent adds the finger's
 * movement to dragOffset and turns every half row past the centre into one index step. onDraw
 * shifts all rows by the offset that remains, and lifting or cancelling the touch drops that
 * offset so the selected row snaps back to the centre.
 */
package asian.naughtydate.cecommon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: the selected item is drawn in the middle in the selected colour, with
 * the subtitle beside it, and its neighbours above and below in the unselected colour. Dragging
 * up or down moves the selection one item per row height.
 */
public class WheelSelectorView extends View {

    /**
     * Number of rows the default height in onMeasure covers; rows outside it are still drawn if
     * they lie within one row of an edge.
     */
    private static final int VISIBLE_ROWS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<String>();
    private String subTitle = "";
    private int selectedIndex;
    private int selectColor = Color.BLACK;
    private int unSelectColor = Color.GRAY;
    /**
     * Base text size in pixels, 20sp converted in init; the selected row uses 1.2 times it, the
     * subtitle 0.7 times, and a row is twice as tall. On a density-3 screen with font scale 1 this
     * gives 60px text, 120px rows and a 600px default height.
     */
    private float textSize;
    /**
     * Y of the previous touch event, so each ACTION_MOVE adds only the movement since the one
     * before.
     */
    private float lastY;
    /**
     * Pixels every row is shifted from its rest position; the loops in onTouchEvent keep it within
     * half a row except at the first and last item, and it is 0 whenever no drag is under way.
     */
    private float dragOffset;

    public WheelSelectorView(Context context) {
        super(context);
        init();
    }

    public WheelSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(List<String> items) {
        // The list is copied, so later changes to the caller's list do not reach the view; the old
        // index is then clamped against the new size.
        this.items = new ArrayList<String>(items);
        setSelectedIndex(selectedIndex);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle == null ? "" : subTitle;
        invalidate();
    }

    public void setSelectLabelColor(int color) {
        selectColor = color;
        invalidate();
    }

    public void setUnSelectLabelColor(int color) {
        unSelectColor = color;
        invalidate();
    }

    public void setSelectedIndex(int index) {
        // With an empty list the upper bound is -1 and max turns it into 0, so the index reads 0
        // while onDraw's loop draws nothing.
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private float rowHeight() {
        return textSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows; resolveSize lets an EXACTLY or AT_MOST height override that, and the
        // width takes the parent's size unless it is unspecified.
        int height = resolveSize((int) (rowHeight() * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < items.size(); i++) {
            // Row i sits (i - selectedIndex) rows from the centre plus the drag offset; with 120px
            // rows, selectedIndex 3 and dragOffset 40, item 2 lands at centerY - 80 and item 4 at
            // centerY + 160.
            float y = centerY + (i - selectedIndex) * rowHeight() + dragOffset;
            // Rows more than one row beyond the top or bottom edge are skipped.
            if (y < -rowHeight() || y > getHeight() + rowHeight()) {
                continue;
            }
            boolean selected = i == selectedIndex;
            paint.setTextSize(selected ? textSize * 1.2f : textSize);
            paint.setColor(selected ? selectColor : unSelectColor);
            // Computed after setTextSize because it depends on the size; half of -(ascent +
            // descent) moves the baseline so the text's vertical middle lands on y.
            float baseline = -(paint.descent() + paint.ascent()) / 2;
            canvas.drawText(items.get(i), centerX, y + baseline, paint);
            if (selected && subTitle.length() > 0) {
                // Measured while the paint still has the enlarged selected size, before it is
                // shrunk for the subtitle.
                float labelWidth = paint.measureText(items.get(i));
                paint.setTextSize(textSize * 0.7f);
                paint.setTextAlign(Paint.Align.LEFT);
                // The subtitle starts half the label's width right of centre, plus a gap of half
                // the base text size.
                canvas.drawText(subTitle, centerX + labelWidth / 2 + textSize / 2, y + baseline, paint);
                // The paint is shared by all rows, so centre alignment has to be restored for the
                // ones drawn after this.
                paint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Returning true on ACTION_DOWN is what makes the view receive the following move
                // and up events.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Whole rows dragged past move the selection; the rest stays as offset.
                while (dragOffset > rowHeight() / 2 && selectedIndex > 0) {
                    // A downward drag brings earlier items to the centre: with 120px rows,
                    // dragOffset 70 steps back one item and leaves -50, which keeps the new
                    // selection exactly where it was drawn, 50px above centre.
                    selectedIndex--;
                    dragOffset -= rowHeight();
                }
                // The mirror case for upward drags; both loops stop at the ends of the list, where
                // the offset keeps growing instead.
                while (dragOffset < -rowHeight() / 2 && selectedIndex < items.size() - 1) {
                    selectedIndex++;
                    dragOffset += rowHeight();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the offset is reset; the index reached during the drag stays selected.
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
