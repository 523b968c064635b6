package app.widget.support;

/** Takes the events AppHelper.dispatch posts for its code group (code / 100), on the dispatch thread. */
public interface DispatchCallback {
    void onDispatch(Object payload, int code);
}
