/*
 * Runs one of three dialog-related actions chosen by kind. Kind 0 submits the text typed in the
 * activity's name field, kind 1 closes the dialog and asks for an invitation, and any other kind
 * closes it and opens a scrolling transfer history dialog. Work that goes through the activity's
 * request channel is handed on as another task via runAsync rather than done here. The history
 * path stores its content layout in historyContainer and attaches a DismissHandler that clears
 * that field again once the history dialog closes.
 */
package app.lan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.elrotro.tie.presentation.lan.LanActivity;

import app.util.NullChecks;
import app.bridera.DialogActionHandler;
import kotlin.Unit;
import app.function.Clock;

public final class DialogTask implements Clock {
    public final int kind;

    public final AlertDialog dialog;

    public final LanActivity activity;

    public DialogTask(AlertDialog alertDialog, LanActivity lanActivity, int i) {
        this.kind = i;
        this.dialog = alertDialog;
        this.activity = lanActivity;
    }

    @Override // app.function.Clock
    public final Object c() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        LanActivity lanActivity = this.activity;
        AlertDialog alertDialog = this.dialog;
        switch (i) {
            case 0:
                EditText editText = lanActivity.name;
                // The name field must already be set up; otherwise throwUninitialized reports it
                // and nothing is submitted.
                if (editText != null) {
                    String obj = editText.getText().toString();
                    lanActivity.runAsync(new DialogActionHandler(lanActivity, obj, alertDialog, 4));
                } else {
                    NullChecks.throwUninitialized("name");
                    throw null;
                }
                break;
            case 1:
                int initMarker = LanActivity.INIT_MARKER;
                alertDialog.dismiss();
                lanActivity.getClass();
                // LanTask kind 5 requests an invitation string and posts it back through the
                // activity's handler.
                lanActivity.runAsync(new LanTask(lanActivity, 5));
                break;
            default:
                int initMarker2 = LanActivity.INIT_MARKER;
                alertDialog.dismiss();
                lanActivity.getClass();
                LinearLayout linearLayout = new LinearLayout(lanActivity);
                linearLayout.setOrientation(1);
                // Padding is 18 dp left and right and 12 dp top and bottom, converted to pixels by
                // the activity's dimens helper.
                linearLayout.setPadding(lanActivity.dimens().dpToPx(18), lanActivity.dimens().dpToPx(12), lanActivity.dimens().dpToPx(18), lanActivity.dimens().dpToPx(12));
                linearLayout.setBackgroundColor(lanActivity.surfaceColor());
                lanActivity.historyContainer = linearLayout;
                lanActivity.fillHistory(linearLayout, true);
                ScrollView scrollView = new ScrollView(lanActivity);
                scrollView.addView(linearLayout);
                Dialog create = new AlertDialog.Builder(lanActivity).setTitle("传输记录").setView(scrollView).setNegativeButton("关闭", null).create();
                create.setOnDismissListener(new DismissHandler(lanActivity, 1));
                create.show();
                break;
        }
        return unit;
    }

    public DialogTask(LanActivity lanActivity, AlertDialog alertDialog) {
        this.kind = 0;
        this.activity = lanActivity;
        this.dialog = alertDialog;
    }
}
