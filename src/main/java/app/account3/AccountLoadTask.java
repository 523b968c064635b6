/*
 * Runs one of three jobs for a UserCenterView, chosen by the mode value given at construction.
 * Mode 0 asks the owner's launcher for a styler. Mode 2 fetches the auth profile and saves a
 * normalized copy without its token. Both catch any Throwable, wrap it, and post the outcome to
 * the UI thread as a ResultUpdateTask (mode 1 or mode 3). Mode 1 only refreshes the header, and
 * only while the view is still open.
 */
package app.account3;

import app.account.ProfileNormalizer;

import app.api.ApiClient;


import app.picker.PickerUtils;

import java.util.Set;

import org.json.JSONObject;

public final class AccountLoadTask implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ UserCenterView owner;

    public AccountLoadTask(UserCenterView owner, int mode) {
        this.$r8$classId = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        Object wrapped;
        int mode = this.$r8$classId;
        UserCenterView ownerView = this.owner;
        switch (mode) {
            case 0:
                try {
                    wrapped = ownerView.launcher.getStyler();
                } catch (Throwable t) {
                    wrapped = PickerUtils.wrapFailure(t);
                }
                // The result goes back through runOnUiThread so view updates stay on the UI
                // thread; ResultUpdateTask mode 1 casts a successful body to DownloadPrompt.
                ownerView.activity.runOnUiThread(new ResultUpdateTask(ownerView, wrapped, 1));
                break;
            case 1:
                if (!ownerView.closed) {
                    ownerView.refreshHeader();
                }
                break;
            default:
                try {
                    ApiClient apiClient = ownerView.imageLoader;
                    String userName = ownerView.userName;
                    apiClient.ensureSession(userName);
                    JSONObject p = ApiClient.parseResponse(ApiClient.request(apiClient.baseUrl, "/api/v2/auth/profile", "GET", null, userName));
                    wrapped = p;
                    Set keys = ProfileNormalizer.profileKeys;
                    // The response is copied through its string form so that removing "token"
                    // changes only the saved copy, while wrapped still holds the full response for
                    // the UI.
                    JSONObject profile = new JSONObject(p.toString());
                    profile.remove("token");
                    apiClient.saveProfile(ProfileNormalizer.normalizeProfile(profile), userName);
                } catch (Throwable t2) {
                    wrapped = PickerUtils.wrapFailure(t2);
                }
                ownerView.activity.runOnUiThread(new ResultUpdateTask(ownerView, wrapped, 3));
                break;
        }
    }
}
