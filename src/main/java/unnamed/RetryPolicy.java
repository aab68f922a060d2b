package unnamed;

public interface RetryPolicy {
}
