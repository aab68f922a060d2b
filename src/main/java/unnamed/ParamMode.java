/*
 * An enum with the single constant POSTING, so values() has one element.
 */
package unnamed;

public enum ParamMode {
    POSTING
}
