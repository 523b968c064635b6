package app.collect;

import java.util.Map;
import kotlin.collections.MapsKt;

/** kotlin.collections.EmptyMap: the shared empty read-only map. */
public final class EmptyMap {

    public static final Map INSTANCE = MapsKt.emptyMap();
}
