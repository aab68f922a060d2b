package unnamed;

/**
 * Declares an empty interface with no methods for implementers to provide.
 */
public interface DeviceIdCallback {
}
