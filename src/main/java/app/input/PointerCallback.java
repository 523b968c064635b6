package app.input;

/**
 * Takes the remote pointer's position in desktop pixels and the held button mask.
 */
public interface PointerCallback {
    Object invoke(Object x, Object y, Object buttons);
}
