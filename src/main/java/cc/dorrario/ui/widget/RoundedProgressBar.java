/*
 * Draws a horizontal progress bar as two rounded rectangles: a full background track and a fill
 * whose width is the progress-to-max ratio. The constructors read the colors, max and progress
 * from XML attributes and create the paint and rectangles. onMeasure picks a height, onLayout
 * works out the bar rectangle and corner radius from padding, gravity and an optional label
 * decorator, and onDraw paints the bar and then the label. The setters clamp progress to 0..max
 * and post a redraw only when a value actually changes.
 */
package cc.dorrario.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cc.dorrario.R;

public class RoundedProgressBar extends View {

    /**
     * One paint is shared by both fills; its color is switched before each draw.
     */
    private Paint paint;
    /**
     * Scratch rectangle reused for the track, the fill, and the decorator's label measurement, so
     * its contents only hold during a single call.
     */
    private RectF progressRect;
    /**
     * Bar area inside padding, recomputed in onLayout and read by drawBar and setProgressBounds.
     */
    private Rect bounds;

    private int progressColor = Color.GREEN;
    private int backgroundColor = Color.BLUE;

    private float cornerRadius = 10f;

    /**
     * Always kept within 0..max by clampProgress.
     */
    private int progress = 50;
    private int max = 100;

    private int gravity = Gravity.BOTTOM;

    public RoundedProgressBar(Context context) {
        this(context, null);
    }

    public RoundedProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Styleable index 0 is read as the track color and index 1 as the fill color.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedProgressBar);
        backgroundColor = a.getColor(0, Color.BLUE);
        progressColor = a.getColor(1, Color.YELLOW);
        a.recycle();

        // The max is set first, so progress is clamped against the configured max.
        a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.progress});
        int max = a.getInt(0, 100);
        // The fallback reads the field max, still 100 here, so a missing progress attribute gives
        // 50.
        int progress = a.getInt(1, this.max / 2);
        setMax(max);
        setProgress(progress);
        a.recycle();

        // These are created after setMax and setProgress run; those calls only post an invalidate,
        // so they never touch the paint.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        bounds = new Rect();
        progressRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBar(canvas);
        drawDecoration(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The width follows the parent's spec; when the spec is UNSPECIFIED, it falls back to the
        // suggested minimum height.
        int width = getDefaultSize(getSuggestedMinimumHeight(), widthMeasureSpec);
        int height = getSuggestedMinimumHeight();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams = layoutParams == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT) : layoutParams;
        int layoutHeight = layoutParams.height;

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            // An AT_MOST spec is split by the layout height: MATCH_PARENT fills the limit,
            // WRAP_CONTENT keeps the minimum capped by the limit, and a fixed size is used as
            // given.
            case MeasureSpec.AT_MOST:
                if (layoutHeight == ViewGroup.LayoutParams.MATCH_PARENT)
                    height = heightSize;
                else if (layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT)
                    height = Math.min(height, heightSize);
                else
                    height = layoutHeight;
                break;
        }

        // Padding is added on top of the chosen height, except to an exact height.
        if (heightMode != MeasureSpec.EXACTLY)
            height += (getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, height);
    }

    private void drawBar(Canvas canvas) {
        int saveCount = canvas.save();

        paint.setColor(backgroundColor);
        // The track is drawn first over the whole bounds, so the fill is painted on top of it.
        progressRect.set(bounds);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);

        float scale = (float) this.progress / this.max;
        // For example, progress 30 of max 100 on a 200 px wide track puts the fill's right edge 60
        // px from its left edge.
        progressRect.right = progressRect.left + scale * progressRect.width();
        paint.setColor(progressColor);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The bar takes the full height between the top and bottom padding.
            int progressHeight = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
            if (bounds == null)
                bounds = new Rect();
            int l = getPaddingLeft(), t = getPaddingTop(), r = this.getWidth() - getPaddingRight(), b = this.getHeight()
                    - getPaddingBottom();

            // leave room for half of the label on each side
            if (decorator != null && decorator.isLabelShown()) {
                // The decorator writes the label size into progressRect; half of its width is then
                // cut from each side, so a label centred on either end stays inside the view.
                decorator.measureLabel(progressRect);
                l += progressRect.width() / 2;
                r -= progressRect.width() / 2;
            }

            if ((gravity & Gravity.TOP) == Gravity.TOP) {
                bounds.set(l, t, r, t + progressHeight);
            } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                bounds.set(l, b - progressHeight, r, b - progressHeight + progressHeight);
            } else {
                int barTop = t - (b + l - progressHeight) / 2;
                bounds.set(l, barTop, r, barTop + progressHeight);
            }

            // Half the height gives a pill shape; for example, a height of 21 yields a radius of
            // 10, because the division is done on integers.
            cornerRadius = bounds.height() / 2;
        }
    }

    private void drawDecoration(Canvas canvas) {
        if (decorator != null)
            decorator.drawLabel(canvas, this);
    }

    /**
     * Returns false when the clamped value equals the current one, in which case no redraw is
     * posted.
     */
    public boolean setProgress(int progress) {
        progress = clampProgress(progress);

        if (progress == this.progress)
            return false;

        this.progress = progress;
        invalidateProgress(this.progress);
        return true;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getMax() {
        return max;
    }

    public int getGravity() {
        return this.gravity;
    }

    /**
     * Progress is clamped again so it never exceeds a lowered max; for example, progress 80 with a
     * new max of 50 becomes 50.
     */
    public void setMax(int max) {
        if (this.max != max) {
            this.max = max;
            progress = clampProgress(progress);
            invalidateProgress(this.progress);
        }
    }

    public void setProgressBounds(Rect dest) {
        if (bounds != null && dest != null)
            dest.set(bounds);
    }

    /**
     * Clamps to 0..max; for example, -5 becomes 0 and 150 with max 100 becomes 100.
     */
    private int clampProgress(int progress) {
        if (progress < 0 || progress > max) {
            progress = Math.max(0, Math.min(progress, this.max));
        }
        return progress;
    }

    private void invalidateProgress(int progress) {
        // postInvalidate, so the setters can be called from any thread.
        postInvalidate();
    }

    private LabelDecorator decorator;

    /**
     * Plug-in that sizes the label in onLayout and draws it after the bar in onDraw.
     */
    public abstract static class LabelDecorator {

        public abstract void measureLabel(RectF bounds);

        public abstract void drawLabel(Canvas canvas, RoundedProgressBar progressBar);

        /**
         * When this returns false, onLayout skips the label inset.
         */
        public boolean isLabelShown() {
            return true;
        }

    }

}
