/*
 * Read-only window over a range of another list; reads are shifted by the start offset, and the
 * size is fixed at construction.
 */
package app.collect;

import app.hash.CommonUtils;
import app.internal.CompatHelper;
import kotlin.collections.AbstractList;
import java.util.RandomAccess;

public final class SubList extends AbstractList implements RandomAccess {

    public final AbstractList source;

    public final int offset;

    public final int count;

    public SubList(AbstractList source, int fromIndex, int toIndex) {
        this.source = source;
        this.offset = fromIndex;
        CompatHelper.checkRangeIndexes(fromIndex, toIndex, source.getSize());
        // Example: fromIndex 2 and toIndex 5 give count 3, so get(0) reads source index 2.
        this.count = toIndex - fromIndex;
    }

    @Override
    public final int getSize() {
        return this.count;
    }

    @Override
    public final Object get(int index) {
        int size = this.count;
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(CommonUtils.buildIndexedString("index: ", index, size, ", size: "));
        }
        // Bounds are checked against this view, not the source, so index 3 of a 3-element view
        // fails even when the source is longer.
        return this.source.get(this.offset + index);
    }
}
