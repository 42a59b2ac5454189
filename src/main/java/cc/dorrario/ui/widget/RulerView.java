/*
 * Draws a horizontal scale and maps a pixel offset to an integer value. offset is the distance in
 * pixels from minValue to the tick under the centre mark, and it is the only scroll state. Touch
 * moves and Scroller frames all pass through setOffset, which clamps offset, derives value and
 * notifies the listener when value changes. When a drag ends slowly, or a fling finishes in
 * computeScroll, snap animates offset to the exact position of value.
 */
package cc.dorrario.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * Horizontal ruler picker. Dragging or flinging moves the scale under a fixed centre mark; the
 * value under the mark (one tick = 1, here grams) is reported through OnScaleListener and
 * getValue. The scale snaps to the nearest tick when it comes to rest.
 */
public class RulerView extends View {

    private int minValue = 0;
    private int maxValue = 1000;
    private int labelEvery = 10;
    private int value = 100;

    /**
     * Pixels between neighbouring ticks, 10 dp; value v lies at (v - minValue) * tickSpacing along
     * the scale.
     */
    private float tickSpacing;
    private float offset;
    private final float density;
    private Paint paint;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastX;
    private OnScaleListener listener;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        tickSpacing = 10 * density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
        scroller = new Scroller(context);
        offset = (value - minValue) * tickSpacing;
    }

    /**
     * Sets the scale range, the start value and how many ticks apart the labels are.
     */
    protected void setScale(int minValue, int maxValue, int value, int labelEvery) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.value = value;
        this.labelEvery = labelEvery;
        // Recomputed so the start value lands under the centre mark.
        offset = (value - minValue) * tickSpacing;
        invalidate();
    }

    /** Label text for a labelled tick. */
    protected String formatLabel(int value) {
        return String.valueOf(value);
    }

    public int getValue() {
        return value;
    }

    public void setOnScaleListener(OnScaleListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getWidth() / 2f;
        float bottom = getHeight();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(density);
        canvas.drawLine(0, bottom - density / 2, getWidth(), bottom - density / 2, paint);
        // Only ticks within half a width of the centre are drawn: with centre 540, offset 2000,
        // tickSpacing 20 and minValue 0, v runs from 73 to 128, clipped to the range; the +1 keeps
        // a partly shown tick at the right edge.
        int first = Math.max(minValue, minValue + (int) ((offset - center) / tickSpacing));
        int last = Math.min(maxValue, minValue + (int) ((offset + center) / tickSpacing) + 1);
        for (int v = first; v <= last; v++) {
            float x = center + (v - minValue) * tickSpacing - offset;
            // Labels fall every labelEvery ticks counted from minValue, not from zero.
            boolean labelled = (v - minValue) % labelEvery == 0;
            float length = (labelled ? 24 : 12) * density;
            canvas.drawLine(x, bottom, x, bottom - length, paint);
            if (labelled) {
                canvas.drawText(formatLabel(v), x, bottom - length - 6 * density, paint);
            }
        }
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(center, bottom, center, bottom - 36 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                // Keeps the parent from taking over a gesture that starts here, so horizontal
                // drags reach this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises offset, which moves the scale left and the value
                // up.
                setOffset(offset + lastX - event.getX());
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Releases faster than 50 dp per second fling; slower ones snap straight away. The
                // velocity is negated because a leftward finger speed must raise offset, and the
                // fling is bounded to the same range setOffset allows.
                if (Math.abs(velocity) > 50 * density) {
                    scroller.fling((int) offset, 0, -velocity, 0, 0, (int) ((maxValue - minValue) * tickSpacing), 0, 0);
                    invalidate();
                } else {
                    snap();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setOffset(scroller.getCurrX());
            // When a fling or snap animation ends, snap runs; after a snap scroll, offset already
            // equals the target, so snap only redraws and the loop ends.
            if (scroller.isFinished()) {
                snap();
            } else {
                invalidate();
            }
        }
    }

    private void snap() {
        int target = (int) ((value - minValue) * tickSpacing);
        if (target != (int) offset) {
            scroller.startScroll((int) offset, 0, target - (int) offset, 0, 200);
        }
        invalidate();
    }

    private void setOffset(float newOffset) {
        offset = Math.max(0, Math.min(newOffset, (maxValue - minValue) * tickSpacing));
        // value is the nearest tick: offset 2013 with tickSpacing 20 gives 100.65, so 101, and
        // snap later moves offset to 2020.
        int newValue = minValue + Math.round(offset / tickSpacing);
        if (newValue != value) {
            value = newValue;
            if (listener != null) {
                listener.onScale(value);
            }
        }
        invalidate();
    }

    public interface OnScaleListener {
        void onScale(int centerValue);
    }
}
