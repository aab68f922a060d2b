package unnamed;

public interface Plugin {
}
