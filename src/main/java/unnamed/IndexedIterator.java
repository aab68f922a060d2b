/*
 * Wraps an iterator so that each next returns the element together with a running index, while
 * hasNext defers to the wrapped iterator.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.Iterator;

import kotlin.collections.IndexedValue;

/**
 * Pairs each element of the wrapped iterator with its index, counting from 0.
 */
public final class IndexedIterator<T> implements Iterator<IndexedValue<T>> {
    @NonNull
    public final Iterator<T> iterator;
    /**
     * Counts calls to next; it is read before being incremented, so the first element gets 0.
     */
    private int index;

    public IndexedIterator(@NonNull Iterator<? extends T> iterator) {
        Checks.checkNotNullParameter(iterator, "iterator");
        // The raw cast lets an iterator of a subtype be stored as Iterator<T>; it is only read
        // from.
        this.iterator = (Iterator) iterator;
    }

    @Override
    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    @NonNull
    public IndexedValue<T> next() {
        return new IndexedValue<T>(this.index++, this.iterator.next());
    }
}
