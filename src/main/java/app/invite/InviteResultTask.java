/*
 * Applies the outcome of an invite-code bind (kind 0) or a reward claim (other kinds) on the UI
 * thread, once the session is confirmed still active. Success and failure each queue a dialog
 * through showMessage, then update the view directly or through a refresh.
 */
package app.invite;

import app.core.Result;

import org.json.JSONObject;

public final class InviteResultTask implements Runnable {
    public final int kind;
    public final InviteSession session;
    public final Object result;

    public InviteResultTask(InviteSession session, Object obj, int i) {
        this.kind = i;
        this.session = session;
        this.result = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                InviteSession inviteSession = this.session;
                // When the session has closed or the user changed, the result is dropped and busy
                // is left as it was.
                if (inviteSession.isActive()) {
                    // Busy is cleared before any outcome is handled, so the render at the end
                    // shows the claim buttons as no longer busy on success and on failure.
                    inviteSession.busy = false;
                    Object obj = this.result;
                    // A null exception marks success, and only then is the result cast to the
                    // bound invite JSONObject.
                    Throwable a5 = Result.exceptionOrNull(obj);
                    if (a5 == null) {
                        JSONObject jSONObject = (JSONObject) obj;
                        inviteSession.boundInvite = jSONObject;
                        inviteSession.view.getCodeInput().setText("");
                        // The input is emptied first, then the view is rebound with the new invite
                        // and the records already held.
                        inviteSession.view.bindData(inviteSession.boundInvite, inviteSession.records);
                        inviteSession.showMessage("绑定成功", "创建第一条真实事项后，本次邀请将成为有效邀请。");
                    } else {
                        String message = a5.getMessage();
                        // When the exception carries no message, a fixed prompt asking the user to
                        // check the code is shown.
                        inviteSession.showMessage("绑定失败", message == null ? "请核对邀请码" : message);
                    }
                    inviteSession.render();
                    return;
                }
                return;
            default:
                InviteSession inviteSession2 = this.session;
                if (inviteSession2.isActive()) {
                    Object obj2 = this.result;
                    Throwable a6 = Result.exceptionOrNull(obj2);
                    if (a6 == null) {
                        inviteSession2.showMessage("领取成功", "会员有效期已增加 " + ((JSONObject) obj2).optInt("reward_days") + " 天");
                        // Flag 1 turns quiet mode off and keeps the callback, so PendingAction
                        // kind 0 goes with the refresh to clear pendingReward later.
                        InviteSession.refresh(inviteSession2, new PendingAction(inviteSession2, 0), 1);
                        return;
                    }
                    String message2 = a6.getMessage();
                    inviteSession2.showMessage("领取失败", message2 == null ? "请稍后重试" : message2);
                    // On failure pendingReward is cleared at once and rendered, with no refresh.
                    inviteSession2.pendingReward = null;
                    inviteSession2.render();
                    return;
                }
                return;
        }
    }
}
