package app.belverix;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/** ComponentActivity's observer that gives the app's back dispatcher the activity's platform back dispatcher once the activity is created (API 33 and up). */
public final class BackDispatcherObserver implements LifecycleEventObserver {
    public final OnBackPressedDispatcher dispatcher;
    public final FragmentManagerImpl activity;

    public BackDispatcherObserver(OnBackPressedDispatcher dispatcher, FragmentManagerImpl activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            dispatcher.invokedDispatcher = activity.getOnBackInvokedDispatcher();
            dispatcher.updateSystemCallback(dispatcher.enabled);
        }
    }
}
