package app.datastore.io;

import androidx.datastore.core.CorruptionException;

import java.io.FileInputStream;

/**
 * readFrom may throw CorruptionException; writeTo writes value to output.
 */
public interface Serializer {
    Object createDefault();

    Object readFrom(FileInputStream fis) throws CorruptionException;

    void writeTo(Object value, ModeOutputStream output);
}
