/*
 * Commands for the knot form controller, chosen by kind and run through call, each returning Unit.
 * Several finish the form by resetting its state and going back. Kinds 0 and 1 also queue
 * DispatchRunnable 22 on the data worker. The other kinds open the city picker, refresh home,
 * reopen the home page, start editing the current week card, or dismiss the edit sheet. Dialogs
 * created here are stored on the controller and each gets a DialogDismissListener bound to it.
 */
package app.account2;

import java.util.List;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import app.account.OptionListener;
import app.citypicker.CityPickerDialog;
import app.companion.DialogDismissListener;
import kotlin.Unit;
import app.dispatch.DispatchRunnable;
import app.function.Clock;
import app.main.HomeNavigator;
import app.main.MultiActionCallback;
import app.timetable.EventDraft;
import app.timetable.Knot;
import app.timetable.WeekCard;
import app.util.Intrinsics;
import cn.elrotro.tie.MainActivity;
import app.imagecrop.BottomSheetDialog;

public final class ScheduleAction implements Clock {
    public final int kind;
    public final KnotFormController owner;

    public ScheduleAction(KnotFormController knotFormController, int i) {
        this.kind = i;
        this.owner = knotFormController;
    }

    @Override
    public final Object call() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        KnotFormController knotFormController = this.owner;
        switch (kind) {
            case 0:
                // Kinds 0 and 1 are identical: reset, leave the form, then queue the dispatch
                // work.
                knotFormController.resetState();
                knotFormController.context.goBack();
                // Runs on dataWorker after navigation has been requested, not on the calling
                // thread.
                knotFormController.dataWorker.execute(new DispatchRunnable(22, knotFormController));
                return unit;
            case 1:
                knotFormController.resetState();
                knotFormController.context.goBack();
                knotFormController.dataWorker.execute(new DispatchRunnable(22, knotFormController));
                return unit;
            // Kinds 2 and 4 only reset and go back, without the dispatch work.
            case 2:
                knotFormController.resetState();
                knotFormController.context.goBack();
                return unit;
            case 3:
                // A tap is ignored while the form is closed, while the cities are loading, or when
                // there is no draft.
                if (!knotFormController.closed && !knotFormController.citiesLoading) {
                    EventDraft eventDraft = knotFormController.draft;
                    if (eventDraft != null) {
                        // With no cities yet the list is loaded. Otherwise a city picker, seeded with
                        // the draft's "adcode" metadata, offers them.
                        if (knotFormController.cities.isEmpty()) {
                            knotFormController.loadCities();
                        } else {
                            Dialog cityPicker = knotFormController.cityPicker;
                            // At most one picker at a time: a new one is built only if none exists
                            // or the previous one is no longer showing.
                            if (cityPicker == null || !cityPicker.isShowing()) {
                                HomeNavigator homeNavigator = knotFormController.context;
                                // The picker is seeded with the draft's "adcode" metadata, or an
                                // empty string if it has none, and its selection callback is
                                // MultiActionCallback 18 bound to the draft and controller.
                                CityPickerDialog cityPickerDialog = new CityPickerDialog(homeNavigator.activity, homeNavigator.getPlayer(), (List) knotFormController.cities, eventDraft.metadata.optString("adcode"), new MultiActionCallback(eventDraft, 18, knotFormController));
                                knotFormController.cityPicker = cityPickerDialog;
                                cityPickerDialog.setOnDismissListener(new DialogDismissListener(knotFormController, cityPickerDialog, 4));
                                cityPickerDialog.show();
                            }
                        }
                    }
                }
                return unit;
            case 4:
                knotFormController.resetState();
                knotFormController.context.goBack();
                return unit;
            case 5:
                {
                    MainActivity mainActivity = knotFormController.context.activity;
                    // A locked activity skips the refresh entirely.
                    if (!mainActivity.isLocked) {
                        View homeView = mainActivity.home;
                        // home must already be set; otherwise an uninitialized-property exception
                        // is thrown.
                        if (homeView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("home");
                            throw null;
                        }
                        // Home refreshes only while its view is attached to a window.
                        if (homeView.isAttachedToWindow()) {
                            mainActivity.refreshHome();
                        }
                    }
                    return unit;
                }
            case 6:
                {
                    knotFormController.resetState();
                    HomeNavigator homeNavigator = knotFormController.context;
                    // Resets the form, then reopens the holder's stored page with true, where
                    // DialogNavigator passes false.
                    homeNavigator.activity.openPage(homeNavigator.state, true);
                    return unit;
                }
            case 7:
                {
                    WeekCard weekCard = knotFormController.currentCard;
                    if (weekCard != null) {
                        Knot knot = weekCard.knot;
                        String uuid = knot.uuid;
                        // Ignored while details are already open or the form is closed. Otherwise
                        // any edit sheet is dismissed before the next step.
                        if (!knotFormController.detailsOpened && !knotFormController.closed) {
                            BottomSheetDialog editSheet = knotFormController.editSheet;
                            if (editSheet != null) {
                                editSheet.dismiss();
                            }
                            // Check-in knots always go to the city picker by uuid, whatever their
                            // recurrence.
                            if (Intrinsics.areEqual(knot.kind, "checkin")) {
                                knotFormController.openCityPicker(uuid);
                            } else if (!Intrinsics.areEqual(knot.recurrence.kind, "single") && weekCard.occurrenceKey.length() != 0) {
                                AlertDialog dialog = new AlertDialog.Builder(knotFormController.context.activity)
                                        .setTitle("编辑重复事项")
                                        .setMessage("请选择本次修改的范围")
                                        .setNeutralButton("仅本次", new ScopeClickListener(knotFormController, weekCard, 0))
                                        .setNegativeButton("本次及以后", new ScopeClickListener(knotFormController, weekCard, 1))
                                        .setPositiveButton("整个系列", new ScopeClickListener(knotFormController, weekCard, 2))
                                        .setCancelable(true).create();
                                knotFormController.alertDialog = dialog;
                                dialog.setOnDismissListener(new DialogDismissListener(knotFormController, dialog, 3));
                                dialog.show();
                            } else {
                                // Single knots, or cards with an empty occurrence key, open the
                                // whole series with no card.
                                knotFormController.openOccurrence(uuid, null, OptionListener.SERIES);
                            }
                        }
                    }
                    return unit;
                }
            default:
                {
                    // Default kind: animates the edit sheet away if there is one.
                    BottomSheetDialog editSheet = knotFormController.editSheet;
                    if (editSheet != null) {
                        editSheet.animateDismiss();
                    }
                    return unit;
                }
        }
    }
}
