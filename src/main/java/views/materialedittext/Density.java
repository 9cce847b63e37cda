/*
 * Converts a length in density-independent pixels to whole screen pixels, using the display
 * metrics of the given context and rounding to the nearest pixel.
 */
package views.materialedittext;

import android.content.Context;
import android.util.TypedValue;

class Density {

    public static int dp2px(Context context, float dp) {
        float px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.getResources().getDisplayMetrics());

        return Math.round(px);
    }
}
