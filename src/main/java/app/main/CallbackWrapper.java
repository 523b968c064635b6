/*
 * Bundles many small callbacks into one class: the kind passed to the constructor picks which
 * branch runs and how target is cast, so each instance serves one role, as an action, an insets
 * listener, a web message listener or a result handler. run handles kinds 4 and 6 and sends any
 * other kind to a Clock. onApplyWindowInsets pads views for kinds 1, 2, 3, 5, 7, 9, 10 and 12.
 * handleResult treats kind 0 as an activity result and any other kind as a parse result. Pairing a
 * kind with a target of the wrong type fails with a ClassCastException only when the callback
 * fires, not at construction.
 */
package app.main;

import app.dispatch.InsetsCompat;
import app.dispatch.InsetsListener;
import app.dispatch.WindowInsetsCompat;
import app.imagecrop.BottomSheetDialog;
import app.imagecrop.CropDialog;
import app.account3.ProfileView;
import app.citypicker.CityPickerDialog;
import app.drawer.ShortcutDrawer;
import app.function.Clock;
import app.importer.ParseResult;
import app.invite.PendingAction;
import app.login.BindAccountForm;
import app.overlay.DispatchTask;
import androidx.activity.result.ActivityResult;
import app.task.Action;
import app.text.StringSplitter;
import app.util.Intrinsics;
import app.timetable.EntryRoute;

import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

import androidx.webkit.WebMessageCompat;
import android.net.Uri;
import android.webkit.WebView;
import web.ReplyProxy;

