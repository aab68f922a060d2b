package unnamed;

/**
 * Empty interface, so implementers need to provide nothing.
 */
public interface EventPlugin {
}
