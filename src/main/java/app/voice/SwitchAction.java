/*
 * One callback type that does three separate jobs, chosen by kind, with target and argument cast
 * to match. Kind 0 clears a voice panel's confirmSheet when it is still the given sheet. Kind 1
 * queues a TaskRunnable carrying the given JSON on a widget settings screen's executor unless that
 * screen is closed. Any other kind passes a string to a widget settings view's selection updater.
 * A target or argument of the wrong type throws ClassCastException.
 */
package app.voice;

import app.account2.TaskRunnable;

import app.imagecrop.BottomSheetDialog;

import app.widget.SettingUpdater;
import app.widget.WidgetSettingsScreen;
import app.widget.WidgetSettingsView;

import org.json.JSONObject;

public final class SwitchAction implements app.function.Clock {
    public final int kind;
    public final Object target;
    public final Object argument;

    public SwitchAction(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object c() {
        switch (this.kind) {
            case 0:
                VoiceInputPanel panel = (VoiceInputPanel) this.target;
                BottomSheetDialog sheet = (BottomSheetDialog) this.argument;
                // The identity check keeps a newer sheet reference when an older sheet is
                // dismissed.
                if (panel.confirmSheet == sheet) {
                    panel.confirmSheet = null;
                }
                return B2.j_2.a;
            case 1:
                WidgetSettingsScreen screen = (WidgetSettingsScreen) this.target;
                JSONObject data = (JSONObject) this.argument;
                if (!screen.closed) {
                    screen.executor.execute(new TaskRunnable(screen, 13, data));
                }
                return B2.j_2.a;
            default:
                WidgetSettingsView view = (WidgetSettingsView) this.target;
                String value = (String) this.argument;
                SettingUpdater updater = view.selectionUpdater;
                P2.i_2.c(value);
                updater.invoke(value);
                return B2.j_2.a;
        }
    }
}
