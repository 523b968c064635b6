package app.sysinfo;

/**
 * One read of the OAID from the Coolpad device-id service: the connection (ServiceConnectionHandler
 * type 1) stores oaid and counts latch down. Fields as the connection reads them: context a Context,
 * latch a CountDownLatch, oaid a String.
 */
public final class CoolpadOaid {
    public Object context;
    public Object latch;
    public Object oaid;
}
