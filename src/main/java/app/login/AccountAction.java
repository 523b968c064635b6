/*
 * A zero-argument callback with two behaviours, chosen by which constructor built it. Kind 0
 * reopens a controller on a ControllerStack with the entry's invite data and the inverted flag.
 * Kind 1 steps one integer setting in a shared JSON state up or down within the stepper's bounds.
 * It saves that setting under the state's lock and then notifies the broadcaster. Any Throwable
 * from either branch is rethrown unwrapped.
 */
package app.login;

import app.config.ApiClient;
import app.function.Clock;
import app.account2.SettingsPage;
import kotlin.Unit;
import app.sync.SyncState;
import app.timetable.SettingsStepper;
import app.util.Intrinsics;
import nameInput.Broadcaster;

import org.json.JSONObject;

public final class AccountAction implements Clock {
    /**
     * 0 for the ControllerStack constructor and 1 for the SettingsPage one; the default branch
     * handles kind 1.
     */
    public final int kind;
    public final AutoCloseable target;
    public final boolean flag;
    public final Object payload;

    public AccountAction(ControllerStack controllerStack, boolean z, AccountEntry accountEntry) {
        this.kind = 0;
        this.target = controllerStack;
        this.flag = z;
        this.payload = accountEntry;
    }

    @Override // app.function.Clock
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    ControllerStack controllerStack = (ControllerStack) this.target;
                    boolean z = this.flag;
                    // ControllerStack.openController builds this with the entry's own register
                    // value, so passing !z opens the other mode with the same invite data.
                    controllerStack.openController(((AccountEntry) this.payload).inviteData, !z);
                    return Unit.INSTANCE;
                default:
                    SettingsPage settingsPage = (SettingsPage) this.target;
                    SettingsStepper settingsStepper = (SettingsStepper) this.payload;
                    boolean z2 = this.flag;
                    ApiClient apiClient = settingsPage.userCenterHost;
                    Intrinsics.checkNotNullParameter("control", settingsStepper);
                    SyncState syncState = (SyncState) apiClient.syncState;
                    // Read, change and save of the JSON all happen under one lock, so two steps on
                    // the same state do not interleave between reading and saving.
                    synchronized (syncState.lock) {
                        String current = syncState.current.toString();
                        JSONObject jSONObject = new JSONObject(current);
                        String key = settingsStepper.key;
                        int value = jSONObject.getInt(key);
                        int step = settingsStepper.step;
                        // Up clamps at max and down at min. Example: value 5, step 2, max 6 gives
                        // min(6, 7) = 6; going down with min 0 gives max(0, 3) = 3. getInt throws
                        // when the key is absent.
                        JSONObject put = jSONObject.put(key, z2 ? Math.min(settingsStepper.max, value + step) : Math.max(settingsStepper.min, value - step));
                        Intrinsics.checkNotNullExpressionValue("put(...)", put);
                        String jSONObject2 = put.toString();
                        syncState.save(new JSONObject(jSONObject2));
                    }
                    ((Broadcaster) apiClient.broadcaster).notifyChanged();
                    return Unit.INSTANCE;
            }
        } catch (Throwable th) {
            // rethrow declares no checked exception here, so a JSONException from getInt or put
            // escapes as the same object rather than wrapped.
            throw rethrow(th);
        }
    }

    public AccountAction(SettingsPage settingsPage, SettingsStepper settingsStepper, boolean z) {
        this.kind = 1;
        this.target = settingsPage;
        this.payload = settingsStepper;
        this.flag = z;
    }

    // Rethrows checked exceptions without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable itself is thrown; the
        // RuntimeException return type only lets callers write throw rethrow(th).
        throw (T) thrown;
    }
}
