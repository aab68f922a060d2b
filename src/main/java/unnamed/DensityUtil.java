/*
 * Converts dp to px with the system density, rounding: 10 dp at density 2.75 gives 28.
 */
package unnamed;

import android.content.res.Resources;

public final class DensityUtil {
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }
}
