/*
 * One shared picker contract, handed to the Aliases base, that lets the user choose images only.
 */
package app.mediatype;

import androidx.activity.result.contract.ActivityResultContracts;

import contracts.Aliases;

/** PickVisualMedia.ImageOnly. */
public final class PickerSource extends Aliases {
    public static final PickerSource INSTANCE = new PickerSource();

    private PickerSource() {
        super(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE);
    }
}
