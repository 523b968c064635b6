package parcel.writer;

import i.e_2;

/** androidx.versionedparcelable.VersionedParcel (obfuscated name): its method caches and the members its writer overrides. */
public abstract class a_2 {
    public final e_2 a, b, c;

    public a_2(e_2 a, e_2 b, e_2 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /** createSubParcel. */
    public abstract a_2 a();

    /** readField: moves to the field with this id, true when found. */
    public abstract boolean e(int fieldId);

    /** setOutputField: starts writing the field with this id. */
    public abstract void h(int fieldId);
}
