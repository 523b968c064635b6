/*
 * One class with two roles chosen by mode. In mode 1 it is a growable bit sequence of linked
 * 64-bit words: payload is the next word, and bit i lives in word i / 64. Inserting or removing a
 * bit shifts every later bit across words. In other modes, bits is the running total of frames
 * appended, payload is a deque of Segments, and timeForFrame maps a frame back to a time.
 */
package app.layout;

import java.util.ArrayDeque;
import java.util.Iterator;

public final class RankedBitSet {
    public final int mode;
    public Object payload;
    public long bits;

    // Mode 1 is a chained 64-bit bit set; any other mode is an audio timeline of segments.
    public RankedBitSet(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.bits = 0L;
                return;
            default:
                this.payload = new ArrayDeque();
                return;
        }
    }

    public void appendSegment(int frames, long ptsUs) {
        ArrayDeque segments = (ArrayDeque) this.payload;
        if (ptsUs < 0 || frames <= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Segments ending 96000 frames or more behind the write position are pruned. At position
        // 100000, a segment ending by frame 4000 is dropped, but the loop always keeps one
        // segment.
        long retainFrom = this.bits - (((long) 48000) * 2);
        while (segments.size() > 1 && ((Segment) segments.getFirst()).endFrame <= retainFrom) {
            segments.removeFirst();
        }
        // The 512 cap is checked after pruning, so it counts only segments still retained.
        if (segments.size() >= 512) {
            throw new IllegalStateException("音频播放时间轴积压，请重新连接");
        }
        segments.addLast(new Segment(this.bits, ((long) frames) + this.bits, ptsUs));
        this.bits += (long) frames;
    }

    public void clearBit(int index) {
        if (index < 64) {
            this.bits &= (1L << index) ^ (-1);
            return;
        }
        RankedBitSet next = (RankedBitSet) this.payload;
        if (next != null) {
            next.clearBit(index - 64);
        }
    }

    public int countBefore(int index) {
        RankedBitSet next = (RankedBitSet) this.payload;
        if (next == null) {
            // Counts set bits strictly below index, so with bits 0b1011, countBefore(2) is 2. On
            // the last word, an index of 64 or more counts the whole word.
            return index >= 64 ? Long.bitCount(this.bits) : Long.bitCount(((1L << index) - 1) & this.bits);
        }
        if (index < 64) {
            return Long.bitCount(((1L << index) - 1) & this.bits);
        }
        return Long.bitCount(this.bits) + next.countBefore(index - 64);
    }

    public void ensureChild() {
        if (((RankedBitSet) this.payload) == null) {
            this.payload = new RankedBitSet(1);
        }
    }

    public boolean getBit(int index) {
        if (index < 64) {
            return ((1L << index) & this.bits) != 0;
        }
        // Reading past the last word creates a zeroed child, so getBit can grow the chain.
        ensureChild();
        return ((RankedBitSet) this.payload).getBit(index - 64);
    }

    public void insertBit(int index, boolean value) {
        if (index >= 64) {
            ensureChild();
            ((RankedBitSet) this.payload).insertBit(index - 64, value);
            return;
        }
        long current = this.bits;
        boolean carry = (Long.MIN_VALUE & current) != 0;
        long lowMask = (1L << index) - 1;
        // Shifts the bits at index and above up by one and keeps the lower bits. With 0b101,
        // insertBit(1, true) gives 0b1001, then setBit makes it 0b1011.
        this.bits = ((current & (lowMask ^ (-1))) << 1) | (lowMask & current);
        if (value) {
            setBit(index);
        } else {
            clearBit(index);
        }
        // The old bit 63 moves into the next word's bit 0. An existing child is shifted even when
        // the carry is zero.
        if (carry || ((RankedBitSet) this.payload) != null) {
            ensureChild();
            ((RankedBitSet) this.payload).insertBit(0, carry);
        }
    }

    // Maps a frame position to its presentation time in microseconds at 48 kHz.
    public Long timeForFrame(long frame) {
        ArrayDeque segments = (ArrayDeque) this.payload;
        // Only frames from the oldest retained segment's start up to and including the write
        // position get a time; anything else yields null.
        if (!segments.isEmpty() && frame >= ((Segment) segments.getFirst()).firstFrame && frame <= this.bits) {
            Segment match;
            if (frame != this.bits) {
                match = null;
                Iterator it = segments.iterator();
                while (it.hasNext()) {
                    Segment segment = (Segment) it.next();
                    if (frame >= segment.firstFrame && frame < segment.endFrame) {
                        match = segment;
                        break;
                    }
                }
                if (match == null) {
                    return null;
                }
            } else {
                // The write position lies just past the last segment, so its time is extrapolated
                // from that segment.
                match = (Segment) segments.getLast();
            }
            // Example: for a segment starting at frame 48000 with ptsUs 5000000, frame 72000 gives
            // 24000 * 1000000 / 48000 + 5000000 = 5500000.
            return Long.valueOf((frame - match.firstFrame) * 1000000L / 48000 + match.ptsUs);
        }
        return null;
    }

    public boolean removeBit(int index) {
        if (index >= 64) {
            ensureChild();
            return ((RankedBitSet) this.payload).removeBit(index - 64);
        }
        long mask = 1L << index;
        long current = this.bits;
        boolean wasSet = (mask & current) != 0;
        long cleared = current & (mask ^ (-1));
        this.bits = cleared;
        long lowMask = mask - 1;
        // The bit at index is already clear, so rotating the upper part right puts a zero into bit
        // 63. With 0b1101, removeBit(2) gives 0b101.
        this.bits = (cleared & lowMask) | Long.rotateRight((lowMask ^ (-1)) & cleared, 1);
        RankedBitSet next = (RankedBitSet) this.payload;
        if (next != null) {
            // Refills bit 63 from the next word's bit 0 and removes that bit there, so the shift
            // continues down the chain.
            if (next.getBit(0)) {
                setBit(63);
            }
            ((RankedBitSet) this.payload).removeBit(0);
        }
        return wasSet;
    }

    public void reset() {
        this.bits = 0L;
        RankedBitSet next = (RankedBitSet) this.payload;
        if (next != null) {
            next.reset();
        }
    }

    public void setBit(int index) {
        if (index < 64) {
            this.bits |= 1L << index;
        } else {
            ensureChild();
            ((RankedBitSet) this.payload).setBit(index - 64);
        }
    }

    @Override // java.lang.Object
    public String toString() {
        switch (this.mode) {
            case 1:
                if (((RankedBitSet) this.payload) == null) {
                    return Long.toBinaryString(this.bits);
                }
                return ((RankedBitSet) this.payload).toString() + "xx" + Long.toBinaryString(this.bits);
            default:
                return super.toString();
        }
    }
}
