/*
 * Pairs picked items with the temporary files behind them. close deletes each entry of tempFiles,
 * which must be an iterable of File, and ignores whether each delete succeeds.
 */
package app.picker2;

import java.io.Closeable;
import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class TempFileSet implements Closeable {
    public final List items;
    public final Object tempFiles;

    public TempFileSet(List items, List tempFiles) {
        this.items = items;
        this.tempFiles = tempFiles;
    }

    @Override
    public final void close() {
        Iterator iterator = ((Iterable) this.tempFiles).iterator();
        while (iterator.hasNext()) {
            ((File) iterator.next()).delete();
        }
    }
}
