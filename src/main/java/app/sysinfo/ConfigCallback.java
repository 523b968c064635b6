/*
 * Turns the outcome of an account-manager request into a result record and dispatches it with code
 * 305. When the future completes, run sets status 0 if getResult returned without throwing and 1
 * otherwise, and logs which case occurred. It then packs the key, scene id and status into a
 * ConfigResult and dispatches it with the shared context and session manager.
 */
package app.sysinfo;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;

import environment.AppEnvironment;
import app.picker.PickerUtils;

public final class ConfigCallback implements AccountManagerCallback {
    public final String configKey;
    public final int sceneId;

    public ConfigCallback(SessionManager sm, String key, int scene) {
        this.configKey = key;
        this.sceneId = scene;
    }

    @Override
    public final void run(AccountManagerFuture future) {
        int status = 1;
        try {
            Bundle result = (Bundle) future.getResult();
            status = 0;
            PickerUtils.logInfo("MobclickRT", "--->>> [ncc]: umc_cfg p s!");
        } catch (Throwable t) {
            PickerUtils.logInfo("MobclickRT", "--->>> [ncc]: umc_cfg p f!");
        }
        Context ctx = (Context) AppEnvironment.contextHolder.context;
        SessionManager manager = SessionManagerHolder.instance;
        ConfigResult configResult = new ConfigResult();
        configResult.key = this.configKey;
        configResult.configId = this.sceneId;
        configResult.status = status;
        ReportDispatcher.dispatch(ctx, 305, manager, configResult);
    }
}
