package unnamed;

import java.util.Iterator;

import kotlin.collections.IndexedValue;

/**
 * Pairs each element of the wrapped iterator with its index, counting from 0.
 */
public final class IndexedIterator<T> implements Iterator<IndexedValue<T>> {
    @NonNull2
    public final Iterator<T> iterator;
    private int index;

    public IndexedIterator(@NonNull2 Iterator<? extends T> iterator) {
        super();
        Checks.checkNotNullParameter(iterator, "iterator");
        this.iterator = (Iterator) iterator;
    }

    @Override
    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    @NonNull2
    public IndexedValue<T> next() {
        return new IndexedValue<T>(this.index++, this.iterator.next());
    }
}
