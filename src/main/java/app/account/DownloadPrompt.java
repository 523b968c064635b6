/*
 * Holds the texts for a download dialog: title, message, cancel label, confirm label and target
 * url. It is a value object; equality and hashing use all five fields.
 */
package app.account;

import app.hash.CommonUtils;
import app.format.MessageFormatter;

public final class DownloadPrompt {

    public final String title;

    public final String message;

    public final String cancel;

    public final String confirm;

    public final String url;

    /**
     * title and message are each handed to P2.i_2.f with their field names first; cancel, confirm
     * and url are stored without that step.
     */
    public DownloadPrompt(String title, String message, String cancel, String confirm, String url) {
        P2.i_2.f("title", title);
        P2.i_2.f("message", message);
        this.title = title;
        this.message = message;
        this.cancel = cancel;
        this.confirm = confirm;
        this.url = url;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadPrompt)) {
            return false;
        }
        DownloadPrompt downloadPrompt = (DownloadPrompt) obj;
        return P2.i_2.b(this.title, downloadPrompt.title) && P2.i_2.b(this.message, downloadPrompt.message) && P2.i_2.b(this.cancel, downloadPrompt.cancel) && P2.i_2.b(this.confirm, downloadPrompt.confirm) && P2.i_2.b(this.url, downloadPrompt.url);
    }

    public final int hashCode() {
        // The fields are chained from title through confirm, each step weighted by 31, and the
        // url's hash is added last unweighted.
        return this.url.hashCode() + CommonUtils.mixStringHash(this.confirm, CommonUtils.mixStringHash(this.cancel, CommonUtils.mixStringHash(this.message, this.title.hashCode() * 31, 31), 31), 31);
    }

    public final String toString() {
        StringBuilder builder = CommonUtils.startToString("AndroidDownloadPrompt(title=", this.title, ", message=", this.message, ", cancel=");
        CommonUtils.appendFields(builder, this.cancel, ", confirm=", this.confirm, ", url=");
        // The url and the closing parenthesis are appended, and the finished text is returned.
        return MessageFormatter.appendAndFinish(builder, this.url, ")");
    }
}
