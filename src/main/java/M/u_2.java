package M;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;

/**
 * androidx.datastore PreferenceDataStoreFactory's file check (obfuscated, kind 1): the file a
 * produces, which must end in .preferences_pb.
 */
public final class u_2 implements Function0<File> {
    public final Function0<File> a;

    public u_2(Function0<File> produce, int kind) {
        this.a = produce;
    }

    @Override
    public File invoke() {
        File file = a.invoke();
        if (!FilesKt.getExtension(file).equals("preferences_pb")) {
            throw new IllegalStateException("File extension for file: " + file + " does not match required extension for Preferences file: preferences_pb");
        }
        return file;
    }
}