import androidx.core.graphics.Insets;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public final class CallbackWrapper implements InsetsListener, Action {
    /**
     * Selects the branch in every callback method and stays fixed for the life of the instance.
     */
    public final int kind;
    /**
     * The object the selected branch acts on; its expected type depends entirely on kind.
     */
    public final Object target;

    public CallbackWrapper(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // app.task.Action
    public void run() {
        switch (this.kind) {
            case 4:
                ((DispatchTask) this.target).run();
                return;
            case 6:
                ((PendingAction) this.target).run();
                return;
            // Any kind other than 4 and 6 lands here, so an instance built for an insets or result
            // kind must not be run as an action.
            default:
                ((Clock) this.target).run();
                return;
        }
    }

    /**
     * Every branch returns the insets it was given unchanged and only sets padding. Kinds with no
     * case here leave the insets alone.
     */
    @Override // app.dispatch.InsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int i = this.kind;
        int i2 = 0;
        Object obj = this.target;
        switch (i) {
            case 1:
                BindAccountForm this$0 = (BindAccountForm) obj;
                Intrinsics.checkNotNullParameter("<unused var>", v);
                InsetsCompat insetsCompat = insets.impl;
                int i3 = insetsCompat.getInsets(8).bottom;
                int i4 = insetsCompat.getInsets(7).bottom;
                View view = this$0.scrollView;
                // Keeps only the part of the mask 8 bottom inset that exceeds the mask 7 bottom,
                // e.g. 300 and 48 give padding 252; the clamp below turns a negative result such
                // as 0 - 48 into 0.
                int i5 = i3 - i4;
                if (i5 < 0) {
                    i5 = 0;
                }
                view.setPadding(0, 0, 0, i5);
                return insets;
            case 2:
                CropDialog this$02 = (CropDialog) obj;
                Intrinsics.checkNotNullParameter("<unused var>", v);
                Insets f = insets.impl.getInsets(7);
                Intrinsics.checkNotNullExpressionValue("getInsets(...)", f);
                View view2 = this$02.header;
                int i6 = f.left;
                int i7 = f.top;
                int i8 = f.right;
                // The header takes the left, top and right insets but no bottom, leaving the
                // bottom inset to the content below it.
                view2.setPadding(i6, i7, i8, 0);
                // Content keeps a fixed 24 dp side margin and a 14 dp top and bottom margin on top
                // of the insets, e.g. a 10 px left inset with 24 dp at 72 px gives 82 px of left
                // padding.
                this$02.content.setPadding(this$02.scale.dpToPx(24) + i6, this$02.scale.dpToPx(14), this$02.scale.dpToPx(24) + i8, this$02.scale.dpToPx(14) + f.bottom);
                return insets;
            case 3:
                BottomSheetDialog this$03 = (BottomSheetDialog) obj;
                Intrinsics.checkNotNullParameter("<unused var>", v);
                Insets f2 = insets.impl.getInsets(7);
                Intrinsics.checkNotNullExpressionValue("getInsets(...)", f2);
                // No top inset is applied here; the top is a fixed 8 dp and the bottom is the
                // bottom inset plus 16 dp.
                this$03.content.setPadding(f2.left, this$03.scale.dpToPx(8), f2.right, f2.bottom + this$03.scale.dpToPx(16));
                return insets;
            case 5:
                ShortcutDrawer this$04 = (ShortcutDrawer) obj;
                Intrinsics.checkNotNullParameter("<unused var>", v);
                Insets f3 = insets.impl.getInsets(7);
                Intrinsics.checkNotNullExpressionValue("getInsets(...)", f3);
                // Right padding stays 0, so only the left, top and bottom insets reach the panel.
                this$04.panel.setPadding(f3.left, f3.top, 0, f3.bottom);
                return insets;
            case 7:
                LedgerActivity this$05 = (LedgerActivity) obj;
                int i9 = LedgerActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter("v", v);
                Insets f4 = insets.impl.getInsets(7);
                Intrinsics.checkNotNullExpressionValue("getInsets(...)", f4);
                // Pads the view the listener is attached to rather than a stored field, adding 16
                // dp to each side inset.
                v.setPadding(f4.left + this$05.dpToPx(16), f4.top, f4.right + this$05.dpToPx(16), f4.bottom);
                return insets;
            case 9:
                CityPickerDialog this$06 = (CityPickerDialog) obj;
                Intrinsics.checkNotNullParameter("<unused var>", v);
                InsetsCompat insetsCompat2 = insets.impl;
                Insets f5 = insetsCompat2.getInsets(7);
                Intrinsics.checkNotNullExpressionValue("getInsets(...)", f5);
                Insets f6 = insetsCompat2.getInsets(8);
                Intrinsics.checkNotNullExpressionValue("getInsets(...)", f6);
                // Bottom padding takes the larger of the two masks' bottoms, e.g. 48 and 300 give
                // 300, so the two bottoms are never added together.
                this$06.rootLayout.setPadding(f5.left, f5.top, f5.right, Math.max(f5.bottom, f6.bottom));
                return insets;
            case 10:
                RemoteDesktopActivity this$07 = (RemoteDesktopActivity) obj;
                int i10 = RemoteDesktopActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter("view", v);
                InsetsCompat insetsCompat3 = insets.impl;
                Insets f7 = insetsCompat3.getInsets(135);
                Intrinsics.checkNotNullExpressionValue("getInsets(...)", f7);
                Insets f8 = insetsCompat3.getInsets(8);
                Intrinsics.checkNotNullExpressionValue("getInsets(...)", f8);
                int i11 = f8.bottom;
                // While connected, left, top and right padding all drop to zero so the remote
                // screen can fill the view; i2 keeps its initial 0 for the right side in that
                // case.
                int i12 = this$07.connected ? 0 : f7.left;
                int i13 = this$07.connected ? 0 : f7.top;
                if (!this$07.connected) {
                    i2 = f7.right;
                }
                // The bottom always clears the mask 8 bottom; when not connected it takes the
                // larger of that and the mask 135 bottom, e.g. 0 and 40 give 40.
                v.setPadding(i12, i13, i2, this$07.connected ? i11 : Math.max(f7.bottom, i11));
                return insets;
            case 12:
                ProfileView this$08 = (ProfileView) obj;
                Intrinsics.checkNotNullParameter("<unused var>", v);
                Insets f9 = insets.impl.getInsets(7);
                Intrinsics.checkNotNullExpressionValue("getInsets(...)", f9);
                // Pads the ProfileView itself rather than a child view, using all four insets of
                // mask 7.
                this$08.setPadding(f9.left, f9.top, f9.right, f9.bottom);
                return insets;
            default:
                return insets;
        }
    }

    /** Kind 13: the memory atlas page's web message listener; the message is handled on the view's thread. */
    public void onPostMessage(WebView view, WebMessageCompat message, Uri sourceOrigin, boolean isMainFrame, ReplyProxy replyProxy) {
        ((View) this.target).post(new ActionTask(this.target, view, message, 20));
    }

    /**
     * Delivers a result for kind 0 or for any other kind; obj must be an ActivityResult for kind 0
     * and a ParseResult otherwise.
     */
    public void handleResult(Object obj) {
        switch (this.kind) {
            case 0:
                MainActivity this$0 = (MainActivity) this.target;
                ActivityResult it = (ActivityResult) obj;
                int i = MainActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter("it", it);
                // -1 is Activity.RESULT_OK; any other result code, such as a cancel, leaves the
                // screen as it is.
                if (it.getResultCode() == -1) {
                    // Navigates with an empty JSON object as the route payload.
                    this$0.navigate(new EntryRoute(new JSONObject(), "VipPage"));
                    return;
                }
                return;
            default:
                TimetableImportActivity this$02 = (TimetableImportActivity) this.target;
                ParseResult pr = (ParseResult) obj;
                int i2 = TimetableImportActivity.DEFAULT_VALUE;
                String str = pr.text;
                // Null or blank parsed text leaves the current input untouched.
                if (str == null || StringSplitter.isBlank(str)) {
                    return;
                }
                TextView textView = this$02.codeInput;
                // If the code input has not been created the text is dropped; otherwise the
                // preview is reset so it matches the newly set text.
                if (textView != null) {
                    textView.setText(pr.text);
                    this$02.resetPreview();
                    return;
                }
                return;
        }
    }
}
