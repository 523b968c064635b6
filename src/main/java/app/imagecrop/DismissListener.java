/*
 * Runs one of five cleanup steps on dialog dismissal, chosen by action. It closes the crop or
 * preview image, runs the bottom sheet's dismiss callback if one is set, or stops video playback.
 * For any other value it clears the invite session's dialog and shows the next message. owner must
 * be of the type its action casts to.
 */
package app.imagecrop;

import android.content.DialogInterface;

import app.invite.InviteSession;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int action;
    public final Object owner;

    public DismissListener(final int action, final Object owner) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        switch (action) {
            case 0 -> ((CropDialog) owner).cropView.imageView.close();
            case 1 -> ((PreviewDialog) owner).image.close();
            case 2 -> { final O2.a_2 callback = ((BottomSheetDialog) owner).onDismiss;
                if (callback != null) {
                    callback.c();
                } }
            case 3 -> ((VideoDialog) owner).videoView.stopPlayback();
            default -> { final InviteSession session = (InviteSession) owner;
                session.dialog = null;
                session.showNextMessage(); }
        }
    }
}
