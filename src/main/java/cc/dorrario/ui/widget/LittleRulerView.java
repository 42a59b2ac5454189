package cc.dorrario.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Ruler for counted units: one tick is half a unit, so getValue and onScale give the number of
 * half units (3 = 1.5 units). Labels show whole units.
 */
public class LittleRulerView extends RulerView {

    public LittleRulerView(Context context) {
        this(context, null);
    }

    public LittleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScale(0, 20, 2, 2);
    }

    @Override
    protected String formatLabel(int value) {
        return String.valueOf(value / 2);
    }
}
