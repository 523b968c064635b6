package contracts;

import androidx.activity.result.contract.ActivityResultContracts;

/** PickVisualMedia.ImageOnly. */
public final class PhotoSource {
    public static final Aliases value = new Aliases(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE);
}
