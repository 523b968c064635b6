/*
 * Handles two fixed navigation taps for a layout. Variant 0 opens a documentation web page through
 * an ACTION_VIEW intent, and any other value launches LaboratoryActivity. Only the web case
 * catches a missing handler, showing a toast instead of crashing.
 */
package app.customization;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.elrotro.tie.presentation.settings.LaboratoryActivity;

public final class LinkClickListener implements View.OnClickListener {
    public final int variant;
    public final LinearLayout view;

    public LinkClickListener(LinearLayout linearLayout, int variant) {
        this.variant = variant;
        this.view = linearLayout;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                LinearLayout view2 = this.view;
                try {
                    // The activity is started from the stored layout's context, not from the
                    // clicked view passed in.
                    view2.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://docs.example/connect-ai.html")));
                } catch (ActivityNotFoundException e) {
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(view2.getContext(), "未找到浏览器，请安装浏览器后重试", 1).show();
                }
                return;
            default:
                LinearLayout view3 = this.view;
                view3.getContext().startActivity(new Intent(view3.getContext(), LaboratoryActivity.class));
                return;
        }
    }
}
