/*
 * Draws a grey ring, a coloured progress arc, and either a play triangle or pause bars. While
 * playing, a runnable reposts itself every 50ms to advance the arc. togglePlayState flips the
 * state, starts or cancels the ticks and calls the listener; setMax and detaching from the window
 * cancel the ticks. A run that reaches max resets to 0 and the play icon without calling the
 * listener.
 */
package asian.naughtydate.cecommon.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round play/pause button with a progress ring. The listener does the playback; the ring runs
 * from 0 to max milliseconds while playing and the button turns back to "play" at the end.
 */
public class PlayerButton extends View {

    public interface OnPlayStateChangeListener {
        void onPlay();

        void onPause();
    }

    private static final int TICK_MS = 50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private final Path triangle = new Path();
    private OnPlayStateChangeListener listener;
    private boolean playing = false;
    private int max = 0;
    /**
     * Milliseconds played so far. It is kept across a pause, so the next play resumes from it.
     */
    private long progress = 0;
    /**
     * Uptime of the previous tick or of the last play, so time spent paused is never added.
     */
    private long lastTick;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // Adds the measured elapsed time rather than TICK_MS, so a late tick still advances by
            // real time.
            progress += now - lastTick;
            lastTick = now;
            // With max 0, the first tick already ends the run.
            if (progress >= max) {
                playing = false;
                progress = 0;
            } else {
                postDelayed(this, TICK_MS);
            }
            invalidate();
        }
    };

    public PlayerButton(Context context) {
        super(context);
    }

    public PlayerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayStateChangerListener(OnPlayStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the length in milliseconds and goes back to the stopped state.
     */
    public void setMax(int max) {
        this.max = max;
        // Cancels a pending tick so an old run cannot keep advancing against the new length.
        removeCallbacks(tick);
        playing = false;
        progress = 0;
        invalidate();
    }

    public void togglePlayState() {
        playing = !playing;
        if (playing) {
            lastTick = SystemClock.uptimeMillis();
            postDelayed(tick, TICK_MS);
            if (listener != null) {
                listener.onPlay();
            }
        } else {
            removeCallbacks(tick);
            if (listener != null) {
                listener.onPause();
            }
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // For a 160px square view the stroke is 10px and the radius 70px, so the ring's outer
        // edge, half a stroke out, sits at 75px, inside the 80px half-size.
        float stroke = size / 16;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2 - stroke;
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(ringBounds, paint);
        if (max > 0 && progress > 0) {
            paint.setColor(Color.rgb(0xFF, 0x6F, 0x61));
            // Starts at 12 o'clock (-90 degrees) and sweeps clockwise; progress 1500 of max 6000
            // gives 90 degrees.
            canvas.drawArc(ringBounds, -90, 360f * progress / max, false, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        float icon = radius / 2;
        if (playing) {
            // Two bars, each spanning 0.25 to 0.8 icon units from the centre at full icon height.
            canvas.drawRect(cx - icon * 0.8f, cy - icon, cx - icon * 0.25f, cy + icon, paint);
            canvas.drawRect(cx + icon * 0.25f, cy - icon, cx + icon * 0.8f, cy + icon, paint);
        } else {
            triangle.reset();
            triangle.moveTo(cx - icon * 0.6f, cy - icon);
            triangle.lineTo(cx + icon, cy);
            triangle.lineTo(cx - icon * 0.6f, cy + icon);
            triangle.close();
            canvas.drawPath(triangle, paint);
        }
    }
}
