/*
 * Finishes itself right after the base onCreate, so it never shows any content.
 */
package cn.elrotro.tie.presentation.settings;

import android.app.Activity;
import android.os.Bundle;

public class VersionsActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
