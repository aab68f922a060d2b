package unnamed;

/**
 * An interface without members; it carries no behavior of its own.
 */
public interface Encryptor {
}
