/*
 * Holds an immutable set of ints. Values from offset to offset + 63 are bits of lowWord, the next
 * 64 are bits of highWord, and values below offset sit in the ascending sortedValues array, which
 * is null when there are none. add, remove, union and minus return a new set, or this when nothing
 * changes. EMPTY is compared by identity so operations with it return early, and add raises the
 * offset by folding the words into the array when a value lies 128 or more above it.
 */
package app.bitset;

import app.collect.CollectionUtils;
import app.collect.CollectionsKt;
import app.collect.Lists;
import app.internal.CompatHelper;
import kotlin.jvm.internal.markers.KMappedMarker;
import app.util.Intrinsics;
import app.widget.support.AppHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An immutable set of integers, held as two 64-bit words of bits above an offset and a sorted
 * array of the values below it.
 */
public final class IntBitSet implements Iterable<Integer>, KMappedMarker {
    /**
     * Union and minus test this by identity, so a separately built empty set takes the general
     * path.
     */
    public static final IntBitSet EMPTY = new IntBitSet(0L, 0L, 0, null);

    public final long lowWord;
    public final long highWord;
    public final int offset;
    public final int[] sortedValues;

    /**
     * Takes highWord before lowWord, the reverse of the field order; sortedValues is stored as
     * given, without a copy, and must be ascending for the binary searches.
     */
    public IntBitSet(long highWord, long lowWord, int offset, int[] sortedValues) {
        this.highWord = highWord;
        this.lowWord = lowWord;
        this.offset = offset;
        this.sortedValues = sortedValues;
    }

    /**
     * With the same offset and the same array, the words are masked: lowWord 0b1011 minus 0b0010
     * gives 0b1001. Otherwise each value of the argument is removed in turn, and values absent
     * from this set leave it unchanged.
     */
    public final IntBitSet minus(IntBitSet intBitSet) {
        Intrinsics.checkNotNullParameter("bits", intBitSet);
        if (intBitSet == EMPTY) {
            return this;
        }
        if (this == EMPTY) {
            return EMPTY;
        }
        if (intBitSet.offset == this.offset && intBitSet.sortedValues == this.sortedValues) {
            return new IntBitSet(
                    this.highWord & (~intBitSet.highWord),
                    this.lowWord & (~intBitSet.lowWord), this.offset, this.sortedValues);
        }
        IntBitSet result = this;
        Iterator iterator = intBitSet.iterator();
        while (iterator.hasNext()) {
            result = result.remove((Integer) iterator.next());
        }

        return result;
    }

    /**
     * index picks the store: 0 to 63 clears a lowWord bit, 64 to 127 a highWord bit, and a
     * negative index looks in the array; 128 or more is never present, so this is returned.
     */
    public final IntBitSet remove(int value) {
        int index = value - this.offset;
        if (index >= 0 && index < 64) {
            long bit = 1L << index;
            if ((this.lowWord & bit) != 0) {
                return new IntBitSet(this.highWord, this.lowWord & (~bit), this.offset, this.sortedValues);
            }
        } else if (64 <= index && index < 128) {
            long bit = 1L << (index - 64);
            if ((this.highWord & bit) != 0) {
                return new IntBitSet(this.highWord & (~bit), this.lowWord, this.offset, this.sortedValues);
            }
        } else if (index < 0) {
            int[] values = this.sortedValues;
            if (values != null) {
                int binarySearch = AppHelper.binarySearch(values, value);
                if (binarySearch >= 0) {
                    int[] source = values;
                    int length = source.length;
                    int lengthMinusOne = length - 1;
                    if (lengthMinusOne == 0) {
                        return new IntBitSet(this.highWord, this.lowWord, this.offset, null);
                    }
                    int[] remaining = new int[lengthMinusOne];
                    // Example: removing 5 from [2, 5, 9] finds index 1, copies [2] before it and
                    // [9] after it into a two-slot array, giving [2, 9].
                    if (binarySearch > 0) {
                        Lists.copyInto(0, 0, binarySearch, source, remaining);
                    }
                    if (binarySearch < lengthMinusOne) {
                        Lists.copyInto(binarySearch, binarySearch + 1, length, source, remaining);
                    }
                    return new IntBitSet(this.highWord, this.lowWord, this.offset, remaining);
                }
            }
        }
        return this;
    }

    /**
     * Uses the same index ranges as add and remove; index 128 or more is false at once, and only a
     * negative index reaches the binary search, which is false when the array is null.
     */
    public final boolean contains(int value) {
        int index = value - this.offset;
        if (index >= 0 && index < 64) {
            return ((1L << index) & this.lowWord) != 0;
        }
        if (64 <= index && index < 128) {
            return ((1L << (index - 64)) & this.highWord) != 0;
        }
        if (index > 0) {
            return false;
        }
        int[] values = this.sortedValues;
        return values != null && AppHelper.binarySearch(values, value) >= 0;
    }

    /**
     * Built by CompatHelper.buildIterator from a ScheduledRunnable bound to this set; union, minus
     * and toString all walk sets through it.
     */
    @Override
    public final Iterator<Integer> iterator() {
        return (Iterator) CompatHelper.buildIterator(new ScheduledRunnable(this, null));
    }

