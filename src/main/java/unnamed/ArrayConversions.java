/*
 * Copies an array into a new HashSet after a null check; duplicates collapse, so [a, a, b] gives a
 * set of size 2.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;

public final class ArrayConversions {
    @NonNull
    public static final <T> HashSet<T> toHashSet(@NonNull T[] array) {
        Checks.checkNotNullParameter(array, "<this>");
        HashSet<T> result = new HashSet<T>();
        Collections.addAll(result, array);
        return result;
    }
}
