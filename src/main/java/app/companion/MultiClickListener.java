/*
 * One click handler shared by several screens. The kind picks the branch, and each branch casts
 * the three Object fields to its own types, so the constructor arguments must match the kind. The
 * branches cover a check-in category choice, the companion action buttons, a companion
 * presentation choice, a one-shot bottom-sheet action, the ledger category and date pickers, and a
 * home background option. Any exception, including checked ones from JSONObject.getString, is
 * rethrown unchanged through sneakyThrow.
 */
package app.companion;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.customization.CustomizationView;
import app.dialog.MenuChoiceListener;
import app.function.Clock;
import app.hash.CommonUtils;
import app.ledger.task.DatePickListener;
import app.bridera.ActivityActionHandler;
import app.util.BoolCell;
import app.util.Checks;
import app.util.DateHolder;
import app.imagecrop.BottomSheetDialog;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import java.time.LocalDate;

import org.json.JSONObject;

public final class MultiClickListener implements View.OnClickListener {

    public final int kind;

    public final Object first;

    public final Object second;
    public final Object third;

    public MultiClickListener(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final void onClick(View view) {
        try {
            switch (this.kind) {
                case 0: {
                    CheckInView checkInView = (CheckInView) this.first;
                    String category = (String) this.second;
                    View label = (TextView) this.third;
                    // The category goes into the draft before rebuild, so the rebuilt view shows
                    // the new value.
                    checkInView.draft.changeCategory(category);
                    // Only a draft without a source also saves the category in partnerPreferences
                    // under "category"; a draft with a source leaves the preference as it was.
                    if (checkInView.draft.source == null) {
                        checkInView.partnerPreferences.edit().putString("category", category).apply();
                    }
                    checkInView.rebuild();
                    return;
                }
                case 1: {
                    CompanionCheckInView companionCheckInView = (CompanionCheckInView) this.first;
                    String action = (String) this.second;
                    Context context = (Context) this.third;
                    // A busy view ignores every action button. Otherwise the label string picks
                    // the action, and any label not matched below calls assetStore, passing true
                    // only for the "地点" label.
                    if (!companionCheckInView.busy) {
                        if (action.equals("补录记录")) {
                            companionCheckInView.skipAction.get();
                            return;
                        }
                        if (action.equals("形象偏好")) {
                            companionCheckInView.toggleSettings();
                            return;
                        }
                        if (action.equals("更多")) {
                            // This menu lists two choices, both handled by MenuChoiceListener kind
                            // 3 with this view.
                            new AlertDialog.Builder(context)
                                    .setItems((CharSequence[]) new String[]{"提前结束并保存", "放弃本次"},
                                            new MenuChoiceListener(3, companionCheckInView)).show();
                            return;
                        }
                        companionCheckInView.assetStore.invoke(action.equals("地点"));
                    }
                    return;
                }
                case 2: {
                    CompanionCheckInView companionCheckInView = (CompanionCheckInView) this.first;
                    String presentation = (String) this.second;
                    LinearLayout layout = (LinearLayout) this.third;
                    SharedPreferences prefs = companionCheckInView.prefs;
                    // Saving the presentation also sets onboarded and pending, and onCancel runs
                    // before the avatar is switched.
                    prefs.edit().putString("presentation", presentation).putBoolean("onboarded", true)
                            .putBoolean("pending", true).apply();
                    companionCheckInView.onCancel.get();
                    CompanionView companionView = companionCheckInView.avatarView;
                    Checks.checkExpression("prefs", prefs);
                    String category = companionCheckInView.categoryId;
                    Checks.checkParameter("category", category);
                    String storedPresentation = "any";
                    // The value just saved is read back; if getString yields null, "any" is used.
                    String string = prefs.getString("presentation", "any");
                    if (string != null) {
                        storedPresentation = string;
                    }
                    CompanionCatalog companionCatalog = CompanionCatalog.INSTANCE;
                    // The catalog's actor comes first. CategoryRoles gives the name only when the
                    // catalog has none for this category and presentation.
                    String id = CompanionCatalog.actorFor(category, storedPresentation);
                    if (id == null) {
                        id = CategoryRoles.actorNameFor(category, storedPresentation);
                    }
                    companionView.getClass();
                    Checks.checkParameter("id", id);
                    // Playback stops before the role changes and starts again after invalidate, so
                    // it resumes under the new role.
                    companionView.stopPlayback(false);
                    companionView.role = id;
                    // A poster is loaded only when there is no WebView. With a WebView the poster
                    // is cleared, and the page is sent the new still state only once pageReady is
                    // true.
                    companionView.poster = companionView.webView != null ? null : companionView.loadPoster(id);
                    if (companionView.webView != null && companionView.pageReady) {
                        WebView webView = companionView.webView;
                        if (webView != null) {
                            webView.evaluateJavascript("window.setCompanion(" + companionView.buildStateJson("still") + ")", null);
                        }
                    }
                    companionView.invalidate();
                    companionView.startPlayback(false);
                    // The panel is removed from the layout and its reference cleared, so the view
                    // no longer holds the removed panel.
                    companionCheckInView.removeView(layout);
                    companionCheckInView.settingsPanel = null;
                    return;
                }
                case 3: {
                    BoolCell handled = (BoolCell) this.first;
                    Clock action = (Clock) this.second;
                    BottomSheetDialog sheet = (BottomSheetDialog) this.third;
                    // The shared BoolCell makes this a one-shot action. The first click sets it,
                    // runs the action and dismisses the sheet. Later clicks do nothing, including
                    // those from other listeners that share the cell.
                    if (!handled.value) {
                        handled.value = true;
                        action.get();
                        sheet.dismiss();
                    }
                    return;
                }
                case 4: {
                    LedgerActivity activity = (LedgerActivity) this.first;
                    String category = (String) this.second;
                    LinearLayout layout = (LinearLayout) this.third;
                    int ignored = LedgerActivity.instanceCount;
                    // The selection is stored before renderCategories redraws the layout, so the
                    // redraw sees the new choice.
                    activity.selectedCategory = category;
                    LedgerActivity.renderCategories(layout, activity);
                    return;
                }
                case 5: {
                    LedgerActivity activity = (LedgerActivity) this.first;
                    DateHolder date = (DateHolder) this.second;
                    Button button = (Button) this.third;
                    int ignored = LedgerActivity.instanceCount;
                    // DatePickerDialog months start at zero, while LocalDate months run from 1 to
                    // 12. Subtracting one means a March date opens the picker at month 2.
                    new DatePickerDialog(activity.dialogContext(), new DatePickListener(date, button), ((LocalDate) date.value).getYear(),
                            ((LocalDate) date.value).getMonthValue() - 1, ((LocalDate) date.value).getDayOfMonth()).show();
                    return;
                }
                default: {
                    JSONObject option = (JSONObject) this.first;
                    JSONObject settings = (JSONObject) this.second;
                    CustomizationView customizationView = (CustomizationView) this.third;
                    // Choosing the image option while the stored homeBackgroundImageUri has length
                    // 0 asks for a picture first. Any other option, or image with a URI already
                    // set, writes the option's value to homeBackgroundMode.
                    if (Checks.areEqual(option.getString("value"), "image")
                            && CommonUtils.optStringLength(settings, "homeBackgroundImageUri", "optString(...)") == 0) {
                        customizationView.onPickBackground.get();
                    } else {
                        ActivityActionHandler setter = customizationView.onSettingChanged;
                        String string = option.getString("value");
                        Checks.checkExpression("getString(...)", string);
                        setter.invoke("homeBackgroundMode", string);
                    }
                    return;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
