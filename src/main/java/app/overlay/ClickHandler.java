/*
 * Routes a click to one of twenty-nine actions, picked by the integer kind set at construction, so
 * one listener class serves many views. Each kind reads its receiver from target and its argument
 * from payload and casts both to the types that kind expects. Most kinds forward the argument to a
 * callback field on the receiver, often only after checking a busy, closed or processing flag.
 * Some build UI on the spot instead: a media action sheet, an aspect-ratio crop calculation, a
 * bottom device dialog and an hour-range dialog. Any kind above 28 falls through to the
 * voice-input handler.
 */
package app.overlay;

import app.core.MemberRow;
import app.core.Result;
import app.function.Clock;
import adb.AppInfo;
import app.account.ImageEditOptions;
import app.account.NormalizedCropRect;
import app.account3.BindCallback;
import app.account3.ListItem;
import app.account3.ProfileView;
import app.bridera.DialogActionHandler;
import app.bridera.LauncherView;
import app.bridera.SidebarView;
import app.collect.Lists;
import app.collect.TaggedLambda;
import app.companion.ActionSupplier;
import app.companion.CheckInView;
import app.companion.CompanionCheckInView;
import app.customization.SettingsPanel;
import app.customization.SpinnerDialogListener;
import app.discovery.MacEndpoint;
import app.drawer.DrawerMenuItem;
import app.drawer.ShortcutDrawer;
import app.editor.DraftEditorView;
import app.feedback.FeedbackView;
import app.knots.RecordPanel;
import app.lan.DismissHandler;
import app.lan.MaxHeightScrollView;
import app.login.AuthView;
import app.login.BindAccountForm;
import app.main.DeferredAction;
import app.main.MultiActionCallback;
import app.membership.MembershipView;
import app.picker.PickerUtils;
import app.picker2.ParamForwarder;
import app.theme.ThemeTokens;
import app.timetable.EntryRoute;
import app.timetable.HomeTimeWindow;
import app.timetable.ImageFitter;
import app.voice.VoiceInputPanel;
import app.timetable.SettingsOption;
import app.util.Intrinsics;
import app.util.RefCell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.elrotro.tie.presentation.lan.LanActivity;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

import app.imagecrop.BottomSheetDialog;
import app.imagecrop.ColorPicker;
import app.imagecrop.CropDialog;
import widgets.MediaOptionClickListener;
import app.imagecrop.MediaPickerView;
import app.imagecrop.PreviewDialog;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;

