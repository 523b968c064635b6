/*
 * Orders MacEndpoint objects by name through Kotlin's compareValues, which places a null name
 * before any non-null one. Every kind value yields the same ordering.
 */
package app.discovery;


import java.util.Comparator;

public final class EndpointNameComparator implements Comparator {
    public final int kind;

    public EndpointNameComparator(int i) {
        this.kind = i;
    }

    /**
     * Both arguments are cast to MacEndpoint, so any other element type throws ClassCastException.
     */
    public int compare(Object a, Object b) {
        switch (kind) {
            case 0:
                return kotlin.comparisons.ComparisonsKt.compareValues(((MacEndpoint) a).name, ((MacEndpoint) b).name);
            case 1:
                return kotlin.comparisons.ComparisonsKt.compareValues(((MacEndpoint) a).name, ((MacEndpoint) b).name);
            default:
                return kotlin.comparisons.ComparisonsKt.compareValues(((MacEndpoint) a).name, ((MacEndpoint) b).name);
        }
    }
}
