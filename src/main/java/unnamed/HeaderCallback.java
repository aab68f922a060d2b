/*
 * Declares an empty interface, adding nothing for implementers.
 */
package unnamed;

public interface HeaderCallback {
}
