package contracts;

import androidx.activity.result.contract.ActivityResultContracts;

/** PickVisualMedia.ImageAndVideo: the album of the attachment panel (which also takes videos). */
public final class PhotoSource {
    public static final Aliases value = new Aliases(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE);
}