import org.json.JSONObject;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Generic constructor. The caller must pass a target and payload whose runtime types match the
     * casts that kind makes in onClick, or the click throws ClassCastException.
     */
    public ClickHandler(Object obj, int i, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.payload = obj2;
    }

    /**
     * Fixed to kind 27. The clock is stored as a Callback and cast back to Clock in onClick, so
     * payload must really be a Clock.
     */
    public ClickHandler(MembershipView membershipView, Clock clock) {
        this.kind = 27;
        this.target = membershipView;
        this.payload = (app.util.Callback) clock;
    }

    /**
     * The argument for the chosen action, such as an app entry, a mode string, a JSON row or a
     * callback.
     */
    public final Object payload;
    /**
     * The receiver of the chosen action, usually the view or activity that owns the clicked
     * widget.
     */
    public final Object target;
    /**
     * Selects the switch branch in onClick. Values 0 to 28 have their own branch, and anything
     * else is handled as the voice-input case.
     */
    public final int kind;

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.payload;
        Object obj2 = this.target;

        switch (i) {
            case 0:
                OverlayController overlayController = (OverlayController) obj2;
                Clock clock = (Clock) obj;
                // The menu is removed before the callback runs, so the callback never sees the
                // menu still attached.
                overlayController.removeMenu();
                clock.invoke();
                return;
            case 1:
                LauncherView launcherView = (LauncherView) obj2;
                AppInfo info = (AppInfo) obj;
                launcherView.appLauncher.invoke(info);
                return;
            case 2:
                SidebarView sidebarView = (SidebarView) obj2;
                AppInfo info2 = (AppInfo) obj;
                sidebarView.homeListener.invoke(info2);
                return;
            case 3:
                ((AuthView) obj2).switchMode((String) obj);
                return;
            case 4:
                BindAccountForm bindAccountForm = (BindAccountForm) obj2;
                BindCallback bindCallback = (BindCallback) obj;
                // Clicks are ignored while the form is busy, so a request already in flight cannot
                // be started twice.
                if (!bindAccountForm.busy) {
                    bindCallback.invoke();
                }
                return;
            case 5:
                CheckInView checkInView = (CheckInView) obj2;
                ActionSupplier actionSupplier = (ActionSupplier) obj;
                if (!checkInView.submitting) {
                    actionSupplier.invoke();
                }
                return;
            case 6:
                CompanionCheckInView companionCheckInView = (CompanionCheckInView) obj2;
                String str = (String) obj;
                // Only acts when the view is neither busy nor already holding a record. The new
                // category goes into the draft and is persisted under "category" with apply(),
                // which writes asynchronously. onSaved is then notified.
                if (!companionCheckInView.busy && !companionCheckInView.hasRecord) {
                    companionCheckInView.draft.changeCategory(str);
                    companionCheckInView.prefs.edit().putString("category", str).apply();
                    companionCheckInView.onSaved.invoke();
                }
                return;
            case 7:
                LinearLayout linearLayout = (LinearLayout) obj2;
                MediaPickerView mediaPickerView = (MediaPickerView) obj;
                // Three guards prevent a second sheet: the clicked row must be enabled, the picker
                // not closed, and no earlier action sheet still showing.
                if (linearLayout.isEnabled()) {
                    Activity activity = mediaPickerView.activity;
                    ThemeTokens themeTokens = mediaPickerView.theme;
                    ViewFactory viewFactory = mediaPickerView.viewFactory;
                    if (!mediaPickerView.closed) {
                        Dialog dialog = mediaPickerView.actionSheet;
                        if (dialog == null || !dialog.isShowing()) {
                            LinearLayout linearLayout2 = new LinearLayout(activity);
                            linearLayout2.setOrientation(1);
                            LinearLayout linearLayout3 = new LinearLayout(activity);
                            linearLayout3.setPadding(0, viewFactory.dpToPx(8), 0, viewFactory.dpToPx(8));
                            // Four options, each with a label, an icon name ("image", "camera",
                            // "video", "mic") and an index 0 to 3. The index is what the option's
                            // click listener receives.
                            Iterable<MemberRow> options = (Iterable<MemberRow>) Lists.listOf(new MemberRow[]{new MemberRow("从相册选择", "image", 0), new MemberRow("拍照片", "camera", 1), new MemberRow("拍视频", "video", 2), new MemberRow("录音", "mic", 3)});
                            // One shared holder is given to every option listener and to the
                            // sheet's dismiss handler, so they can exchange state through it.
                            P2.r_2 selectionRef = new P2.r_2();
                            for (MemberRow memberRow : options) {
                                String str2 = (String) memberRow.first;
                                String str3 = (String) memberRow.second;
                                int intValue = ((Number) memberRow.third).intValue();
                                LinearLayout linearLayout4 = mediaPickerView.createColumn();
                                linearLayout4.setContentDescription(str2);
                                View iconButton = MediaPickerView.createIconButton(mediaPickerView, str3, 52, themeTokens.accent, themeTokens.accentSoft, 25, 96);
                                iconButton.setBackground(mediaPickerView.createBackground(18));
                                linearLayout4.addView(iconButton, new LinearLayout.LayoutParams(viewFactory.dpToPx(52), viewFactory.dpToPx(52)));
                                TextView createTextView = ViewFactory.createTextView(mediaPickerView.viewFactory, str2, 12.0f, themeTokens.textPrimary, false, false, null, 56);
                                createTextView.setGravity(17);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                                layoutParams.topMargin = viewFactory.dpToPx(8);
                                linearLayout4.addView(createTextView, layoutParams);
                                linearLayout4.setOnClickListener(new MediaOptionClickListener(selectionRef, intValue, mediaPickerView, 0));
                                // A width of 0 with weight 1 splits the row equally, so each of
                                // the four columns gets a quarter of the width.
                                linearLayout3.addView(linearLayout4, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            }
                            linearLayout2.addView(linearLayout3);
                            LinearLayout linearLayout5 = new LinearLayout(activity);
                            linearLayout5.setGravity(16);
                            linearLayout5.setPadding(viewFactory.dpToPx(8), 0, viewFactory.dpToPx(8), 0);
                            SvgIconView svgIconView = new SvgIconView(activity, "shield", themeTokens.textSecondary, 0.0f, null, 24);
                            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(viewFactory.dpToPx(14), viewFactory.dpToPx(14));
                            layoutParams2.rightMargin = viewFactory.dpToPx(6);
                            linearLayout5.addView(svgIconView, layoutParams2);
                            TextView createTextView2 = ViewFactory.createTextView(mediaPickerView.viewFactory, "原内容只留在这台设备；其他设备可看到记录，但不能打开原内容", 11.0f, themeTokens.textSecondary, false, false, null, 56);
                            createTextView2.setGravity(17);
                            // The extra line spacing is the target line height minus the font's
                            // own spacing, so each line totals 17dp. For example, with 17dp = 51px
                            // and a font spacing of 40px, the extra is 11px.
                            createTextView2.setLineSpacing(viewFactory.dpToPx(17) - createTextView2.getPaint().getFontSpacing(), 1.0f);
                            linearLayout5.addView(createTextView2, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                            layoutParams3.topMargin = viewFactory.dpToPx(24);
                            linearLayout2.addView(linearLayout5, layoutParams3);
                            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity, themeTokens, "添加到这条记录", linearLayout2, null);
                            // The sheet is stored before it is shown, so the isShowing check above
                            // blocks a second sheet while this one is open.
                            mediaPickerView.actionSheet = bottomSheetDialog;
                            bottomSheetDialog.onDismiss = new DialogActionHandler(mediaPickerView, bottomSheetDialog, selectionRef, 2);
                            bottomSheetDialog.show();
                        }
                    }
                }
                return;
            case 8:
                ColorPicker colorPicker = (ColorPicker) obj2;
                String str4 = (String) obj;
                // The picker's own value is updated before the callback fires, so the callback
                // reads the new value.
                colorPicker.setValue(str4);
                colorPicker.callback.invoke(str4);
                return;
            case 9:
                CropDialog cropDialog = (CropDialog) obj2;
                String str5 = (String) obj;
                // Ignored while a crop is being processed. Each mode string maps to a rectangle:
                // "original" keeps DEFAULT. "free" uses PADDED if the previous mode was
                // "original", and otherwise keeps the current crop. Named ratios get a centred
                // crop, and unknown names get ratio 0, which leaves DEFAULT.
                if (!cropDialog.processing) {
                    ImageFitter fitter = cropDialog.fitter;
                    NormalizedCropRect cropRect = ImageFitter.DEFAULT;
                    if (!str5.equals("original")) {
                        if (str5.equals("free")) {
                            cropRect = Intrinsics.areEqual(fitter.fitMode, "original") ? ImageFitter.PADDED : fitter.cropMode;
                        } else {
                            double imageRatio = fitter.aspectRatio();
                            double targetRatio;
                            if (str5.equals("sixteenNine")) {
                                targetRatio = 1.7777777777777777;
                            } else if (str5.equals("fourThree")) {
                                targetRatio = 1.3333333333333333;
                            } else if (str5.equals("square")) {
                                targetRatio = 1.0;
                            } else {
                                targetRatio = 0.0;
                            }
                            // Centre the largest crop of the target ratio inside the image
                            if (targetRatio != 0.0 && !Double.isInfinite(imageRatio) && !Double.isNaN(imageRatio) && !(imageRatio <= 0.0)) {
                                // For a wider image the crop uses full height and part of the
                                // width. For example, image 2.0 and target 16:9 give a width share
                                // of 0.889, so left is 0.056. For a narrower image, a square image
                                // with target 4:3 gives a height share of 0.75, so top is 0.125.
                                if (imageRatio > targetRatio) {
                                    double widthShare = targetRatio / imageRatio;
                                    cropRect = new NormalizedCropRect((1 - widthShare) / 2, 0.0, widthShare, 1.0);
                                } else {
                                    double heightShare = imageRatio / targetRatio;
                                    cropRect = new NormalizedCropRect(0.0, (1 - heightShare) / 2, 1.0, heightShare);
                                }
                            }
                        }
                    }
                    // Both the rectangle and the mode name are stored before the preview and
                    // option list refresh, so both draw from the new state.
                    fitter.cropMode = cropRect;
                    fitter.fitMode = str5;
                    cropDialog.preview.refresh();
                    cropDialog.refreshOptions();
                }
                return;
            case 10:
                CropDialog cropDialog2 = (CropDialog) obj2;
                Activity activity2 = (Activity) obj;
                if (!cropDialog2.processing) {
                    ImageFitter fitter2 = cropDialog2.fitter;
                    String fitMode = fitter2.fitMode;
                    int rotation = fitter2.rotation;
                    ImageEditOptions imageEditOptions = new ImageEditOptions(fitMode, rotation, fitter2.cropMode);
                    // With no crop mode and no rotation there is nothing to apply, so the dialog
                    // just closes.
                    if (fitMode.equals("original") && rotation == 0) {
                        cropDialog2.dismiss();
                    } else {
                        // The processing flag is raised before the listener runs, so further
                        // clicks on kinds 9 and 10 are ignored until it is cleared.
                        cropDialog2.setProcessing(true);
                        cropDialog2.listener.invoke(imageEditOptions, new MultiActionCallback(cropDialog2, 7, activity2));
                    }
                }
                return;
            case 11:
                PreviewDialog previewDialog = (PreviewDialog) obj2;
                DeferredAction deferredAction = (DeferredAction) obj;
                // The preview closes first, then the deferred action runs.
                previewDialog.dismiss();
                deferredAction.invoke();
                return;
            case 12:
                FeedbackView feedbackView = (FeedbackView) obj2;
                String str6 = (String) obj;
                ParamForwarder paramForwarder = feedbackView.listener;
                // Does nothing if no listener is attached. Otherwise it sends the stored title and
                // content together with the clicked value.
                if (paramForwarder != null) {
                    app.feedback.FeedbackState feedbackState = feedbackView.state;
                    paramForwarder.invoke(feedbackState.title, feedbackState.content, str6);
                }
                return;
            case 13:
                TextView textView = (TextView) obj2;
                DraftEditorView draftEditorView = (DraftEditorView) obj;
                if (textView.isEnabled()) {
                    draftEditorView.onSave.invoke();
                }
                return;
            case 14:
                DraftEditorView draftEditorView2 = (DraftEditorView) obj2;
                O2.a_2 clock2 = (O2.a_2) obj;
                // Ignored while a save is in progress.
                if (!draftEditorView2.saving) {
                    clock2.invoke();
                }
                return;
            case 15:
                ShortcutDrawer shortcutDrawer = (ShortcutDrawer) obj2;
                String str7 = (String) obj;
                // A plain route string is always sent with requiresLogin set to false. Kind 16
                // instead passes the menu item's own flag.
                shortcutDrawer.session.invoke(str7, Boolean.FALSE);
                return;
            case 16:
                ShortcutDrawer shortcutDrawer2 = (ShortcutDrawer) obj2;
                DrawerMenuItem drawerMenuItem = (DrawerMenuItem) obj;
                shortcutDrawer2.session.invoke(drawerMenuItem.route, drawerMenuItem.requiresLogin);
                return;
            case 17:
                ((TaggedLambda) obj2).invoke((EntryRoute) obj);
                return;
            case 18:
                LanActivity lanActivity = (LanActivity) obj2;
                // The tapped device is recorded before the dialog is built, so renderDeviceDetails
                // can read it. Any earlier device dialog is dismissed first, so only one stays
                // open.
                lanActivity.selectedDevice = (JSONObject) obj;
                Dialog dialog2 = lanActivity.deviceDialog;
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                Dialog dialog3 = new Dialog(lanActivity);
                lanActivity.deviceDialog = dialog3;
                LinearLayout linearLayout6 = new LinearLayout(lanActivity);
                linearLayout6.setOrientation(1);
                ViewFactory lanViewFactory = lanActivity.viewFactory();
                linearLayout6.setPadding(lanViewFactory.dpToPx(24), lanActivity.viewFactory().dpToPx(12), lanActivity.viewFactory().dpToPx(24), lanActivity.viewFactory().dpToPx(22));
                linearLayout6.setBackground(ViewFactory.createBoxDrawable(lanActivity.viewFactory(), lanActivity.cardColor(), 28, null, 12));
                lanActivity.deviceContent = linearLayout6;
                MaxHeightScrollView maxHeightScrollView = new MaxHeightScrollView(lanActivity);
                maxHeightScrollView.addView(linearLayout6);
                maxHeightScrollView.setFillViewport(false);
                // The scroll view and the inner layout get the same rounded card background.
                // Clip-to-outline keeps scrolled content inside the rounded corners.
                maxHeightScrollView.setBackground(ViewFactory.createBoxDrawable(lanActivity.viewFactory(), lanActivity.cardColor(), 28, null, 12));
                maxHeightScrollView.setClipToOutline(true);
                dialog3.setContentView(maxHeightScrollView);
                Window window = dialog3.getWindow();
                if (window != null) {
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.setGravity(80);
                    // Before showing, the window is pinned to the bottom at full width and 80% of
                    // screen height, with a 0.3 dim behind it.
                    window.setLayout(-1, (int) (lanActivity.getResources().getDisplayMetrics().heightPixels * 0.8d));
                    window.addFlags(2);
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    attributes.dimAmount = 0.3f;
                    window.setAttributes(attributes);
                }
                lanActivity.renderDeviceDetails();
                dialog3.setOnDismissListener(new DismissHandler(lanActivity, 2));
                dialog3.show();
                Window window2 = dialog3.getWindow();
                if (window2 != null) {
                    // After show, the height is switched to wrap-content while the window stays
                    // bottom-aligned at full width.
                    window2.setGravity(80);
                    window2.setLayout(-1, -2);
                }
                return;
            case 19:
                LedgerActivity ledgerActivity = (LedgerActivity) obj2;
                JSONObject jSONObject = (JSONObject) obj;
                int i2 = LedgerActivity.RESULT_CAPTURE;
                ledgerActivity.openBook(jSONObject);
                return;
            case 20:
                LedgerActivity ledgerActivity2 = (LedgerActivity) obj2;
                Clock clock3 = (Clock) obj;
                // The action only runs when the activity is not loading. Any exception it throws
                // is wrapped as a failure result, so both thrown and returned failures end up in
                // the same long toast. The fallback text is used when the error has no message.
                if (!ledgerActivity2.loading) {
                    Object result;
                    try {
                        result = clock3.invoke();
                    } catch (Throwable th) {
                        result = PickerUtils.wrapFailure(th);
                    }
                    Throwable error = Result.exceptionOrNull(result);
                    if (error != null) {
                        String message = error.getMessage();
                        if (message == null) {
                            message = "输入无效";
                        }
                        Toast.makeText(ledgerActivity2, message, 1).show();
                    }
                }
                return;
            case 21:
                RecordPanel recordPanel = (RecordPanel) obj2;
                String str8 = (String) obj;
                recordPanel.onSearch.invoke(str8);
                return;
            case 22:
                RemoteDesktopActivity.showLoginDialog((RemoteDesktopActivity) obj2, (MacEndpoint) obj);
                return;
            case 23:
                SettingsPanel settingsPanel = (SettingsPanel) obj2;
                HomeTimeWindow homeTimeWindow = (HomeTimeWindow) obj;
                LinearLayout linearLayout7 = new LinearLayout(settingsPanel.getContext());
                linearLayout7.setOrientation(0);
                linearLayout7.setGravity(17);
                ViewFactory viewFactory2 = settingsPanel.dimens;
                linearLayout7.setPadding(viewFactory2.dpToPx(20), viewFactory2.dpToPx(12), viewFactory2.dpToPx(20), viewFactory2.dpToPx(12));
                // Stored times are minutes and the spinners work in hours, using integer division.
                // For example, a start of 510 minutes selects hour 8. Start choices span 0 to 23
                // and end choices span 1 to 24.
                Spinner createTimeSpinner = SettingsPanel.createTimeSpinner(settingsPanel, linearLayout7, 0, 23, homeTimeWindow.start / 60);
                Spinner createTimeSpinner2 = SettingsPanel.createTimeSpinner(settingsPanel, linearLayout7, 1, 24, homeTimeWindow.end / 60);
                // The save button is given no listener here. The show listener receives the dialog
                // and both spinners.
                AlertDialog create = new AlertDialog.Builder(settingsPanel.getContext()).setTitle("显示时段").setView(linearLayout7).setNegativeButton("取消", null).setPositiveButton("保存", null).create();
                create.setOnShowListener(new SpinnerDialogListener(create, createTimeSpinner, createTimeSpinner2, settingsPanel));
                create.show();
                return;
            case 24:
                SettingsPanel settingsPanel2 = (SettingsPanel) obj2;
                SettingsOption settingsOption = (SettingsOption) obj;
                // The option's value is sent to the host under the key "themeMode".
                settingsPanel2.host.invoke("themeMode", settingsOption.value);
                return;
            case 25:
                SettingsPanel settingsPanel3 = (SettingsPanel) obj2;
                String str9 = (String) obj;
                settingsPanel3.labelSet.invoke(str9);
                return;
            case 26:
                ProfileView profileView = (ProfileView) obj2;
                ListItem listItem = (ListItem) obj;
                profileView.host.invoke(listItem);
                return;
            case 27:
                MembershipView membershipView = (MembershipView) obj2;
                app.util.Callback callback = (app.util.Callback) obj;
                // The callback runs only while the membership view is not closed.
                if (!membershipView.closed) {
                    ((Clock) callback).invoke();
                }
                return;
            case 28:
                MembershipView membershipView2 = (MembershipView) obj2;
                JSONObject jSONObject2 = (JSONObject) obj;
                // optInt returns 0 when "id" is missing or not a number, so a plan without an id
                // reports 0.
                membershipView2.planCallback.invoke(jSONObject2.optInt("id"));
                return;
            default:
                // Any kind outside 0 to 28 lands here, so the target must be a VoiceInputPanel and
                // the payload a String.
                VoiceInputPanel voiceInputPanel = (VoiceInputPanel) obj2;
                String str10 = (String) obj;
                voiceInputPanel.sheetFormat.invoke(str10);
                return;
        }
    }
}
