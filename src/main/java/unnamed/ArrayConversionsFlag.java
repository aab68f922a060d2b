package unnamed;

/**
 * Holds one static flag, shared by the whole process rather than by any instance.
 */
public final class ArrayConversionsFlag {
    /**
     * When true, set operations copy their argument into a HashSet for faster contains checks.
     * Off by default.
     */
    public static boolean brittleContainsOptimizationEnabled;
}
