package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public final class CollectionConversions {
    @NonNull2
    public static final <T> HashSet<T> toHashSet(@NonNull2 Iterable<? extends T> iterable) {
        Checks.checkNotNullParameter(iterable, "<this>");
        if (iterable instanceof Collection) {
            return new HashSet<T>((Collection<? extends T>) iterable);
        }

        HashSet<T> result = new HashSet<T>();
        for (T element : iterable) {
            result.add(element);
        }

        return result;
    }

    @NonNull2
    public static final <T> List<T> toList(@NonNull2 Iterable<? extends T> iterable) {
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
