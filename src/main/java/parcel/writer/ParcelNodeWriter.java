/*
 * Reads and writes keyed fields in an Android Parcel, where each field starts with a two-int
 * header: its size, then its key. e scans forward header by header, using each stored size to jump
 * to the next field. h closes the previous field by going back to its header to fill in the size,
 * then writes a new header. a opens a nested instance at the parcel's current position, with the
 * prefix indented by two spaces.
 */
package parcel.writer;

import android.os.Parcel;
import android.util.SparseIntArray;

import i.e_2;
import parcel.writer.a_2;

public final class ParcelNodeWriter extends a_2
{
	public final Parcel parcel;
	public final int start, end;
	public final String prefix;
	public final SparseIntArray offsets = new SparseIntArray();
	public int position, lastKey = -1, nodeKey = -1;

	public ParcelNodeWriter(final Parcel parcel)
	{
		this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new e_2(0), new e_2(0), new e_2(0));
	}

	public ParcelNodeWriter(final Parcel parcel, final int start, final int end, final String prefix,
			final e_2 a, final e_2 b, final e_2 c)
	{
		super(a, b, c);
		this.parcel = parcel;
		this.start = start;
		this.end = end;
		position = start;
		this.prefix = prefix;
	}

	@Override
	public final ParcelNodeWriter a()
	{
		final Parcel p = parcel;
		final int s = p.dataPosition();
		// Before any field has been read, position still equals start and the child is bounded by
		// this end; otherwise it is bounded by the current read position.
		final int e = position == start ? end : position;
		final String g = prefix;
		final String d = g + "  ";
		return new ParcelNodeWriter(p, s, e, d, a, b, c);
	}

	@Override
	public final boolean e(final int key)
	{
		// each field is stored as [size][key]; skip forward until the key is reached or passed
		while (position < end)
		{
			if (nodeKey == key) return true;
			// Keys are compared as decimal strings, not numbers. Looking for 9 while at 10, "10"
			// sorts before "9", so the scan continues. The initial nodeKey of -1 always sorts
			// first because '-' precedes every digit.
			if (String.valueOf(nodeKey).compareTo(String.valueOf(key)) > 0) return false;
			final int before = position;
			final Parcel parcel = this.parcel;
			parcel.setDataPosition(before);
			final int step = parcel.readInt();
			nodeKey = parcel.readInt();
			// The stored size counts from the start of the header, so adding it lands on the next
			// header.
			position += step;
		}
		return nodeKey == key;
	}

	@Override
	public final void h(final int key)
	{
		final int last = lastKey;
		final SparseIntArray offsets = this.offsets;
		final Parcel parcel = this.parcel;
		if (last >= 0)
		{
			// write the finished size into the previous field's header
			final int previous = offsets.get(last);
			final int current = parcel.dataPosition();
			parcel.setDataPosition(previous);
			// The size is measured from the previous header's start to the current position, so it
			// includes the 8-byte header itself.
			parcel.writeInt(current - previous);
			parcel.setDataPosition(current);
		}
		lastKey = key;
		offsets.put(key, parcel.dataPosition());
		// A zero size is a placeholder until the next h call patches it.
		parcel.writeInt(0);
		parcel.writeInt(key);
	}
}
