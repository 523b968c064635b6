/*
 * Handles clicks on the membership screen. Kinds 0–2 pass the negation of state.agreed to the
 * view's agreementCallback. Any other kind opens a full-screen dialog that shows the membership
 * document in an AgreementWebView, with an AtlasHeader laid over it. The dialog is built only
 * while the view is not closed and has no dialog. The web view is stored in view.session before
 * the dialog exists, and the dialog is stored in view.dialog last. DismissAction kinds 0 and 1
 * later close it through that field.
 */
package app.membership;

import app.agreement.AgreementWebView;
import app.customization.InsetsListener;
import app.discovery.DismissListener;
import app.dispatch.Binder2;
import app.dispatch.ViewPatcher;
import app.imagecrop.ViewFactory;
import app.account.ItemJsonMapper;
import app.remote.frame.TaskDispatcher;
import app.webview.AtlasHeader;
import app.widget.util.WidgetUtilsKt;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import cn.elrotro.tie.MainActivity;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final MembershipView view;

    public ClickHandler(MembershipView membershipView, int kind) {
        this.kind = kind;
        this.view = membershipView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        MembershipView membershipView = this.view;
        switch (kind) {
            case 0:
            case 1:
            case 2:
                // The callback receives the requested new value, not the current one: with agreed
                // false it gets true. Whether state.agreed itself changes is left to the callback.
                membershipView.agreementCallback.invoke(Boolean.valueOf(!membershipView.state.agreed));
                break;
            default:
                ViewFactory viewFactory = membershipView.styler;
                MainActivity mainActivity = membershipView.activity;
                // Guards against a second dialog, so another click while view.dialog is still set
                // does nothing.
                if (!membershipView.closed && membershipView.dialog == null) {
                    FrameLayout frameLayout = new FrameLayout(mainActivity);
                    frameLayout.setBackgroundColor(-1);
                    // The web view gets DismissAction kind 0 and the header gets kind 1. Kind 0
                    // also reports agreement true before dismissing, while kind 1 only dismisses.
                    AgreementWebView agreementWebView = new AgreementWebView(membershipView.activity, membershipView.themeBridge, ItemJsonMapper.membershipDocument.url, new TaskDispatcher(12), membershipView.loader, membershipView.listener, new DismissAction(membershipView, 0));
                    frameLayout.addView(agreementWebView, new FrameLayout.LayoutParams(-1, -1));
                    membershipView.session = agreementWebView;
                    frameLayout.addView(new AtlasHeader(mainActivity, membershipView.themeBridge, new DismissAction(membershipView, 1)), new FrameLayout.LayoutParams(viewFactory.dpToPx(60), viewFactory.dpToPx(60), 8388659));
                    AgreementWebView shownWebView = membershipView.session;
                    Dialog agreementDialog = new Dialog(mainActivity, android.R.style.Theme_Material_Light_NoActionBar);
                    agreementDialog.setContentView(frameLayout);
                    // The dismiss listener is given the web view, the view and this dialog, so the
                    // code that runs on dismissal can reach all three.
                    agreementDialog.setOnDismissListener(new DismissListener(shownWebView, membershipView, agreementDialog, 1));
                    agreementDialog.show();
                    // Window setup runs after show(). When getWindow returns null, the dialog is
                    // still shown and recorded, only without the inset and layout handling.
                    Window window = agreementDialog.getWindow();
                    if (window != null) {
                        WidgetUtilsKt.applySystemBarsInset(window);
                        window.setLayout(-1, -1);
                        Binder2.setInsetsListener(frameLayout, new InsetsListener(2));
                        ViewPatcher.requestInsets(frameLayout);
                    }
                    // The dialog is recorded even when the window was null, so the open-dialog
                    // guard above holds on both paths.
                    membershipView.dialog = agreementDialog;
                }
                break;
        }
    }
}
