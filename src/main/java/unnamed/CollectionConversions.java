/*
 * Copies any Iterable into a new HashSet or ArrayList after a null check. The result is always a
 * fresh collection, never the argument, so later changes to one do not affect the other; the
 * elements themselves are shared.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public final class CollectionConversions {
    @NonNull
    public static final <T> HashSet<T> toHashSet(@NonNull Iterable<? extends T> iterable) {
        Checks.checkNotNullParameter(iterable, "<this>");
        // A Collection goes through the copy constructor, which can size the result up front;
        // other iterables are walked one element at a time.
        if (iterable instanceof Collection) {
            return new HashSet<T>((Collection<? extends T>) iterable);
        }

        HashSet<T> result = new HashSet<T>();
        // In the set duplicates collapse; the list below keeps them, in iteration order.
        for (T element : iterable) {
            result.add(element);
        }

        return result;
    }

    @NonNull
    public static final <T> List<T> toList(@NonNull Iterable<? extends T> iterable) {
        Checks.checkNotNullParameter(iterable, "<this>");
        if (iterable instanceof Collection) {
            return new ArrayList<T>((Collection<? extends T>) iterable);
        }

        ArrayList<T> result = new ArrayList<T>();
        for (T element : iterable) {
            result.add(element);
        }

        return result;
    }
}
