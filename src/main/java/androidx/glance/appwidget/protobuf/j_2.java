package androidx.glance.appwidget.protobuf;

import androidx.datastore.preferences.protobuf.CodedOutputStream;

/** Protobuf size helpers under short names: t0 the size of a field tag, s0 of a varint. */
public final class j_2 {
    private j_2() {
    }

    public static int t0(int fieldNumber) {
        return CodedOutputStream.computeTagSize(fieldNumber);
    }

    public static int s0(int value) {
        return CodedOutputStream.computeUInt32SizeNoTag(value);
    }
}
