package app.io;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes one client message to the remote screen's stream.
 */
public interface Callback {
    void writeTo(DataOutputStream out) throws IOException;
}
