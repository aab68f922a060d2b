package unnamed;

/**
 * Interface without methods; it only names a type.
 */
public interface EventListener {
}
