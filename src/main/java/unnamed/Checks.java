/*
 * Every method returns normally only for a non-null value. Each one turns null into an exception
 * whose message is built from the names passed in, and throwNpe always throws.
 */
package unnamed;

/**
 * Null checks called from the compiled code. A failed check throws at once.
 */
public final class Checks {
    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            throwParameterIsNull(paramName);
        }
    }

    public static void checkExpressionValueIsNotNull(Object value, String expression) {
        if (value == null) {
            // For example, the expression "x.y" gives the message "x.y must not be null".
            throw new IllegalStateException(expression + " must not be null");
        }
    }

    public static void throwNpe() {
        throw new NullPointerException();
    }

    private static void throwParameterIsNull(String paramName) {
        // Index 0 is getStackTrace, 1 is this method, 2 is the check, and 3 is the method whose
        // parameter was null.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // With fewer than four frames the method is reported as unknown, rather than indexing past
        // the array.
        String method = stackTrace.length > 3
                ? stackTrace[3].getClassName() + "." + stackTrace[3].getMethodName()
                : "<unknown>";
        throw new NullPointerException("Parameter specified as non-null is null: method " + method + ", parameter " + paramName);
    }
}
