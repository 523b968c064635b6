/*
 * Builds the system picker intent for choosing several items. The limit goes to
 * PickMultipleVisualMedia and the offered media come from PickerOptions.toRequest.
 */
package contracts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContracts;

import requests.PickerOptions;

/** androidx.activity PickMultipleVisualMedia: the system picker intent for up to maxItems items. */
public final class MultiSelectPicker {
    public final int maxItems;

    public MultiSelectPicker(int maxItems) {
        this.maxItems = maxItems;
    }

    public Intent build(Context context, PickerOptions options) {
        return new ActivityResultContracts.PickMultipleVisualMedia(maxItems).createIntent(context, options.toRequest());
    }
}
