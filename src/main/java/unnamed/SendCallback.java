package unnamed;

public interface SendCallback {
}
