/*
 * Handles a switch change, with the kind deciding what type the target view is. Kind 0 saves the
 * companion's enabled flag with pending set, runs onCancel, and shows or hides the avatar and the
 * stage's first child together. Kind 1 sets the draft's repeat mode to its repeat type or to
 * single, and resets priority to 1. Kind 2 shows or masks password text, and any other kind stores
 * a laboratory flag in shared preferences.
 */
package app.companion;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import app.editor.DraftEditorView;
import app.timetable.EventDraft;
import app.util.Checks;
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;

    public final View view;

    public ToggleListener(View view, int i) {
        this.kind = i;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                CompanionCheckInView companionCheckInView = (CompanionCheckInView) this.view;
                Checks.checkParameter("<unused var>", compoundButton);
                companionCheckInView.prefs.edit().putBoolean("enabled", isChecked).putBoolean("pending", true).apply();
                companionCheckInView.onCancel.get();
                View companionView = companionCheckInView.avatarView;
                // Hiding uses View.INVISIBLE (4), so the avatar keeps its space in the layout, and
                // the stage's first child copies the same visibility.
                companionView.setVisibility(isChecked ? 0 : 4);
                companionCheckInView.stage.getChildAt(0).setVisibility(companionView.getVisibility());
                return;
            }
            case 1:
                EventDraft eventDraft = ((DraftEditorView) this.view).draft;
                // When unchecked, the repeat mode becomes "single" no matter what repeatType
                // holds.
                String str = isChecked ? ((DraftEditorView) this.view).repeatType : "single";
                eventDraft.getClass();
                Checks.checkParameter("<set-?>", str);
                eventDraft.repeatMode = str;
                EventDraft eventDraft2 = ((DraftEditorView) this.view).draft;
                eventDraft2.getClass();
                eventDraft2.priority = 1;
                ((DraftEditorView) this.view).refreshContent();
                return;
            case 2: {
                int ignored = RemoteDesktopActivity.instanceCount;
                // Checked means visible: a null transformation shows the plain text, while
                // unchecked applies password masking.
                if (isChecked) {
                    ((EditText) this.view).setTransformationMethod(null);
                    return;
                } else {
                    ((EditText) this.view).setTransformationMethod(PasswordTransformationMethod.getInstance());
                    return;
                }
            }
            // Mode 0 is Context.MODE_PRIVATE.
            default:
                ((Switch) this.view).getContext().getSharedPreferences("tie-extension-shortcuts", 0).edit().putBoolean("laboratory", isChecked).apply();
                return;
        }
    }
}
