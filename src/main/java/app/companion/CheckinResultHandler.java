/*
 * Turns finished results into follow-up work, with classId choosing the branch and the type that
 * owner is cast to. Ids 0 and 1 record an analytics event for a check-in start or a manual save,
 * then run the presenter's eventSink on its dataWorker; id 1 also calls onFailure afterwards. Any
 * other id handles an avatar pick result for a UserCenterView: it checks the chosen file, reports
 * problems with showMessage and hands a valid file set to a DispatchTask. Checked exceptions are
 * rethrown unchanged through sneakyThrow.
 */
package app.companion;

import app.account.AttachmentImportInput;
import app.account3.UserCenterView;
import app.main.DispatchTask;
import app.main.ValueSaver;
import app.picker2.TempFileSet;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.Closeable;

import org.json.JSONObject;

public final class CheckinResultHandler implements Function1 {
    public final int classId;
    public final String name;
    public final Closeable owner;
    /**
     * Reported as has_place in the analytics branches; in the avatar branch it picks the camera or
     * album wording of the error.
     */
    public final boolean flag;

    public CheckinResultHandler(Closeable owner, String categoryName, boolean hasPlace, int i) {
        this.classId = i;
        this.owner = owner;
        this.name = categoryName;
        this.flag = hasPlace;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            int i = this.classId;
            String name = this.name;
            Closeable closeable = this.owner;
            boolean flag = this.flag;
            switch (i) {
                case 0:
                    CheckinPresenter checkin = (CheckinPresenter) closeable;
                    JSONObject it = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(it, "it");
                    checkin.analytics.invoke("checkin_started", new JSONObject().put("category_name", name).put("has_place", flag));
                    checkin.dataWorker.execute(new CheckinBackgroundRunnable(checkin, 1));
                    break;
                case 1:
                    CheckinPresenter checkin2 = (CheckinPresenter) closeable;
                    JSONObject it2 = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(it2, "it");
                    ValueSaver function = checkin2.analytics;
                    // A non-null draft source means an existing record is being edited, so the
                    // event says "update"; otherwise it says "create".
                    String operation = (String) checkin2.draft.source != null ? "update" : "create";
                    JSONObject put = new JSONObject().put("operation_name", operation).put("category_name", name).put("has_place", flag);
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    function.invoke("checkin_manual_saved", put);
                    checkin2.dataWorker.execute(new CheckinBackgroundRunnable(checkin2, 1));
                    checkin2.onFailure.invoke();
                    break;
                default:
                    UserCenterView userCenterView = (UserCenterView) closeable;
                    Object value = ((B2.f_2) obj).a;
                    // When the view is already closed nothing is shown, but temporary files from a
                    // successful result are still closed so they don't linger.
                    if (userCenterView.closed) {
                        TempFileSet temporaryFiles = (TempFileSet) (!(value instanceof kotlin.Result.Failure) ? value : null);
                        if (temporaryFiles != null) {
                            temporaryFiles.close();
                        }
                    } else {
                        Throwable error = B2.f_2.a(value);
                        if (error == null) {
                            TempFileSet temporaryFiles2 = (TempFileSet) value;
                            if (temporaryFiles2 != null) {
                                // Each rejection path below closes the file set itself; only the
                                // accepted path leaves it open.
                                AttachmentImportInput attachment = (AttachmentImportInput) C2.o_2.p0(temporaryFiles2.items);
                                if (attachment == null) {
                                    temporaryFiles2.close();
                                } else if (attachment.uri.length() == 0) {
                                    temporaryFiles2.close();
                                    userCenterView.showMessage("提示", "未获取到图片");
                                } else {
                                    Long size = attachment.size;
                                    // A missing size counts as 0 and passes. 5242880 is 5 × 1024 ×
                                    // 1024, matching the 5MB message: a 5,242,880-byte file is
                                    // accepted and a 5,242,881-byte file is rejected.
                                    if ((size != null ? size.longValue() : 0L) > 5242880) {
                                        temporaryFiles2.close();
                                        userCenterView.showMessage("提示", "图片不能超过 5MB");
                                    } else {
                                        // The busy state is set before the work is queued. The
                                        // file set is not closed on this path; it is passed on
                                        // together with the attachment and name.
                                        userCenterView.avatarBusy = true;
                                        userCenterView.headerView.setAvatarBusy(true);
                                        userCenterView.worker.execute(new DispatchTask(userCenterView, temporaryFiles2, attachment, name, 13));
                                    }
                                }
                            }
                        } else {
                            String message = error.getMessage();
                            // An empty message is treated like a missing one, so the fallback text
                            // below is used.
                            if (message == null || message.length() <= 0) {
                                message = null;
                            }
                            String resolvedMessage = message;
                            if (resolvedMessage == null) {
                                // A true flag selects the camera failure text, false the album
                                // text.
                                if (flag) {
                                    resolvedMessage = "相机访问失败";
                                } else {
                                    resolvedMessage = "相册访问失败";
                                }
                            }
                            userCenterView.showMessage("提示", resolvedMessage);
                        }
                    }
                    break;
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
