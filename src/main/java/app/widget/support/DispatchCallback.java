package app.widget.support;

/**
 * Takes the analytics events AppHelper.dispatch posts for one code group (code / 100), on the
 * dispatch thread: the payload and the full code.
 */
public interface DispatchCallback {
    void workEvent(Object payload, int code);
}
