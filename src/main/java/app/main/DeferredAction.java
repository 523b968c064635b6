/*
 * Bundles about thirty small callbacks into one Clock implementation. The constructor stores a
 * target, an integer kind and an argument, and invoke switches on kind to run the matching body,
 * with target and argument cast to the types that branch expects. A caller must therefore pair
 * each kind with a target and argument of matching runtime types, or invoke fails with a
 * ClassCastException. Most branches return Unit.INSTANCE, while kinds 5, 18 and 20 return a
 * computed value. Any throwable raised inside a branch, checked or not, leaves invoke unwrapped
 * through sneakyThrow.
 */
package app.main;

import app.core.Pair2;
import app.core.Result;
import kotlin.Unit;
import app.function.Clock;
import kotlin.jvm.functions.Function3;
import app.util.DateHolder;
import app.util.Intrinsics;
import app.drawer.SplashView;
import app.audio.CodecCallback;
import app.audio.VideoDecoder;
import app.stream.ConfigChunk;
import app.bridera.tasks.CarVideoManager;
import app.bridera.tasks.DeferredAction2;
import app.overlay.DisplayMode;
import app.text.Pattern2;
import app.text.StringSplitter;
import app.account.AttachmentDraft;
import app.account.DownloadPrompt;
import app.account.LinkedNode;
import app.account.OptionListener;
import app.account.ScreenTracker;
import app.cache.DiskCache;
import app.sync.SyncState;
import app.account2.AccountController;
import app.account2.HomeThemeEditor;
import app.account2.KnotFormController;
import app.account2.SettingsPage;
import app.account2.TaskRunnable;
import app.account3.UserCenterView;
import app.bridera.DialogActionHandler;
import app.collect.CollectionUtils;
import app.collect.CollectionsKt;
import kotlin.collections.EmptySet;
import app.collect.Lists;
import app.customization.SettingsPanel;
import app.editor.DraftEditorView;
import app.editor.EventEditor;
import app.feedback.FeedbackView;
import app.lan.LanTask2;
import app.ledger.task.BookDataTask;
import app.login.AccountEntry;
import app.login.ControllerStack;
import app.login.LoginController;
import app.login.LoginHelpAction;
import app.login.ServiceCallTask;
import app.login.WechatQrLoginPanel;
import app.oaid.OaidHolder;
import app.picker.PickerUtils;
import app.picker2.RecordingResult;
import app.ranges.IntIterator;
import app.ranges.IntRange;
import app.theme.ThemeTokens;
import app.timetable.EntryRoute;
import app.timetable.EventDraft;
import app.timetable.SettingsOption;
import app.voice.RecordPhase;
import app.voice.RecordingController;
import app.voice.SessionState;
import app.drawer.PopupPanel;
import app.drawer.ShortcutDrawer;
import app.drawer.TimetableWidget;
import app.imagecrop.BottomSheetDialog;
import app.imagecrop.CropDialog;
import app.imagecrop.MediaPickerView;
import app.imagecrop.OptionsInvoker;
import app.imagecrop.UrlImageView;
import app.decode.UriDecoder;

