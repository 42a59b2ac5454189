/*
 * Converts dp to pixels using the screen density and rounds half away from zero to a whole value,
 * so 10dp at density 1.5 gives 15.
 */
package cc.dorrario.utils;

import android.content.Context;

public class DisplayUtils {

  public static float dpToPx(Context context, float dp) {
    float density = context.getResources().getDisplayMetrics().density;
    return (int) (dp * density + (dp >= 0 ? +0.5f : -0.5f));
  }

  public static float getDensity(Context context) {
    return context.getResources().getDisplayMetrics().density;
  }
}
