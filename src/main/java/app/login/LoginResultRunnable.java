/*
 * Applies the outcome of a background request to the binding form; mode 0 handles a
 * verification-code send, and any other mode handles the bind itself. result holds either the
 * response JSONObject or a failure, told apart by app.core.Result.exceptionOrNull. Each branch
 * first checks owner.finished, so a result that arrives after the form is closed changes nothing,
 * and then clears the in-flight flag that the click handler set.
 */
package app.login;

import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import app.api.HttpException;

public final class LoginResultRunnable implements Runnable {
    public final int mode;
    public final BindAccountForm owner;
    public final Object result;

    public LoginResultRunnable(BindAccountForm owner, Object result, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (!owner.finished) {
                    owner.verifyPending = false;
                    Object result = this.result;
                    Throwable error = app.core.Result.exceptionOrNull(result);
                    if (error == null) {
                        JSONObject sent = (JSONObject) result;
                        long now = SystemClock.elapsedRealtime();
                        // The server's ttl, 60 when absent, is clamped to 1..600 seconds: ttl 900
                        // puts the deadline 600,000 ms ahead, and ttl 0 puts it only 1,000 ms
                        // ahead.
                        owner.retryDeadline = now + (kotlin.ranges.RangesKt.coerceIn(sent.optInt("ttl", 60), 1, 600) * 1000L);
                        owner.messageView.setText("验证码已发送");
                        owner.updateCountdown();
                    } else {
                        String reason = error.getMessage();
                        owner.messageView.setText(reason == null ? "发送失败，请重试" : reason);
                        // Only failure re-enables the code button here; on success this branch
                        // leaves it disabled.
                        owner.codeButton.setEnabled(true);
                    }
                    break;
                }
                break;

            default:
                if (!owner.finished) {
                    owner.busy = false;
                    EditText passwordInput = owner.passwordInput;
                    // Inputs are unlocked before the outcome is inspected, so both success and
                    // failure leave the form editable again.
                    owner.bindButton.setEnabled(true);
                    owner.bindButton.setText("验证并绑定原账号");
                    owner.usernameInput.setEnabled(true);
                    passwordInput.setEnabled(true);
                    owner.updateCountdown();
                    Object result = this.result;
                    Throwable error = app.core.Result.exceptionOrNull(result);
                    if (error == null) {
                        JSONObject response = (JSONObject) result;
                        passwordInput.setText("");
                        owner.router.invoke();
                    } else {
                        Throwable cause = error;
                        // Only one level of cause is unwrapped, so an HttpException nested deeper
                        // is not recognised.
                        Throwable cause2 = cause.getCause();
                        if (cause2 != null) {
                            cause = cause2;
                        }
                        // A missing or server-side status leaves the binding outcome unknown
                        boolean uncertain = cause instanceof HttpException
                                && (((HttpException) cause).statusCode == 0 || ((HttpException) cause).statusCode >= 500);
                        // Status 0 or any 5xx, such as 502, asks the user to retry; a 401 instead
                        // shows the outer error's own message, or a fallback when it has none.
                        owner.messageView.setText(uncertain
                                ? "结果尚未确认，请点“验证并绑定原账号”重试。"
                                : error.getMessage() != null ? error.getMessage() : "绑定失败，请联系客服");
                    }
                    break;
                }
                break;
        }
    }
}
