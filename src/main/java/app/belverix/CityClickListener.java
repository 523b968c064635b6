package app.belverix;

/** The dispatcher's handlers for the platform back callback: kinds 0 and 2 a back press (API 34, API 33), kind 1 a cancelled back gesture. */
public final class CityClickListener implements Runnable {
    public final OnBackPressedDispatcher dispatcher;
    public final int kind;

    public CityClickListener(OnBackPressedDispatcher dispatcher, int kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            dispatcher.clearEnabledEntry();
        } else {
            dispatcher.handleBackPress();
        }
    }
}
