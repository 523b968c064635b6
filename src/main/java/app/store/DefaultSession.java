/*
 * Shared single instance of JsonReader; this subclass adds no members.
 */
package app.store;

import app.sysinfo.JsonReader;

public final class DefaultSession extends JsonReader {
    public static final DefaultSession INSTANCE = new DefaultSession();
}
