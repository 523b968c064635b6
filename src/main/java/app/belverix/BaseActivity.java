/*
 * Activity base that exposes the activity-result registration with the callback first and the
 * contract second.
 */
package app.belverix;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

/** androidx.activity.ComponentActivity with registerForActivityResult under the callers' name and argument order. */
public class BaseActivity extends ComponentActivity {
    public final <I, O> ActivityResultLauncher<I> registerForResult(ActivityResultCallback<O> callback, ActivityResultContract<I, O> contract) {
        // Only the argument order is swapped; registration timing rules are those of
        // registerForActivityResult itself.
        return registerForActivityResult(contract, callback);
    }
}
