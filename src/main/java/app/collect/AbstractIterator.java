package app.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * kotlin.collections.AbstractIterator: computeNext either sets nextValue and state 1 (ready) or sets state 2 (done).
 * State 0 is not computed yet, 3 a computeNext that did neither.
 */
public abstract class AbstractIterator implements Iterator {

    public int state;

    public Object nextValue;

    public abstract void computeNext();

    @Override
    public boolean hasNext() {
        if (state == 3) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (state == 0) {
            state = 3;
            computeNext();
        }
        return state == 1;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        state = 0;
        return nextValue;
    }
}
