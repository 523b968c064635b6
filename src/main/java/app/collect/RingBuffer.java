package app.collect;

/** kotlin.collections.RingBuffer: size elements from head on, wrapping around an array of capacity slots. */
public final class RingBuffer {

    public final Object[] elements;

    public final int capacity;

    public int head;

    public int size;

    public RingBuffer(Object[] elements, int size) {
        this.elements = elements;
        this.capacity = elements.length;
        this.size = size;
    }
}
