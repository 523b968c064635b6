/*
 * Runnable that finishes a background job. Mode 0 applies a login or registration outcome to a
 * LoginController; any other mode submits a feedback item through a FeedbackController and posts
 * the result to the UI thread. In mode 0 the register flag means registration, and otherwise it is
 * passed to submit as its flag.
 */
package app.login;

import app.account.AttachmentFailure;
import app.feedback.FeedbackItem;
import core.Outcome;
import errors.Failures;
import app.feedback.FeedbackController;
import app.main.ActionTask;
import app.text.StringSplitter;

public final class LoginResultTask implements Runnable {
   public final int mode;
   public final boolean register;
   public final Object target;
   public final Object result;

   public LoginResultTask(int mode, Object target, Object result, boolean register) {
      this.mode = mode;
      this.target = target;
      this.result = result;
      this.register = register;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0: {
            LoginController controller = (LoginController) this.target;
            // A closed controller is left untouched, so a result that arrives after close changes
            // no state.
            if (!controller.closed) {
               // The busy state is cleared before branching, so the form is usable again after
               // either success or failure.
               controller.sending = false;
               controller.loginView.setBusy(false);
               Throwable error = Outcome.errorOf(this.result);
               if (error == null) {
                  controller.onLoginSuccess();
                  controller.formModel.invoke();
               } else {
                  AttachmentFailure failure = error instanceof AttachmentFailure ? (AttachmentFailure) error : null;
                  // authPassed is true only for an AttachmentFailure marked recoverable; every
                  // other error, including one that is not an AttachmentFailure, takes the plain
                  // failure title.
                  boolean authPassed = failure != null && failure.recoverable;
                  boolean register = this.register;
                  String detail;
                  if (authPassed) {
                     detail = register ? "请稍后直接登录重试" : "登录已通过，但本机数据初始化失败，请重试";
                  } else {
                     detail = "请稍后重试";
                  }

                  String message = error.getMessage();
                  // A non-blank error message replaces the default detail. For example, a
                  // registration whose error is a recoverable AttachmentFailure with no message
                  // gets the account-created title, and its body is the fixed prefix followed by
                  // the retry-later detail.
                  if (message != null && !StringSplitter.isBlank(message)) {
                     detail = message;
                  }

                  controller.showMessage(authPassed
                        ? register ? "账号已创建" : "本机数据初始化失败"
                        : register ? "注册失败" : "登录失败",
                        register && authPassed ? "账号已经创建，但本机数据初始化失败：".concat(detail) : detail);
               }
            }
            return;
         }
         default: {
            FeedbackController controller = (FeedbackController) this.target;
            FeedbackItem item = (FeedbackItem) this.result;
            boolean flag = this.register;
            Object outcome;
            try {
               // An inactive controller becomes a failure outcome through the same catch as a
               // submit error, so ActionTask always receives an outcome.
               if (!controller.isActive()) {
                  throw new IllegalStateException("Check failed.");
               }
               outcome = controller.dataSource.submit(item.id, controller.userId, flag);
            } catch (Throwable e) {
               outcome = Failures.create(e);
            }
            controller.activity.runOnUiThread(new ActionTask(controller, outcome, item, 11));
            return;
         }
      }
   }
}
