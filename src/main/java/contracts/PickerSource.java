package contracts;

import androidx.activity.result.contract.ActivityResultContracts;

/** PickVisualMedia.VideoOnly. */
public final class PickerSource {
    public static final Aliases value = new Aliases(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE);
}
