/*
 * Applies the outcome of a redeem request (kind 0) or a subscription cancellation (other kinds) to
 * the membership page, as a Runnable. The error is read from result with B2.f_2.a, and a null
 * error means result is the JSONObject response. Both paths drop the result when the presenter is
 * closed or the account has changed. They then clear their in-progress flag before showing a
 * dialog or reloading.
 */
package app.membership;

import org.json.JSONObject;

public final class ResultUiTask implements Runnable {
    public final int kind;
    public final Object result;
    public final MembershipPresenter presenter;

    public ResultUiTask(MembershipPresenter membershipPresenter, Object result, int kind) {
        this.kind = kind;
        this.presenter = membershipPresenter;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String title;
        String message;
        switch (this.kind) {
            case 0: {
                MembershipPresenter membershipPresenter = this.presenter;
                if (!membershipPresenter.isActive()) {
                    return;
                }
                // redeeming is cleared before the dialog and the renderState call, so the render
                // shows redeem as no longer in progress.
                membershipPresenter.state.redeeming = false;
                Object obj = this.result;
                Throwable error = B2.f_2.a(obj);
                if (error == null) {
                    JSONObject response = (JSONObject) obj;
                    // On success the code input is emptied and the reward days are reported. For
                    // example, reward_days 30 puts 30 in the message, and a missing key puts 0.
                    membershipPresenter.view.getCodeInput().setText("");
                    String rewardMessage = "会员有效期已增加 " + response.optInt("reward_days") + " 天";
                    title = "激活成功";
                    message = rewardMessage;
                } else {
                    String errorMessage = MembershipPresenter.errorMessage(error, "请核对激活码");
                    title = "激活失败";
                    message = errorMessage;
                }
                membershipPresenter.showDialog(title, message);
                membershipPresenter.renderState();
                return;
            }
            default: {
                MembershipPresenter membershipPresenter = this.presenter;
                if (!membershipPresenter.isActive()) {
                    return;
                }
                // On success the whole page reloads, which sets loading and renders by itself. On
                // failure a dialog is shown and the page re-rendered with cancelling cleared.
                membershipPresenter.state.cancelling = false;
                Object obj = this.result;
                Throwable error = B2.f_2.a(obj);
                if (error == null) {
                    JSONObject response = (JSONObject) obj;
                    membershipPresenter.load();
                    return;
                } else {
                    membershipPresenter.showDialog("取消失败", MembershipPresenter.errorMessage(error, "请稍后重试"));
                    membershipPresenter.renderState();
                    return;
                }
            }
        }
    }
}
