/*
 * Full-screen dialog that plays a video from a url in a VideoView with standard media controls.
 * Playback starts once the media is prepared. Completion goes to a CompletionListener given this
 * dialog, an error dismisses the dialog and reports through the failure callback, and dismissal is
 * handed to a DismissListener.
 */
package app.imagecrop;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import app.picker2.CompletionListener;

public final class VideoDialog extends Dialog {
    public final VideoView videoView;

    public VideoDialog(Activity activity, String videoUrl, FailureCallback failureCallback) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        VideoView videoView = new VideoView(activity);
        // 0 is fully transparent, so the video surface stays visible.
        videoView.setBackgroundColor(0);
        MediaController mediaController = new MediaController(activity);
        // Anchoring the controller to the video view places its controls over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnPreparedListener(new VideoPreparedListener(videoView));
        videoView.setOnCompletionListener(new CompletionListener(1, this));
        videoView.setOnErrorListener(new VideoErrorListener(this, failureCallback));
        this.videoView = videoView;
        setContentView(videoView, new ViewGroup.LayoutParams(-1, -1));
        setOnDismissListener(new DismissListener(3, this));
    }
}
