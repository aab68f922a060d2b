package unnamed;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.List;

public final class SequenceConversions {
    @NonNull
    public static final <T> HashSet<T> toHashSet(@NonNull SourceSequence<? extends T> sequence) {
        Checks.checkNotNullParameter(sequence, "<this>");
        return CollectionConversions.toHashSet(sequence);
    }

    @NonNull
    public static final <T> List<T> toList(@NonNull SourceSequence<? extends T> sequence) {
        Checks.checkNotNullParameter(sequence, "<this>");
        return CollectionConversions.toList(sequence);
    }
}