import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;
import cn.elrotro.tie.presentation.lan.LanActivity;
import cn.elrotro.tie.presentation.lan.LanNative;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeferredAction implements Clock {
    /**
     * Selects the branch in invoke. Values 0 through 28 each have their own case, and every other
     * value, negative ones included, falls to the default branch, which treats target as a
     * RecordingController and argument as a String.
     */
    public final int kind;
    /**
     * Receiver of the action; its runtime type must match the cast made by the branch that kind
     * selects, and several branches also read or write its fields.
     */
    public final Object target;
    /**
     * Second operand of the action, such as a dialog, URI, JSON payload or string; its expected
     * type likewise depends on kind.
     */
    public final Object argument;

    /**
     * Parameters come in the order target, kind, argument, which differs from the field order, so
     * callers must pass the integer second.
     */
    public DeferredAction(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        try {
            int kind = this.kind;
            // Used only as the loop counter of kind 17; the other branches ignore it.
            int index = 0;
            switch (kind) {
                // Removes the splash view stored in the DateHolder from its parent group. When the
                // holder is still empty, the uninitialized-property call runs instead.
                case 0:
                    ViewGroup viewGroup = (ViewGroup) this.target;
                    DateHolder splashHolder = (DateHolder) this.argument;
                    int instanceCountAtSplash = MainActivity.instanceCount;
                    Object splash = splashHolder.value;
                    if (splash != null) {
                        viewGroup.removeView((SplashView) splash);
                        return Unit.INSTANCE;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("splash");
                    // Guarantees this branch never falls through into case 1, even if the
                    // preceding call were to return normally.
                    throw null;
                case 1:
                    final MainActivity mainActivity = (MainActivity) this.target;
                    final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) this.argument;
                    // Clears the activity's dialog field only when it still refers to the sheet
                    // this action was created for, so a newer dialog opened meanwhile is kept; the
                    // UI refresh runs in both cases.
                    if (mainActivity.dialog == bottomSheetDialog) {
                        mainActivity.dialog = null;
                    }
                    mainActivity.refreshUi();
                    return Unit.INSTANCE;
                case 2:
                    // Rebuilds the H.264 decoder for a new frame size, using the width and height
                    // carried in the ConfigChunk.
                    VideoDecoder videoDecoder = (VideoDecoder) this.target;
                    ConfigChunk videoSize = (ConfigChunk) this.argument;
                    // The old codec is released first, and a new one is built only while the
                    // decoder is not closed, so closing the decoder stops any further codec
                    // creation.
                    videoDecoder.releaseCodec();
                    if (!videoDecoder.closed.get()) {
                        MediaCodec createDecoderByType = MediaCodec.createDecoderByType("video/avc");
                        Intrinsics.e("createDecoderByType(...)", createDecoderByType);
                        videoDecoder.codec = createDecoderByType;
                        // A fresh counter is made for each codec and shared with its callback and
                        // the decoder, so counts left over from a released codec do not carry into
                        // the new one.
                        AtomicInteger atomicInteger = new AtomicInteger();
                        videoDecoder.pendingInputs = atomicInteger;
                        createDecoderByType.setCallback(new CodecCallback(videoDecoder, atomicInteger), videoDecoder.outputHandler);
                        MediaFormat createVideoFormat = MediaFormat.createVideoFormat("video/avc", videoSize.width, videoSize.height);
                        Intrinsics.e("createVideoFormat(...)", createVideoFormat);
                        // Caps a single input buffer at 2097152 bytes (2 × 1024 × 1024).
                        createVideoFormat.setInteger("max-input-size", 2097152);
                        // The callback is attached before configure, as asynchronous MediaCodec
                        // use requires, and start runs only after configure has bound the output
                        // surface.
                        createDecoderByType.configure(createVideoFormat, videoDecoder.surface, null, 0);
                        createDecoderByType.start();
                    }
                    return Unit.INSTANCE;
                case 3:
                    BrideRaActivity brideRaActivity = (BrideRaActivity) this.target;
                    DisplayMode displayMode = (DisplayMode) this.argument;
                    List currentModes = BrideRaActivity.modes;
                    CarVideoManager videoManager = brideRaActivity.getVideoManager();
                    // Saves the chosen mode and connects only when no manager is connected and no
                    // connection is pending, so repeated selections do not start a second
                    // connection.
                    if ((videoManager == null || !videoManager.isConnected()) && brideRaActivity.pendingConnection == null) {
                        brideRaActivity.prefs().edit().putString("connection-mode", displayMode.name()).apply();
                        brideRaActivity.connect();
                    }
                    return Unit.INSTANCE;
                case 4:
                    CarVideoManager carVideoManager = (CarVideoManager) this.target;
                    BrideRaActivity toggleActivity = (BrideRaActivity) this.argument;
                    List toggleModes = BrideRaActivity.modes;
                    // Flips the flag first and then shows or hides the overlay to match the new
                    // value, keeping the view and the flag in step.
                    carVideoManager.overlayShown = !carVideoManager.overlayShown;
                    if (carVideoManager.overlayShown) {
                        toggleActivity.showOverlay();
                    } else {
                        toggleActivity.hideOverlay();
                    }
                    return Unit.INSTANCE;
                case 5:
                    // Searches the argument string with the pattern, starting at index 0, and
                    // returns whatever find produces.
                    return ((Pattern2) this.target).find((String) this.argument, 0);
                case 6:
                    SyncState syncState = (SyncState) this.target;
                    ScreenTracker screenTracker = (ScreenTracker) this.argument;
                    // Keeps the ScreenTracker's user in step with the current session. A null or
                    // empty token, or a user id of 0 or less, counts as logged out; optLong yields
                    // 0 for a missing id, so a session without an id also counts as logged out.
                    JSONObject state = syncState.getUser();
                    String token = syncState.getToken();
                    if (token == null || token.length() <= 0 || state.optLong("id") <= 0) {
                        // Clears the stored user only while tracking is enabled and a user is set,
                        // so repeated logouts write nothing.
                        synchronized (screenTracker) {
                            if (screenTracker.enabled && screenTracker.userId != null) {
                                DiskCache.clearUser();
                                screenTracker.userId = null;
                            }
                        }
                    } else {
                        String userId = String.valueOf(state.optLong("id"));
                        Object lock = ScreenTracker.LOCK;
                        synchronized (screenTracker) {
                            Intrinsics.f("userId", userId);
                            if (screenTracker.enabled) {
                                // Example: a user id of 42 becomes the string "42", which is
                                // passed through StringSplitter.truncate with 64; when the result
                                // is non-empty and differs from the stored userId, it is written
                                // to DiskCache once and remembered, so later calls with the same
                                // id skip the write.
                                String hashedId = StringSplitter.truncate(64, userId);
                                if (hashedId.length() != 0 && !hashedId.equals(screenTracker.userId)) {
                                    DiskCache.setUser(StringSplitter.truncate(32, "tie"), hashedId);
                                    screenTracker.userId = hashedId;
                                }
                            }
                        }
                    }
                    return Unit.INSTANCE;
                case 7:
                    final LoginController loginController = (LoginController) this.target;
                    final Activity activity = loginController.activity;
                    ThemeTokens themeTokens = (ThemeTokens) this.argument;
                    // The QR sheet opens only while the controller is not closed, no send is in
                    // progress and no dialog is showing, which keeps a second sheet from stacking
                    // on the first.
                    if (!loginController.closed && !loginController.sending && loginController.dialog == null) {
                        loginController.dismissDialogs();
                        // The three LoginHelpAction callbacks pass kinds 2, 3 and 4 back to this
                        // controller, and the panel is stored as pendingQr before any view is
                        // built.
                        WechatQrLoginPanel wechatQrLoginPanel = new WechatQrLoginPanel(activity, themeTokens, loginController.loginState, loginController.accounts, loginController.worker, new LoginHelpAction(loginController, 2), new LoginHelpAction(loginController, 3), null, null, new LoginHelpAction(loginController, 4), 384);
                        loginController.pendingQr = wechatQrLoginPanel;
                        // The panel is wrapped in a ScrollView that fills the sheet and hides its
                        // scrollbar; 0.78f is passed to BottomSheetDialog unchanged.
                        ScrollView scrollView = new ScrollView(activity);
                        scrollView.setFillViewport(true);
                        scrollView.setVerticalScrollBarEnabled(false);
                        scrollView.addView(wechatQrLoginPanel.rootLayout);
                        final BottomSheetDialog loginDialog = new BottomSheetDialog(activity, themeTokens, "微信免注册登录", scrollView, 0.78f);
                        loginController.dialog = loginDialog;
                        // Both dismiss handlers are attached before show, so a dismissal right
                        // after the sheet appears still reaches the panel and the controller.
                        loginDialog.onDismissStarted = new ServiceCallTask(wechatQrLoginPanel, 0);
                        loginDialog.onDismiss = new DialogActionHandler(wechatQrLoginPanel, loginController, loginDialog, 1);
                        loginDialog.show();
                        // The panel is started only after the sheet is shown.
                        wechatQrLoginPanel.start();
                    }
                    return Unit.INSTANCE;
                case 8:
                    final ControllerStack controllerStack = (ControllerStack) this.target;
                    final AccountEntry accountEntry = (AccountEntry) this.argument;
                    // Acts only if the entry is still part of the controller stack, so an entry
                    // already removed is ignored.
                    if (controllerStack.controllers.contains(accountEntry)) {
                        JSONObject redirect = accountEntry.inviteData.optJSONObject("redirect");
                        // Builds the route list with Home first. A redirect appends one route
                        // named by its "screen" value; getString throws when "screen" is missing,
                        // and that exception leaves invoke.
                        JSONArray routes = new JSONArray().put(new JSONObject().put("name", "Home"));
                        if (redirect != null) {
                            JSONObject route = new JSONObject().put("name", redirect.getString("screen"));
                            if (Intrinsics.areEqual(redirect.getString("screen"), "KnotForm") && redirect.has("params")) {
                                // Params are copied only for a KnotForm redirect that has a
                                // "params" key. A JSON null stays JSONObject.NULL, and otherwise
                                // the object is re-parsed from its text, so the route holds its
                                // own copy rather than the invite data.
                                route.put("params", redirect.isNull("params") ? JSONObject.NULL : new JSONObject(redirect.getJSONObject("params").toString()));
                            }
                            routes.put(route);
                        }
                        Intrinsics.e("apply(...)", routes);
                        // The stack is closed and the account controller reset before Home opens,
                        // so the redirect screen is opened on top of a fresh home state.
                        controllerStack.close();
                        DiskCache drawer = controllerStack.store;
                        int lastIndex = routes.length() - 1;
                        AccountController accountController = (AccountController) drawer.host;
                        accountController.reset();
                        HomeNavigator navigator = accountController.host;
                        navigator.openHome();
                        // Example: a redirect of {screen: "KnotForm", params: {id: 5}} gives
                        // routes [Home, KnotForm], so lastIndex is 1 and navigate receives {id:
                        // 5}. Without a redirect, lastIndex is 0 and only Home opens.
                        if (lastIndex > 0) {
                            JSONObject lastRoute = routes.getJSONObject(lastIndex);
                            String screen = lastRoute.getString("name");
                            JSONObject params = lastRoute.optJSONObject("params");
                            if (params == null) {
                                params = new JSONObject();
                            }
                            Intrinsics.checkNotNull(screen);
                            // When the account controller does not handle the screen, the activity
                            // opens it as an EntryRoute instead.
                            if (!accountController.navigate(params, screen)) {
                                MainActivity homeActivity = navigator.activity;
                                EntryRoute entryRoute = new EntryRoute(params, screen);
                                int instanceCountAtRoute = MainActivity.instanceCount;
                                homeActivity.openRoute(entryRoute);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                case 9:
                    MediaPickerView mediaPickerView = (MediaPickerView) this.target;
                    JSONObject cropOptions = (JSONObject) this.argument;
                    // The crop dialog opens only while the picker is open, and it is stored after
                    // show so the picker can reach the visible dialog.
                    if (!mediaPickerView.closed) {
                        CropDialog cropDialog = new CropDialog(mediaPickerView.activity, cropOptions, mediaPickerView.executor, new OptionsInvoker(mediaPickerView, cropOptions));
                        cropDialog.show();
                        mediaPickerView.cropDialog = cropDialog;
                    }
                    return Unit.INSTANCE;
                case 10:
                    MediaPickerView pickerView = (MediaPickerView) this.target;
                    BottomSheetDialog pickerDialog = (BottomSheetDialog) this.argument;
                    // The field is cleared and the items refreshed only when the dismissed sheet
                    // is still the current one, so an older sheet closing late changes nothing.
                    if (pickerView.pickerSheet == pickerDialog) {
                        pickerView.pickerSheet = null;
                        pickerView.refreshItems();
                    }
                    return Unit.INSTANCE;
                case 11:
                    FeedbackView feedbackView = (FeedbackView) this.target;
                    String text = (String) this.argument;
                    // Passes the feedback text straight to the repository callback.
                    feedbackView.repository.invoke(text);
                    return Unit.INSTANCE;
                case 12:
                    final EventEditor eventEditor = (EventEditor) this.target;
                    JSONObject formData = (JSONObject) this.argument;
                    LinkedNode linkedNode = eventEditor.event;
                    // Locking on the node makes concurrent submissions run one at a time. The
                    // dirty flag, set at the end, makes every submission after the first throw
                    // IllegalStateException.
                    synchronized (linkedNode) {
                        if (linkedNode.dirty) {
                            throw new IllegalStateException("事项表单已关闭");
                        }
                        // Works on a copy parsed from the form's text, so removing the internal
                        // clear-place flag leaves the caller's object untouched. The "attachments"
                        // array is required, and getJSONArray throws when it is absent.
                        JSONObject fields = new JSONObject(formData.toString());
                        final JSONArray attachments = fields.getJSONArray("attachments");
                        // When the clear-place flag is true, the keys city, adcode, lng and lat
                        // are sent as cleared; otherwise no keys are cleared.
                        Set clearedKeys = fields.optBoolean("_nativeClearPlace") ? Lists.toSet(new String[]{"city", "adcode", "lng", "lat"}) : EmptySet.INSTANCE;
                        fields.remove("_nativeClearPlace");
                        String recurrenceId = linkedNode.label;
                        // An enabled node with a non-empty label and the THIS option updates only
                        // that occurrence, and attachments are then compared separately because
                        // they go through their own update.
                        if (linkedNode.enabled && recurrenceId != null && recurrenceId.length() != 0 && ((OptionListener) linkedNode.target) == OptionListener.THIS) {
                            ((OaidHolder) linkedNode.payload).updateOccurrence(((EventDraft) linkedNode.owner).uuid, linkedNode.label, fields, clearedKeys);
                            ArrayList previousIds = (ArrayList) linkedNode.snapshot;
                            // Collects each attachment's id in order, with optString giving an
                            // empty string for an attachment without one. The separate attachment
                            // update is sent only when this list differs from the node's snapshot,
                            // so an unchanged list sends nothing.
                            IntRange indices = app.ranges.RangesKt.until(0, attachments.length());
                            ArrayList currentIds = new ArrayList(CollectionUtils.collectionSizeOrDefault(indices));
                            IntIterator indexIterator = (IntIterator) indices.iterator();
                            while (indexIterator.hasNext) {
                                currentIds.add(attachments.getJSONObject(indexIterator.nextInt()).optString("id"));
                            }
                            if (!Intrinsics.areEqual(previousIds, currentIds)) {
                                OaidHolder oaidHolder = (OaidHolder) linkedNode.payload;
                                JSONObject attachmentUpdate = new JSONObject().put("uuid", ((EventDraft) linkedNode.owner).uuid).put("attachments", attachments);
                                Intrinsics.e("put(...)", attachmentUpdate);
                                oaidHolder.update(attachmentUpdate, EmptySet.INSTANCE);
                            }
                        } else {
                            String futureRecurrenceId = linkedNode.label;
                            // With the FUTURE option, the change applies to this and the following
                            // occurrences. An enabled node without a recurrence option gets a
                            // plain update, and a node that is not enabled is created, in which
                            // case the cleared keys are not passed.
                            if (linkedNode.enabled && futureRecurrenceId != null && futureRecurrenceId.length() != 0 && ((OptionListener) linkedNode.target) == OptionListener.FUTURE) {
                                ((OaidHolder) linkedNode.payload).updateFollowing(((EventDraft) linkedNode.owner).uuid, linkedNode.label, fields, clearedKeys);
                            } else if (linkedNode.enabled) {
                                ((OaidHolder) linkedNode.payload).update(fields, clearedKeys);
                            } else {
                                ((OaidHolder) linkedNode.payload).create(fields);
                            }
                        }
                        ((AttachmentDraft) linkedNode.state).commit();
                        // Marks the node as submitted only after the attachment draft has been
                        // committed, so a failure earlier in the block leaves it open for another
                        // attempt.
                        linkedNode.dirty = true;
                        return Unit.INSTANCE;
                    }
                case 13:
                    DraftEditorView draftEditorView = (DraftEditorView) this.target;
                    BottomSheetDialog editorDialog = (BottomSheetDialog) this.argument;
                    // Forgets the active dialog only if it is the one that was dismissed.
                    if (draftEditorView.activeDialog == editorDialog) {
                        draftEditorView.activeDialog = null;
                    }
                    return Unit.INSTANCE;
                case 14:
                    ShortcutDrawer shortcutDrawer = (ShortcutDrawer) this.target;
                    PopupPanel popupPanel = (PopupPanel) this.argument;
                    // The drawer is closed before it is removed from the popup's container.
                    shortcutDrawer.close();
                    popupPanel.container.removeView(shortcutDrawer);
                    return Unit.INSTANCE;
                case 15:
                    TimetableWidget timetableWidget = (TimetableWidget) this.target;
                    String selection = (String) this.argument;
                    // Both times are read before dismiss, and then onConfirm, if set, receives the
                    // selection, the start text and the end text, in that order.
                    String startText = TimetableWidget.formatTime(timetableWidget.startPicker);
                    String endText = TimetableWidget.formatTime(timetableWidget.endPicker);
                    timetableWidget.dismiss();
                    Function3 onConfirm = timetableWidget.onConfirm;
                    if (onConfirm != null) {
                        onConfirm.invoke(selection, startText, endText);
                    }
                    return Unit.INSTANCE;
                case 16:
                    final LanActivity lanActivity = (LanActivity) this.target;
                    Uri treeUri = (Uri) this.argument;
                    // Tells the native side to configure with an empty directory and a fixed
                    // label, then saves the tree URI and its label. The label is the decoded last
                    // path segment, falling back to the fixed label when the URI has no segment.
                    lanActivity.sendCommand(LanActivity.jsonOf(new Pair2("op", "configure"), new Pair2("directory", ""), new Pair2("label", "所选文件夹")));
                    String lastPathSegment = treeUri.getLastPathSegment();
                    lanActivity.prefs().edit().putString("tree", treeUri.toString()).putString("treeLabel", Uri.decode(lastPathSegment != null ? lastPathSegment : "所选文件夹")).apply();
                    lanActivity.reloadSources();
                    return Unit.INSTANCE;
                case 17:
                    ArrayList uris = (ArrayList) this.target;
                    LanActivity sourceActivity = (LanActivity) this.argument;
                    int sourceRequestCode = LanActivity.requestCode;
                    int size = uris.size();
                    // Processes each picked URI in list order, using the shared index counter.
                    while (index < size) {
                        Object item = uris.get(index);
                        index++;
                        Uri sourceUri = (Uri) item;
                        try {
                            // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION. A failure to
                            // persist the grant is ignored, so the source is still described,
                            // saved and posted.
                            sourceActivity.getContentResolver().takePersistableUriPermission(sourceUri, 1);
                        } catch (Exception ignored) {
                        }
                        JSONObject source = sourceActivity.describeSource(sourceUri, null);
                        // Saves a copy of the source JSON with its uri added, under the key
                        // "source:" followed by the source id; a source with the same id
                        // overwrites the earlier entry.
                        sourceActivity.prefs().edit().putString("source:" + source.getString("id"), new JSONObject(source.toString()).put("uri", sourceUri.toString()).toString()).apply();
                        // One LanTask2 is posted to the handler for each source after its entry is
                        // saved.
                        sourceActivity.handler.post(new LanTask2(sourceActivity, source, 1));
                    }
                    return Unit.INSTANCE;
                case 18:
                    // Returns the result of the native open call for the two string arguments.
                    return LanNative.runOpen((String) this.target, (String) this.argument);
                case 19:
                    LedgerActivity ledgerActivity = (LedgerActivity) this.target;
                    ScrollView ledgerScroll = (ScrollView) this.argument;
                    // Requests the page before a known entry: the query is the book's month query
                    // plus the id and day of lastEntry. The task result goes to a
                    // MultiActionCallback of kind 11 that carries the scroll view.
                    JSONObject lastEntry = (JSONObject) CollectionsKt.t0((List) ledgerActivity.entries);
                    String bookId = ledgerActivity.book.getString("id");
                    Intrinsics.e("getString(...)", bookId);
                    JSONObject query = ledgerActivity.monthQuery(bookId).put("before_id", lastEntry.getString("id")).put("before_day", lastEntry.getString("day"));
                    LedgerActivity.runTask(ledgerActivity, new BookDataTask(ledgerActivity, query, 2), new MultiActionCallback(ledgerActivity, 11, ledgerScroll));
                    return Unit.INSTANCE;
                case 20:
                    LedgerActivity coverActivity = (LedgerActivity) this.target;
                    Uri coverUri = (Uri) this.argument;
                    int ledgerRequestCode = LedgerActivity.requestCode;
                    // Decodes the picked image through UriDecoder with 1200 as the size
                    // argument. The bitmap is recycled in the finally block even when compression
                    // throws, so nothing past this block may touch it.
                    Bitmap bitmap = UriDecoder.decode(coverActivity, coverUri, 1200);
                    try {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Tries JPEG qualities 84, 65 and 45, resetting the buffer before each
                        // attempt, and stops at the first result of 524288 bytes (512 KiB) or
                        // less. Example: 700000 bytes at 84 and 400000 at 65 stops the loop and
                        // returns the 400000-byte array.
                        Iterator qualities = Lists.asList(new Integer[]{84, 65, 45}).iterator();
                        while (true) {
                            if (!qualities.hasNext()) {
                                break;
                            }
                            int intValue = ((Number) qualities.next()).intValue();
                            byteArrayOutputStream.reset();
                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, intValue, byteArrayOutputStream)) {
                                // A compress call that reports failure aborts at once with
                                // IllegalStateException.
                                throw new IllegalStateException("无法转换封面");
                            }
                            if (byteArrayOutputStream.size() <= 524288) {
                                break;
                            }
                        }
                        // Reached with an oversized buffer only when even quality 45 exceeds the
                        // limit, in which case IllegalArgumentException is thrown instead of
                        // returning the oversized bytes.
                        if (byteArrayOutputStream.size() > 524288) {
                            throw new IllegalArgumentException("无法压缩这张照片");
                        }
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        return byteArray;
                    } finally {
                        bitmap.recycle();
                    }
                case 21:
                    ((HomeThemeEditor) this.target).host.update((JSONObject) this.argument, EmptySet.INSTANCE);
                    return Unit.INSTANCE;
                case 22:
                    KnotFormController knotFormController = (KnotFormController) this.target;
                    BottomSheetDialog knotDialog = (BottomSheetDialog) this.argument;
                    // Resets the sheet, card view and draft, increments generation and refreshes
                    // the UI only when the closed sheet is still the form's current one.
                    if (knotFormController.editSheet == knotDialog) {
                        knotFormController.editSheet = null;
                        knotFormController.cardView = null;
                        knotFormController.draft = null;
                        knotFormController.generation++;
                        MainActivity knotActivity = knotFormController.navigator.activity;
                        int instanceCountAtClose = MainActivity.instanceCount;
                        knotActivity.refreshUi();
                    }
                    return Unit.INSTANCE;
                case 23:
                    SettingsPage settingsPage = (SettingsPage) this.target;
                    DownloadPrompt downloadPrompt = (DownloadPrompt) this.argument;
                    Unit unit = Unit.INSTANCE;
                    // Starts as Unit and is replaced by the value from PickerUtils.wrapFailure
                    // when startActivity throws, for example when no activity handles the VIEW
                    // intent for the download URL. The toast appears when Result.a returns
                    // non-null for that value.
                    Object openResult = unit;
                    try {
                        ((MainActivity) settingsPage.host.activity).startActivity(new Intent("android.intent.action.VIEW", Uri.parse(downloadPrompt.url)));
                    } catch (Throwable error) {
                        openResult = PickerUtils.wrapFailure(error);
                    }
                    if (Result.a(openResult) != null) {
                        Toast.makeText((MainActivity) settingsPage.host.activity, "无法打开浏览器，请稍后前往 app.example 下载最新版。", 1).show();
                    }
                    return unit;
                case 24:
                    ((SettingsPanel) this.target).colorSet.invoke(((SettingsOption) this.argument).value);
                    return Unit.INSTANCE;
                case 25:
                    UserCenterView userCenterView = (UserCenterView) this.target;
                    String code = (String) this.argument;
                    // Sets loggingOut before handing the task to the worker, so a second request
                    // while the first is running does nothing. This branch never clears the flag.
                    if (!userCenterView.closed && !userCenterView.loggingOut) {
                        userCenterView.loggingOut = true;
                        // TaskRunnable kind 4 receives the view and the code.
                        userCenterView.worker.execute(new TaskRunnable(userCenterView, 4, code));
                    }
                    return Unit.INSTANCE;
                case 26:
                    UserCenterView centerView = (UserCenterView) this.target;
                    BottomSheetDialog centerDialog = (BottomSheetDialog) this.argument;
                    // The dialog and edit panel are cleared only when the dismissed sheet is the
                    // current one, but refresh runs either way.
                    if (centerView.dialog == centerDialog) {
                        centerView.dialog = null;
                        centerView.editPanel = null;
                    }
                    centerView.refresh();
                    return Unit.INSTANCE;
                case 27:
                    UserCenterView updateView = (UserCenterView) this.target;
                    DownloadPrompt updatePrompt = (DownloadPrompt) this.argument;
                    Unit done = Unit.INSTANCE;
                    // Follows kind 23, but a failed browser launch is reported through the view's
                    // showMessage instead of a toast.
                    Object updateResult = done;
                    try {
                        updateView.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(updatePrompt.url)));
                    } catch (Throwable failure) {
                        updateResult = PickerUtils.wrapFailure(failure);
                    }
                    if (Result.a(updateResult) != null) {
                        updateView.showMessage("无法打开浏览器", "请稍后前往 app.example 下载最新版。");
                    }
                    return done;
                case 28:
                    RecordingController recordingController = (RecordingController) this.target;
                    RecordingResult recordingResult = (RecordingResult) this.argument;
                    SessionState sessionState = recordingController.state;
                    // Moves the session to UPLOADING with no response yet, and removes the pending
                    // timeout task so it cannot fire while the upload runs.
                    sessionState.responseJson = null;
                    sessionState.status = RecordPhase.UPLOADING;
                    recordingController.handler.removeCallbacks(recordingController.timeoutTask);
                    // The attempt count and the prompt are captured now and passed to the
                    // DeferredAction2 of kind 8 on the network worker, so that task uses the
                    // values current at submission.
                    int attempt = recordingController.attempts;
                    String prompt = (String) recordingController.pointerSource.invoke();
                    recordingController.networkWorker.execute(new DeferredAction2(recordingController, recordingResult, attempt, prompt, 8));
                    return Unit.INSTANCE;
                default:
                    ((RecordingController) this.target).showResult(((String) this.argument).length() > 0 ? "transcript" : "response");
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, so callers see the same exception type a
            // branch raised.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is and the
        // method never returns normally; the RuntimeException return type only lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }
}
