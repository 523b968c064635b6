package app.enums;

import java.util.AbstractList;

/** Kotlin's EnumEntries: an enum's constants, in declaration order, as a read-only list. */
public final class EntryList<E> extends AbstractList<E> {
    private final E[] values;

    public EntryList(E[] values) {
        this.values = values;
    }

    @Override
    public E get(int index) {
        return values[index];
    }

    @Override
    public int size() {
        return values.length;
    }
}
