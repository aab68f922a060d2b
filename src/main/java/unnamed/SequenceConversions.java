package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class SequenceConversions {
    @NonNull2
    public static final <T> HashSet<T> toHashSet(@NonNull2 SourceSequence<? extends T> sequence) {
        Checks.checkNotNullParameter(sequence, "<this>");
        HashSet<T> result = new HashSet<T>();
        for (T element : sequence) {
            result.add(element);
        }

        return result;
    }

    @NonNull2
    public static final <T> List<T> toList(@NonNull2 SourceSequence<? extends T> sequence) {
        Checks.checkNotNullParameter(sequence, "<this>");
        ArrayList<T> result = new ArrayList<T>();
        for (T element : sequence) {
            result.add(element);
        }

        return result;
    }
}
