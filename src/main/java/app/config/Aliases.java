/*
 * One entry, keyed by the JVM name of the primitive int type, holding two switch names.
 */
package app.config;

import java.util.HashMap;

/** The remote switch names by entry type, in bit order. */
public final class Aliases {
    public static final HashMap aliases = new HashMap();

    static {
        aliases.put(Integer.TYPE.getName(), new String[]{"header_foreground_count", "header_ekv_send_on_exit"});
    }

    private Aliases() {
    }

    /**
     * Case-sensitive exact match across every entry; a null key matches nothing and returns false.
     */
    public static boolean isKnown(String key) {
        for (Object names : aliases.values()) {
            for (String name : (String[]) names) {
                if (name.equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }
}
