/*
 * Packages one deferred callback as a Clock: the constructor stores a kind code, a target object
 * and one int. invoke later casts the target according to kind and applies the int to it. Kind 0
 * returns a Boolean; every other kind returns Unit.
 */
package app.login;

import kotlin.Unit;
import app.function.Clock;
import app.util.Intrinsics;
import app.customization.SettingsPanel;
import app.invite.InviteView;
import app.knots.KnotListPresenter;
import app.voice.VoiceInputPanel;
import cn.elrotro.tie.presentation.lan.LanActivity;

// kind picks which deferred action runs against target with the captured value
public final class DeferredAction implements Clock {
    /**
     * Kinds 0 to 4 have their own case; any other value falls to the default branch.
     */
    public final int kind;

    public final Object target;

    /**
     * What this int means depends on kind: attempt number, position, entry, generation, reminder
     * time or selection.
     */
    public final int value;

    public DeferredAction(int value, KnotListPresenter knotListPresenter) {
        this.kind = 3;
        this.value = value;
        this.target = knotListPresenter;
    }

    @Override // app.time.Clock
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                WechatQrLoginPanel wechatQrLoginPanel = (WechatQrLoginPanel) this.target;
                int expectedAttempt = this.value;
                // True only if the panel is not cancelled, no newer request has bumped attempt,
                // and the session token still equals the one captured when the panel was built.
                return Boolean.valueOf(!wechatQrLoginPanel.cancelled && expectedAttempt == wechatQrLoginPanel.attempt && Intrinsics.areEqual(wechatQrLoginPanel.client.session.getToken(), wechatQrLoginPanel.accountKey));
            case 1:
                InviteView inviteView = (InviteView) this.target;
                int position = this.value;
                inviteView.callbacks.invoke(position);
                break;
            case 2:
                LanActivity lanActivity = (LanActivity) this.target;
                int entry = this.value;
                // Once the activity is closed, the list is left untouched.
                if (!lanActivity.closed) {
                    lanActivity.entries.remove(entry);
                    lanActivity.refreshList();
                    break;
                }
                break;
            case 3:
                int generation = this.value;
                KnotListPresenter knotListPresenter = (KnotListPresenter) this.target;
                // Clears the selection only if no later dialog has raised dialogGeneration. The
                // increment then makes any other action holding the same number a no-op:
                // generation 4 against dialogGeneration 4 clears and moves it to 5.
                if (generation == knotListPresenter.dialogGeneration) {
                    knotListPresenter.progress = null;
                    knotListPresenter.selected = null;
                    knotListPresenter.selectedId = null;
                    knotListPresenter.dialogGeneration++;
                    break;
                }
                break;
            case 4:
                SettingsPanel settingsPanel = (SettingsPanel) this.target;
                int reminderTime = this.value;
                settingsPanel.host.invoke("reminderTime", Integer.valueOf(reminderTime));
                break;
            default:
                VoiceInputPanel voiceInputPanel = (VoiceInputPanel) this.target;
                int selection = this.value;
                voiceInputPanel.repeatFormat.invoke(Integer.valueOf(selection));
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * target must have the type that the chosen kind casts to, or invoke throws
     * ClassCastException.
     */
    public DeferredAction(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }
}
