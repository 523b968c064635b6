package app.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import adb.BackgroundTask;
import app.account2.HomeThemeEditor;
import app.account2.SettingsAction;
import app.dispatch.DispatchRunnable;
import app.imagecrop.MediaPickerView;
import app.membership.MembershipPresenter;
import app.picker2.MediaPicker;

/**
 * Dialog buttons of the permission prompts, by kind: 1 goes on to the system permission request
 * (the target is the request thunk), 2 answers the waiting media picker "not granted", 4 opens
 * this app's page in the system settings, 8 resets the home customization (SettingsAction 1 on the
 * studio's executor; ResultTask 0 reports a failure), 11 stops the membership's auto-renewal
 * (DispatchRunnable 27 asks the backend; ResultUiTask shows the outcome).
 */
public final class SettingsOpenListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public SettingsOpenListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                ((O2.a_2) target).c();
                return;
            case 2:
                ((MediaPicker) target).answerPermission(false);
                return;
            case 4: {
                MediaPickerView view = (MediaPickerView) target;
                view.activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + view.activity.getPackageName())));
                return;
            }
            case 8: {
                HomeThemeEditor editor = (HomeThemeEditor) target;
                if (!editor.closed) editor.executor.execute(new BackgroundTask(new SettingsAction(editor, 1), 28, editor));
                return;
            }
            case 11: {
                MembershipPresenter presenter = (MembershipPresenter) target;
                if (!presenter.isActive() || presenter.state.cancelling) return;
                presenter.state.cancelling = true;
                presenter.renderState();
                presenter.executor.execute(new DispatchRunnable(27, presenter));
                return;
            }
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
