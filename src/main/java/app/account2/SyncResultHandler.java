/*
 * Callbacks for HomeThemeEditor, chosen by kind. Kind 0 takes a JSON object of fields and, if the
 * editor is open, queues a BackgroundTask wrapping DeferredAction 21 on the editor's executor.
 * Other kinds take a Result holding a TempFileSet from a file pick. The set is closed when the
 * editor is closed or the pick gives no URI. A failure clears picking and shows an error.
 * Otherwise the set and its first URI go to ActionTask 15 on the executor.
 */
package app.account2;

import app.account.AttachmentImportInput;
import adb.BackgroundTask;
import app.collect.CollectionsKt;
import kotlin.Result.Failure;
import app.core.Result;
import kotlin.Unit;
import app.function.Callback;
import app.main.DeferredAction;
import app.main.ActionTask;
import app.picker2.TempFileSet;
import app.util.Intrinsics;

import org.json.JSONObject;

public final class SyncResultHandler implements Callback {
    public final HomeThemeEditor host;
    public final int kind;

    public SyncResultHandler(HomeThemeEditor homeThemeEditor, int i) {
        this.kind = i;
        this.host = homeThemeEditor;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                {
                    JSONObject jSONObject = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter("fields", jSONObject);
                    HomeThemeEditor homeThemeEditor = this.host;
                    // The action is always built but only queued while the editor is open; when
                    // closed, the fields are dropped.
                    DeferredAction deferredAction = new DeferredAction(homeThemeEditor, 21, jSONObject);
                    if (!homeThemeEditor.closed) {
                        homeThemeEditor.executor.execute(new BackgroundTask(deferredAction, 28, homeThemeEditor));
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    Result result = (Result) obj;
                    HomeThemeEditor homeThemeEditor = this.host;
                    Object firstUri = null;
                    // With the editor closed, a successful set's temp files are still released; a
                    // failure needs no cleanup.
                    if (homeThemeEditor.closed) {
                        Object value = result.value;
                        TempFileSet tempFileSet = (TempFileSet) (!(value instanceof Failure) ? value : null);
                        if (tempFileSet != null) {
                            tempFileSet.close();
                        }
                    } else {
                        Object value = result.value;
                        Throwable error = Result.exceptionOrNull(value);
                        if (error == null) {
                            TempFileSet tempFileSet = (TempFileSet) value;
                            if (tempFileSet != null) {
                                // Only the first item's uri is used; any later items are ignored.
                                AttachmentImportInput firstInput = (AttachmentImportInput) CollectionsKt.firstOrNull(tempFileSet.items);
                                if (firstInput != null) {
                                    firstUri = firstInput.uri;
                                }
                            }
                            // A null set, no items, or a null uri closes the set, ends picking and
                            // refreshes the editor.
                            if (firstUri == null) {
                                if (tempFileSet != null) {
                                    tempFileSet.close();
                                }
                                homeThemeEditor.picking = false;
                                homeThemeEditor.refresh();
                            } else {
                                // The set is not closed here; it is handed to ActionTask together
                                // with the URI.
                                homeThemeEditor.executor.execute(new ActionTask(homeThemeEditor, tempFileSet, firstUri, 15));
                            }
                        } else {
                            // picking is cleared and the editor refreshed before the error
                            // message, or a fallback text, is shown.
                            homeThemeEditor.picking = false;
                            homeThemeEditor.refresh();
                            String message = error.getMessage();
                            homeThemeEditor.showError("选择失败", message == null ? "请稍后重试" : message);
                        }
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
