package unnamed;

import java.util.Collections;
import java.util.HashSet;

public final class ArrayConversions {
    @NonNull2
    public static final <T> HashSet<T> toHashSet(@NonNull2 T[] array) {
        Checks.checkNotNullParameter(array, "<this>");
        HashSet<T> result = new HashSet<T>();
        Collections.addAll(result, array);
        return result;
    }
}
