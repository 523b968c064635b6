/*
 * Holds one mutable count and gives it value semantics: equal counts mean equal objects, and the
 * hash is the count itself, so a count of 7 hashes to 7.
 */
package app.counter;

public final class DeltaCounter {
    public int count;

    public final boolean equals(Object obj) {
        if ( this == obj )
            return true;
        if ( !( obj instanceof DeltaCounter ) )
            return false;
        DeltaCounter other = (DeltaCounter) obj;
        if ( this.count != other.count )
            return false;
        return true;
    }

    public final int hashCode() {
        Integer i = this.count;
        return i.hashCode();
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder( "DeltaCounter(count=" );
        sb.append( count );
        sb.append( ')' );
        return sb.toString();
    };
}
