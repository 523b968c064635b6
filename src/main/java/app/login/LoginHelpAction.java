/*
 * Zero-argument action bound to a LoginController, with the mode picking what it does. Modes 0 and
 * 1 show a fixed help message, mode 2 drops the pending QR value, mode 3 dismisses the
 * controller's dialog if one is open and then invokes formModel, and any other mode dismisses the
 * dialog with animation and switches the login view to account mode. Every mode returns
 * VoidValue.INSTANCE.
 */
package app.login;

import core.VoidValue;
import app.function.Clock;
import app.imagecrop.BottomSheetDialog;

public final class LoginHelpAction implements Clock {
   public final int mode;
   public final LoginController form;

   public LoginHelpAction(LoginController form, int mode) {
      this.mode = mode;
      this.form = form;
   }

   @Override
   public final Object invoke() {
      switch (this.mode) {
         case 0:
            this.form.showMessage("重置密码", "请联系客服协助核验并重置密码");
            return VoidValue.INSTANCE;
         case 1:
            this.form.showMessage("登录帮助", "忘记账号或密码，请联系客服协助核验。微信扫码时，请截图后在微信扫一扫中从相册选择二维码。");
            return VoidValue.INSTANCE;
         case 2:
            this.form.pendingQr = null;
            return VoidValue.INSTANCE;
         case 3: {
            LoginController controller = this.form;
            BottomSheetDialog dialog = controller.dialog;
            if (dialog != null) {
               dialog.dismiss();
            }

            controller.formModel.invoke();
            return VoidValue.INSTANCE;
         }
         default: {
            LoginController controller = this.form;
            BottomSheetDialog dialog = controller.dialog;
            if (dialog != null) {
               dialog.animateDismiss();
            }

            controller.loginView.switchMode("account");
            return VoidValue.INSTANCE;
         }
      }
   }
}