    /**
     * With an equal offset and the same array the words are ORed. Otherwise, when this set has no
     * array, its values are added one by one into the argument; if it does have one, the
     * argument's values are added into this set.
     */
    public final IntBitSet union(IntBitSet intBitSet) {
        Intrinsics.checkNotNullParameter("bits", intBitSet);
        if (intBitSet == EMPTY) {
            return this;
        }
        if (this == EMPTY) {
            return intBitSet;
        }
        if (intBitSet.offset == this.offset && intBitSet.sortedValues == this.sortedValues) {
            return new IntBitSet(
                    intBitSet.highWord | this.highWord,
                    intBitSet.lowWord | this.lowWord,
                    this.offset,
                    this.sortedValues);
        }
        IntBitSet accumulated = intBitSet;
        if (this.sortedValues == null) {
            Iterator iterator = iterator();
            while (iterator.hasNext()) {
                accumulated = accumulated.add((Integer) iterator.next());
            }
        } else {
            IntBitSet result = this;
            Iterator iterator2 = intBitSet.iterator();
            while (iterator2.hasNext()) {
                result = result.add((Integer) iterator2.next());
            }

            accumulated = result;
        }
        return accumulated;
    }

    /**
     * Example with offset 0: add(3) sets bit 3 of lowWord, add(70) sets bit 6 of highWord, and
     * add(-4) inserts -4 into the array where the binary search places it.
     */
    public final IntBitSet add(int value) {
        int index = value - this.offset;
        long high = this.highWord;
        long low = this.lowWord;
        int[] values = this.sortedValues;
        if (index >= 0 && index < 64) {
            long bit = 1L << index;
            if ((low & bit) == 0) {
                return new IntBitSet(high, low | bit, this.offset, values);
            }
        } else if (64 <= index && index < 128) {
            long bit = 1L << (index - 64);
            if ((high & bit) == 0) {
                return new IntBitSet(high | bit, low, this.offset, values);
            }
        } else if (index >= 128) {
            if (!contains(value)) {
                int newOffset = this.offset;
                int wordSize = 64;
                int tMaxValueOfLowWord = ((value + 1) / wordSize) * wordSize;
                ArrayList newSortedValues = null;
                while (true) {
                    if (newOffset >= tMaxValueOfLowWord) {
                        tMaxValueOfLowWord = newOffset;
                        break;
                    }
                    // Only non-zero words are appended, and the list is built from the old array
                    // on first use, so when both words are zero the old array is kept.
                    if (low != 0) {
                        ArrayList sortedValues;
                        if (newSortedValues == null) {
                            sortedValues = new ArrayList();

                            if (values != null) {
                                for (int existing : values) {
                                    sortedValues.add(Integer.valueOf(existing));
                                }
                            }
                        } else {
                            sortedValues = newSortedValues;
                        }
                        for (int bitIndex = 0; 64 > bitIndex; bitIndex++) {
                            long mask = 1L << bitIndex;
                            if ((mask & low) != 0) {
                                sortedValues.add((Integer) (Integer.valueOf(bitIndex + newOffset)));
                            }
                        }

                        newSortedValues = sortedValues;
                    }
                    if (high != 0) {
                        newOffset += wordSize;
                        low = high;
                        high = 0;
                    } else {
                        low = 0;
                        newOffset = tMaxValueOfLowWord;
                    }
                }

                IntBitSet intBitSet = new IntBitSet(high, low, tMaxValueOfLowWord, newSortedValues == null ? values
                                : CollectionsKt.toIntArray(newSortedValues));

                // Retry on the set whose words now start at the new offset.
                return intBitSet.add(value);
            }
        } else if (64 > index) {
            // Add this value to the sorted values array.
            if (values == null) {
                return new IntBitSet(high, low, this.offset, new int[]{value});
            }
            int tMax = AppHelper.binarySearch(values, value);
            // A negative result encodes the insertion point as -(result + 1), and the two copies
            // fill the slots around it. Example: adding 4 to [2, 9] gives -2, so the insertion
            // point is 1 and the result is [2, 4, 9].
            if (tMax < 0) {
                int insertionPoint = -(tMax + 1);
                int length = values.length;
                int[] iArrASequentialSearch = new int[length+1];
                Lists.copyInto(0, 0, insertionPoint, values, iArrASequentialSearch);
                Lists.copyInto(insertionPoint+1, insertionPoint, length, values, iArrASequentialSearch);
                iArrASequentialSearch[insertionPoint] = value;
                return new IntBitSet(high, low, this.offset, iArrASequentialSearch);
            } else {
                // Value already set, no changes need to be made.
                return this;
            }
        }

        return this;
    }

    /**
     * Gives Object's own toString, then the values in iteration order joined by ", " inside square
     * brackets, such as [3, 70].
     */
    @Override
    public final String toString() {
        StringBuilder joinedBuilder = new StringBuilder();
        String joinedString = "";
        joinedBuilder.append("");

        ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(this));
        Iterator iterator_joined = iterator();
        while (iterator_joined.hasNext()) {
            arrayList.add(String.valueOf(((Number) iterator_joined.next()).intValue()));
        }
        int count = 0;
        for (Object obj : arrayList) {
            count++;
            if (count > 1) {
                joinedBuilder.append(", ");
            }
            if (obj == null) {
                joinedBuilder.append((CharSequence) "null");
            } else if (obj instanceof CharSequence) {
                joinedBuilder.append((CharSequence) obj);
            } else if (!(obj instanceof Character)) {
                joinedBuilder.append((CharSequence) String.valueOf(obj));
            } else {
                joinedBuilder.append(((Character) obj).charValue());
            }
        }
        joinedBuilder.append((CharSequence) "");
        joinedString = joinedBuilder.toString();
        Intrinsics.checkNotNullExpressionValue("fastJoinTo(StringBuilder\u2026form)\n        .toString()", joinedString);
        return super.toString() + " [" + joinedString + "]";
    }
}
