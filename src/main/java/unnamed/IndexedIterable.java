/*
 * Exposes an iterator factory as an Iterable of IndexedValue items by wrapping each fresh iterator
 * in an IndexedIterator. Each call to iterator() invokes the factory again, so the items can be
 * walked again whenever the factory returns a new iterator.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.Iterator;

import kotlin.collections.IndexedValue;
import kotlin.jvm.functions.Function0;

public final class IndexedIterable<T> implements Iterable<IndexedValue<? extends T>>, MappedMarker {
    @NonNull
    public final Function0<Iterator<T>> iteratorFactory;

    public IndexedIterable(@NonNull Function0<? extends Iterator<? extends T>> iteratorFactory) {
        Checks.checkNotNullParameter(iteratorFactory, "iteratorFactory");
        // The raw cast drops the wildcard so the factory fits the field type; the factory still
        // yields only T values.
        this.iteratorFactory = (Function0)iteratorFactory;
    }

    @Override
    @NonNull
    public Iterator<IndexedValue<? extends T>> iterator() {
        return (Iterator)(new IndexedIterator(this.iteratorFactory.invoke()));
    }
}
