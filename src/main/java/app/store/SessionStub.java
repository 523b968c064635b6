/*
 * Subclass of JsonReader that adds no members or behaviour of its own.
 */
package app.store;

import app.sysinfo.JsonReader;

public final class SessionStub extends JsonReader {
}
