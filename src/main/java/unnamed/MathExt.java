/*
 * Rounds a float half up through Math.round and rejects NaN: 2.5f gives 3 and -2.5f gives -2.
 */
package unnamed;

public final class MathExt {
    public static int roundToInt(float value) {
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(value);
    }
}
