package contracts;

import androidx.activity.result.contract.ActivityResultContracts;

/** androidx.activity PickVisualMedia.VisualMediaType: the media the system picker offers. */
public class Aliases {
    public final ActivityResultContracts.PickVisualMedia.VisualMediaType type;

    public Aliases(ActivityResultContracts.PickVisualMedia.VisualMediaType type) {
        this.type = type;
    }
}
