/*
 * Holds the shared empty-list instance for callers that need one.
 */
package C2;

import app.collect.EmptyList;

/** kotlin.collections.EmptyList (obfuscated): a. */
public final class w_2 {

    public static final EmptyList a = EmptyList.INSTANCE;
}
