/*
 * An immutable record of a named parameter: its value type, a mode, integer flags and whether it
 * is required.
 */
package unnamed;

public class ParamDescriptor {
    public final String name;
    public final ParamMode mode;
    public final Class<?> valueType;
    public final int flags;
    public final boolean required;

    /**
     * Defaults to POSTING mode, zero flags and not required.
     */
    public ParamDescriptor(String name, Class<?> valueType) {
        this(name, valueType, ParamMode.POSTING, 0, false);
    }

    /**
     * Uses the same defaults as above, except that the caller picks the mode.
     */
    public ParamDescriptor(String name, Class<?> valueType, ParamMode mode) {
        this(name, valueType, mode, 0, false);
    }

    public ParamDescriptor(String name, Class<?> valueType, ParamMode mode, int flags, boolean required) {
        this.name = name;
        this.mode = mode;
        this.valueType = valueType;
        this.flags = flags;
        this.required = required;
    }
}
