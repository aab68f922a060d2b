/*
 * Interface with no members; it only marks a type.
 */
package unnamed;

public interface HeaderListener {
}
