package app.belverix;

import app.dispatch.DispatchRunnable;

import core.LazyValue;

/**
 * The activity base with the app's own back dispatcher (created on first use; r and
 * backDispatcherHolder are the callers' two names for it): a back press goes to its newest enabled
 * callback, else to the platform's handling through DispatchRunnable kind 9.
 */
public class FragmentManagerImpl extends BaseActivity {
    public final LazyValue r = new LazyValue(() -> new OnBackPressedDispatcher(new DispatchRunnable(9, this)));
    public final LazyValue backDispatcherHolder = r;

    @Override
    public void onBackPressed() {
        ((OnBackPressedDispatcher) r.get()).handleBackPress();
    }

    /** The platform's back handling, which the dispatcher falls back to. */
    public static void executePending(FragmentManagerImpl activity) {
        activity.platformBack();
    }

    private void platformBack() {
        super.onBackPressed();
    }
}
