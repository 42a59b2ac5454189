package cc.dorrario.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin divider under a tab row. With setIsMiddle(true) a highlighted segment as wide as one
 * MyTabPageIndicator tab is drawn in its middle, under the centred (selected) tab.
 */
public class GuideItemLine extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isMiddle;

    public GuideItemLine(Context context) {
        this(context, null);
    }

    public GuideItemLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsMiddle(boolean isMiddle) {
        this.isMiddle = isMiddle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, getHeight() / 2f, getWidth(), getHeight(), paint);
        if (isMiddle) {
            float half = 40 * getResources().getDisplayMetrics().density;
            paint.setColor(Color.BLACK);
            canvas.drawRect(getWidth() / 2f - half, 0, getWidth() / 2f + half, getHeight(), paint);
        }
    }
}
