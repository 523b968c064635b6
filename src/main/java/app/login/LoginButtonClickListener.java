/*
 * Handles taps for two buttons of the account-binding form, chosen by mode: 0 requests a
 * verification code for a phone number, and any other value submits the binding. Both paths read
 * and set flags on the shared BindAccountForm (verifyPending, busy, retryDeadline) so a repeated
 * tap cannot start a duplicate request, and both hand the network work to owner.worker.
 */
package app.login;

import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import app.main.DispatchTask;
import app.text.StringSplitter;
import adb.BackgroundTask;
import app.util.Intrinsics;

public final class LoginButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final BindAccountForm owner;

    public LoginButtonClickListener(BindAccountForm owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // A code request is ignored while one is in flight or before retryDeadline, which
                // is compared against elapsedRealtime so wall-clock changes do not shorten the
                // wait.
                if (!owner.finished && !owner.verifyPending && SystemClock.elapsedRealtime() >= owner.retryDeadline) {
                    String phone = StringSplitter.trim(owner.usernameInput.getText().toString()).toString();
                    // Accepts exactly eleven digits, a 1 followed by 3 to 9: "13812345678" passes,
                    // while "12812345678" fails on its second digit; surrounding spaces were
                    // already trimmed.
                    Pattern compile = Pattern.compile("1[3-9]\\d{9}");
                    Intrinsics.checkNotNullExpressionValue("compile(...)", compile);
                    Intrinsics.checkNotNullParameter("input", phone);
                    if (compile.matcher(phone).matches()) {
                        // The flag and button are set before dispatch, so a quick second tap is
                        // rejected by the guard above.
                        owner.verifyPending = true;
                        owner.codeButton.setEnabled(false);
                        owner.worker.execute(new BackgroundTask(owner, 12, phone));
                    } else {
                        owner.messageView.setText("请输入原账号的手机号");
                    }
                    break;
                }
                break;

            default:
                TextView messageView = owner.messageView;
                TextView bindButton = owner.bindButton;
                EditText passwordInput = owner.passwordInput;
                EditText usernameInput = owner.usernameInput;
                // Only the username is trimmed; the password field's text is sent exactly as
                // typed, and both must be non-empty.
                if (!owner.finished && !owner.busy) {
                    String username = StringSplitter.trim(usernameInput.getText().toString()).toString();
                    String payload = passwordInput.getText().toString();
                    if (username.length() != 0 && payload.length() != 0) {
                        String bindMode = owner.phoneMode ? "mobile" : "account";
                        // Every input is locked and busy is set before the task starts, so the
                        // form cannot change or resubmit while binding runs.
                        owner.busy = true;
                        bindButton.setEnabled(false);
                        bindButton.setText("正在验证并绑定…");
                        usernameInput.setEnabled(false);
                        passwordInput.setEnabled(false);
                        owner.codeButton.setEnabled(false);
                        messageView.setText("");
                        owner.worker.execute(new DispatchTask(owner, bindMode, username, payload, 6));
                    } else {
                        // The prompt's final word depends on phoneMode, naming the field the user
                        // still has to fill.
                        messageView.setText("请填写原账号和" + (owner.phoneMode ? "验证码" : "密码"));
                    }
                }
                break;
        }
    }
}
