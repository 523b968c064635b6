package app.contract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import requests.PickerOptions;

/**
 * androidx.activity result contracts by kind: 0 opens a document (input: its MIME types), 1 picks one
 * image or video with the system picker (input: {@link PickerOptions}). The result is the chosen Uri.
 */
public final class IntentBuilder extends ActivityResultContract<Object, Uri> {
    public final int kind;

    public IntentBuilder(int kind) {
        this.kind = kind;
    }

    @Override
    public Intent createIntent(Context context, Object input) {
        if (kind == 0) return new ActivityResultContracts.OpenDocument().createIntent(context, (String[]) input);
        return new ActivityResultContracts.PickVisualMedia().createIntent(context, ((PickerOptions) input).toRequest());
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        if (kind == 0) return new ActivityResultContracts.OpenDocument().parseResult(resultCode, intent);
        return new ActivityResultContracts.PickVisualMedia().parseResult(resultCode, intent);
    }

    public Intent build(Context context, PickerOptions options) {
        return createIntent(context, options);
    }
}
