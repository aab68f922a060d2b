package unnamed;

import java.util.HashSet;
import java.util.List;

public final class SequenceConversions {
    @NonNull2
    public static final <T> HashSet<T> toHashSet(@NonNull2 SourceSequence<? extends T> sequence) {
        Checks.checkNotNullParameter(sequence, "<this>");
        return CollectionConversions.toHashSet(sequence);
    }

    @NonNull2
    public static final <T> List<T> toList(@NonNull2 SourceSequence<? extends T> sequence) {
        Checks.checkNotNullParameter(sequence, "<this>");
        return CollectionConversions.toList(sequence);
    }
}
