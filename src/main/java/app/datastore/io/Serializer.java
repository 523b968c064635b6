package app.datastore.io;

import java.io.FileInputStream;

/**
 * readFrom may throw LoginOptions; writeTo writes value to output.
 */
public interface Serializer {
    Object createDefault();

    Object readFrom(FileInputStream fis) throws LoginOptions;

    void writeTo(Object value, ModeOutputStream output);
}
