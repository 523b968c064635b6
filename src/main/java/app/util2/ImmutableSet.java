/*
 * Read-only set whose membership and size come from a persistent map keyed by element. Iteration
 * starts at the stored first element and follows the links through that map.
 */
package app.util2;

import kotlin.collections.AbstractSet;
import app.collect2.KeySet;
import app.counter.ActionListener;
import app.iteration.Aliases;
import app.maps.AppHolder;
import app.picker.PickerUtils;

import java.util.Iterator;

public final class ImmutableSet extends AbstractSet implements KeySet {
    public static final ImmutableSet EMPTY;
    public final Object first;
    public final Object second;
    public final AppHolder map;

    static {
        AppHolder map = AppHolder.EMPTY;
        AppHolder empty = PickerUtils.emptyPersistentMap();
        // EMPTY puts the ActionListener instance at both ends and uses the map from
        // emptyPersistentMap, and contains and size answer from that map alone.
        EMPTY = new ImmutableSet(ActionListener.INSTANCE, ActionListener.INSTANCE, empty);
    }

    // Keeps the first and last elements and a map from each element to its links.
    public ImmutableSet(Object first, Object second, AppHolder map) {
        this.first = first;
        this.second = second;
        this.map = map;
    }

    @Override
    public final boolean contains(Object o) {
        return this.map.containsKey(o);
    }

    @Override
    public final int getSize() {
        return this.map.size;
    }

    @Override
    public final Iterator iterator() {
        AppHolder root = this.map;
        return new Aliases(this.first, root);
    }
}
