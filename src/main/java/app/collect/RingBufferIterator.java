/*
 * Walks a RingBuffer's elements in order from its head, yielding exactly the size captured at
 * construction and wrapping the read position past the end of the backing array.
 */
package app.collect;

public final class RingBufferIterator extends AbstractIterator {

    public final RingBuffer buffer;

    public int remaining;

    public int index;

    public RingBufferIterator(RingBuffer ringBuffer) {
        this.buffer = ringBuffer;
        this.remaining = ringBuffer.size;
        this.index = ringBuffer.head;
    }

    @Override
    public final void computeNext() {
        int left = this.remaining;
        if (left == 0) {
            this.state = 2;
            return;
        }
        RingBuffer ringBuffer = this.buffer;
        Object[] elements = ringBuffer.elements;
        // Example: capacity 4, head 3 and size 2 read index 3, then (3 + 1) % 4 = 0.
        int current = this.index;
        this.nextValue = elements[current];
        this.state = 1;
        // wraps around to the start of the backing array
        this.index = (current + 1) % ringBuffer.capacity;
        this.remaining = left - 1;
    }
}
