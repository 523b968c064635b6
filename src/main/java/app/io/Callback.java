package app.io;

import java.io.DataOutputStream;
import java.io.IOException;

/** Writes one message to a stream. */
public interface Callback {
    void writeTo(DataOutputStream out) throws IOException;
}
