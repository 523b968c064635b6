/*
 * Handles the crop dialog's buttons. Action 0 turns the image a quarter turn and resets the crop,
 * and any other action closes the dialog. Both do nothing while the owner is processing.
 */
package app.imagecrop;

import android.view.View;

import app.timetable.ImageFitter;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final CropDialog owner;

    public ButtonClickListener(final CropDialog owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        switch (action) {
            case 0 -> {
                if (owner.processing) {
                    return;
                }
                final ImageFitter frameSize = owner.frameSize;
                // Rotation steps through 0, 90, 180, 270 and back to 0. The fit mode and crop are
                // reset because the old crop no longer matches the turned image.
                frameSize.rotation = (frameSize.rotation + 90) % 360;
                frameSize.fitMode = "original";
                frameSize.cropMode = ImageFitter.DEFAULT;
                owner.cropView.updateImageLayout();
                owner.refreshRatioSelection();
            }
            default -> {
                if (owner.processing) {
                    return;
                }
                owner.dismiss();
            }
        }
    }
}
