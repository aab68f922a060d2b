package unnamed;

public interface Session {
}
