package Q2;

import kotlin.jvm.internal.markers.KMappedMarker;

/** kotlin.jvm.internal.markers.KMappedMarker (obfuscated): marks a Kotlin read-only collection. */
public interface a_2 extends KMappedMarker {
}
