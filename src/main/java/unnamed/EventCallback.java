package unnamed;

/**
 * Empty interface: types implementing it gain no methods.
 */
public interface EventCallback {
}
