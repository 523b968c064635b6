package app.sysinfo;

/** Base of the store's session objects (app.store.DefaultSession, SessionStub); it adds no members. */
public class JsonReader {
}
