/*
 * Holds the shared empty-map instance for callers that need one.
 */
package C2;

import java.util.Map;
import app.collect.EmptyMap;

/** kotlin.collections.EmptyMap (obfuscated): a. */
public final class x_2 {

    public static final Map a = EmptyMap.INSTANCE;
}
