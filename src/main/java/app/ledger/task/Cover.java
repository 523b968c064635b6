/*
 * Immutable value holding a mode string, a revision number and an optional bitmap. Equality and
 * hashing use all three fields, so two covers are equal only when mode, revision and image all
 * match.
 */
package app.ledger.task;

import android.graphics.Bitmap;

import strings.StringFormatter;
import app.util.Intrinsics;

public final class Cover {
    public final Bitmap image;
    public final long revision;
    public final String mode;

    /**
     * mode is checked for null up front and rejected; image may be null.
     */
    public Cover(String str, long j, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter("mode", str);
        this.mode = str;
        this.revision = j;
        this.image = bitmap;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof Cover)) return false;
            Cover mycover = (Cover) obj;
            if (!Intrinsics.areEqual(this.mode, mycover.mode) || this.revision != mycover.revision || !Intrinsics.areEqual(this.image, mycover.image)) return false;
            return true;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The mode hash times 31 is folded with revision by StringFormatter.combineHash, and the
        // image hash is added last, with a null image adding 0.
        int hash = this.mode.hashCode() * 31;
        int m = StringFormatter.combineHash(this.revision, hash, 31);
        Bitmap bitmap = this.image;
        if (bitmap == null) {
            hash = 0;
        } else {
            hash = bitmap.hashCode();
        }
        return hash + m;
    }

    @Override
    public final String toString() {
        return "Cover(mode=" + this.mode + ", revision=" + this.revision + ", image=" + this.image + ")";
    }
}
