/*
 * Wraps an array as a List after a null check; set writes through to the array, while add and
 * remove throw UnsupportedOperationException.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public final class ArrayWrappers {
    /**
     * Returns a fixed-size list view backed by the array, without copying.
     */
    @NonNull
    public static final <T> List<T> asList(@NonNull T[] array) {
        Checks.checkNotNullParameter(array, "<this>");
        return Arrays.asList(array);
    }
}
