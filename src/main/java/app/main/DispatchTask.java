package app.main;

import android.net.Uri;

import app.account.AttachmentImportInput;
import app.account.WechatRecoverRequest;
import app.account3.ResultUpdateTask;
import app.account3.UserCenterView;
import app.api.ApiClient;
import app.login.BindAccountForm;
import app.login.LoginResultRunnable;
import app.picker.PickerUtils;
import app.picker2.TempFileSet;

import java.io.InputStream;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Background work chosen by kind, its result posted back to the UI thread. Kind 6 verifies an
 * original account from the recover form and moves WeChat to it (the session switches to it);
 * kind 13 uploads a user center's new avatar and stores the profile the server answers; kind 7
 * applies an image edit to an attachment, 9 saves the knot form (then the editor reports the save,
 * or shows the failure under the given title), 10 is a long press on the home grid. Car link: 3 reads
 * a phone window's control socket, 4 lists the phone's wireless addresses.
 */
public final class DispatchTask implements Runnable {
    public final Object target;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public DispatchTask(Object target, Object first, Object second, Object third, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        Object result;
        switch (kind) {
            case 3: {
                // A phone window's control socket, read until it ends: app-start answers go to the
                // callback, screen-power answers to onState; then onClosed runs once.
                adb.WindowSession session = (adb.WindowSession) target;
                kotlin.jvm.functions.Function2 onState = (kotlin.jvm.functions.Function2) first;
                kotlin.jvm.functions.Function1 onMessage = (kotlin.jvm.functions.Function1) second;
                app.function.Clock onClosed = (app.function.Clock) third;
                try {
                    java.io.DataInputStream input = new java.io.DataInputStream(session.inputStream.inputStream);
                    while (!session.closed.get()) {
                        app.launch.LaunchRequest request = app.widget.support.AppHelper.readControlMessage(input, (screenOn, status) -> {
                            onState.invoke(screenOn, status);
                            return kotlin.Unit.INSTANCE;
                        });
                        if (request != null) {
                            onMessage.invoke(request);
                        }
                    }
                } catch (Exception ended) {
                    // The socket closed or sent something unreadable: the window's link is over.
                }
                onClosed.invoke();
                return;
            }
            case 4: {
                // The phone's wireless addresses for the switch to wireless debugging, offered in
                // a dialog while the menu's connection is still the current one.
                cn.elrotro.tie.bridera.ui.BrideRaActivity activity = (cn.elrotro.tie.bridera.ui.BrideRaActivity) target;
                adb.DeviceShell shell = (adb.DeviceShell) first;
                app.bridera.tasks.CarVideoManager manager = (app.bridera.tasks.CarVideoManager) second;
                Object connection = third;
                java.util.List addresses = new java.util.ArrayList();
                String failure = null;
                try {
                    for (String line : shell.runShell(65536, "ip -o -4 addr show").split("\n")) {
                        Object address = new TaskFunction(3).invoke(line);
                        if (address != null && !addresses.contains(address)) {
                            addresses.add(address);
                        }
                    }
                } catch (Exception e) {
                    failure = e.getMessage() != null ? e.getMessage() : "无法读取手机网络地址";
                }
                String message = failure != null ? failure : "手机未连接 Wi-Fi 或热点，请先连接后再试";
                activity.handler.post(() -> {
                    if (manager.client != connection || activity.isFinishing()) {
                        return;
                    }
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity).setTitle("初始化无线连接");
                    if (addresses.isEmpty()) {
                        builder.setMessage(message).setPositiveButton("确定", null).show();
                        return;
                    }
                    String[] items = new String[addresses.size()];
                    for (int i = 0; i < items.length; i++) {
                        app.layout.WirelessAddress address = (app.layout.WirelessAddress) addresses.get(i);
                        items[i] = address.host + "（" + address.network + "）";
                    }
                    builder.setItems(items, new app.bridera.ConnectDialogListener(addresses, activity, manager, shell)).setNegativeButton("取消", null).show();
                });
                return;
            }
            case 6: {
                BindAccountForm form = (BindAccountForm) target;
                try {
                    String token = form.accounts.tokenStore.getToken();
                    // The form's request id is the operation's: a retry after an unknown outcome repeats it.
                    result = form.accounts.login(token, new WechatRecoverRequest(form.accounts, form.requestId, form.requestId,
                            (String) first, (String) second, (String) third));
                } catch (Throwable e) {
                    result = PickerUtils.wrapFailure(e);
                }
                form.activity.runOnUiThread(new LoginResultRunnable(form, result, 1));
                return;
            }
            case 7: {
                // An image attachment edited (crop, rotation) on the executor; the panel shows the
                // new image and the crop dialog gets the outcome.
                app.imagecrop.MediaPickerView picker = (app.imagecrop.MediaPickerView) target;
                JSONObject item = (JSONObject) first;
                app.function.Callback finish = (app.function.Callback) third;
                Object edited;
                try {
                    picker.repository.updateAttachment(item.optString("id"), (app.account.ImageEditOptions) second);
                    edited = kotlin.Unit.INSTANCE;
                } catch (Throwable e) {
                    edited = app.picker.PickerUtils.wrapFailure(e);
                }
                Object outcome = edited;
                picker.mainHandler.post(() -> {
                    picker.playing = false;
                    picker.publishBusyState();
                    picker.reloadItems();
                    finish.invoke(new app.core.Result(outcome));
                });
                return;
            }
            case 9: {
                O2.a_2 save = (O2.a_2) target;
                app.editor.EventEditor editor = (app.editor.EventEditor) first;
                O2.a_2 onSaved = (O2.a_2) second;
                Throwable failure = null;
                try {
                    save.invoke();
                } catch (Throwable e) {
                    failure = e;
                }
                Throwable error = failure;
                editor.activity.runOnUiThread(() -> {
                    if (error == null) {
                        onSaved.invoke();
                        return;
                    }
                    editor.saving = false;
                    if (editor.attachmentPanel != null) editor.attachmentPanel.setSaving(false);
                    editor.showAlert((String) third, error.getMessage() != null ? error.getMessage() : "请稍后重试");
                });
                return;
            }
            case 10: {
                // A long press on the home grid: the press is taken (no tap follows) and selects
                // the half hour under it.
                app.drawer.TimetableWidget home = (app.drawer.TimetableWidget) target;
                ((app.util.BoolCell) first).value = true;
                home.handleTouchAt(((app.util.IntCell) second).value, ((app.util.IntCell) third).value, true);
                return;
            }
            default: {
                UserCenterView view = (UserCenterView) target;
                AttachmentImportInput image = (AttachmentImportInput) second;
                try (TempFileSet files = (TempFileSet) first; InputStream in = view.activity.getContentResolver().openInputStream(Uri.parse(image.uri))) {
                    String token = view.userName;
                    view.imageLoader.ensureSession(token);
                    JSONObject profile = ApiClient.unwrap(view.imageLoader.upload("/api/v2/auth/avatar", image.fileName == null ? "avatar.jpg" : image.fileName,
                            in.readAllBytes(), image.mime == null ? "image/jpeg" : image.mime, Collections.emptyMap(), token));
                    view.imageLoader.saveProfile(profile, token);
                    result = profile;
                } catch (Throwable e) {
                    result = PickerUtils.wrapFailure(e);
                }
                view.activity.runOnUiThread(new ResultUpdateTask(view, result, 2));
            }
        }
    }
}
