/*
 * Picks the Collection to run membership tests against in set operations, based on a global flag
 * and on the input's shape. The result is the input itself, a list copy or a hash set. Inputs that
 * are already sets are returned as they are. Hash sets are built only where the flag allows it.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public final class SetOperationUtils {
    @NonNull
    public static final <T> Collection<T> convertToSetForSetOperation(@NonNull SourceSequence<? extends T> sequence) {
        Checks.checkNotNullParameter(sequence, "<this>");
        Collection result;
        // With the flag on, a sequence becomes a hash set. Otherwise it is collected into a list,
        // which keeps its order and duplicates.
        if (ArrayConversionsFlag.brittleContainsOptimizationEnabled) {
            result = SequenceConversions.toHashSet(sequence);
        } else {
            result = SequenceConversions.toList(sequence);
        }

        return result;
    }

    @NonNull
    public static final <T> Collection<T> convertToSetForSetOperation(@NonNull Iterable<? extends T> iterable) {
        Checks.checkNotNullParameter(iterable, "<this>");
        Collection result;
        // Sets already remove duplicates, so they are returned without a copy.
        if (iterable instanceof Set) {
            result = (Collection)iterable;
        } else if (iterable instanceof Collection) {
            Collection collection = (Collection)iterable;
            // Only an ArrayList of three or more elements is copied, and only with the flag on.
            // For example, an ArrayList of 3 becomes a HashSet, while an ArrayList of 2 or any
            // LinkedList is returned as it is.
            if (!shouldConvertToHashSet(collection)) {
                result = collection;
            } else {
                result = CollectionConversions.toHashSet(iterable);
            }
        } else if (!ArrayConversionsFlag.brittleContainsOptimizationEnabled) {
            result = CollectionConversions.toList(iterable);
        } else {
            result = CollectionConversions.toHashSet(iterable);
        }

        return result;
    }

    @NonNull
    public static final <T> Collection<T> convertToSetForSetOperation(@NonNull T[] array) {
        Checks.checkNotNullParameter(array, "<this>");
        Collection result;
        if (ArrayConversionsFlag.brittleContainsOptimizationEnabled) {
            result = ArrayConversions.toHashSet(array);
        } else {
            // With the flag off, the array is handed back as a list instead of a hash set.
            result = ArrayWrappers.asList(array);
        }

        return result;
    }

    @NonNull
    public static final <T> Collection<T> convertToSetForSetOperationWith(@NonNull Iterable<? extends T> iterable, @NonNull Iterable<? extends T> source) {
        Checks.checkNotNullParameter(iterable, "<this>");
        Checks.checkNotNullParameter(source, "source");
        Collection result;
        if (iterable instanceof Set) {
            result = (Collection)iterable;
        } else if (!(iterable instanceof Collection)) {
            if (!ArrayConversionsFlag.brittleContainsOptimizationEnabled) {
                result = CollectionConversions.toList(iterable);
            } else {
                result = CollectionConversions.toHashSet(iterable);
            }
        } else if (source instanceof Collection && ((Collection)source).size() < 2) {
            result = (Collection)iterable;
        } else {
            Collection collection = (Collection)iterable;
            if (!shouldConvertToHashSet(collection)) {
                result = collection;
            } else {
                result = CollectionConversions.toHashSet(iterable);
            }
        }

        return result;
    }

    /**
     * True only when the flag is on and the collection is an ArrayList with more than two
     * elements.
     */
    public static final <T> boolean shouldConvertToHashSet(Collection<? extends T> collection) {
        return ArrayConversionsFlag.brittleContainsOptimizationEnabled && collection.size() > 2 && collection instanceof ArrayList;
    }
}
