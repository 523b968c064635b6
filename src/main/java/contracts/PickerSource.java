package contracts;

import androidx.activity.result.contract.ActivityResultContracts;

/** PickVisualMedia.ImageOnly: the photo pickers (home and widget backgrounds) pass true for it. */
public final class PickerSource {
    public static final Aliases value = new Aliases(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE);
}
