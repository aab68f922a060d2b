package unnamed;

public interface UserProfile {
}
