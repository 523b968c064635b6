package requests;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import contracts.Aliases;

/** androidx.activity PickVisualMediaRequest: source is the media to offer (images and videos unless set). */
public final class PickerOptions {
    public Aliases source = new Aliases(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE);

    public PickVisualMediaRequest toRequest() {
        return new PickVisualMediaRequest.Builder().setMediaType(source.type).build();
    }
}
