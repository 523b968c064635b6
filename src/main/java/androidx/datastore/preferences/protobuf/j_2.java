package androidx.datastore.preferences.protobuf;

/** Protobuf size helpers under short names: z the size of a field tag, y of a varint. */
public final class j_2 {
    private j_2() {
    }

    public static int z(int fieldNumber) {
        return CodedOutputStream.computeTagSize(fieldNumber);
    }

    public static int y(int value) {
        return CodedOutputStream.computeUInt32SizeNoTag(value);
    }
}
