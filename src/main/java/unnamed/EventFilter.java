package unnamed;

/**
 * An empty interface; implementing it requires nothing.
 */
public interface EventFilter {
}
