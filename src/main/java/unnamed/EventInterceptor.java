package unnamed;

/**
 * Declares an interface with no members at all.
 */
public interface EventInterceptor {
}
