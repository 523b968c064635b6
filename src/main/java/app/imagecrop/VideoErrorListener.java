/*
 * On a playback error, closes the video dialog and passes an IOException with a fixed message to
 * the failure callback. Returning true marks the error as handled, so MediaPlayer does not also
 * fire its completion listener.
 */
package app.imagecrop;

import android.media.MediaPlayer;

import java.io.IOException;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final FailureCallback callback;
    public final VideoDialog dialog;

    public VideoErrorListener(VideoDialog dialog, FailureCallback failureCallback) {
        this.dialog = dialog;
        this.callback = failureCallback;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.dialog.dismiss();
        this.callback.handle(new IOException("\u6587\u4ef6\u53ef\u80fd\u5df2\u635f\u574f"));
        return true;
    }
}
