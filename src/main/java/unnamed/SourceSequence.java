package unnamed;

/**
 * A source of elements that can be iterated.
 */
public interface SourceSequence<T> extends Iterable<T> {
}
