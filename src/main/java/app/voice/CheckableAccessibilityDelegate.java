/*
 * Makes the host view present itself to accessibility services as a checkbox. The base class fills
 * the node first, and then its class name, checkable flag and the checked value fixed at
 * construction are set on top.
 */
package app.voice;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class CheckableAccessibilityDelegate extends View.AccessibilityDelegate {
    public final boolean checked;

    public CheckableAccessibilityDelegate(boolean checked) {
        this.checked = checked;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        P2.i_2.f("host", host);
        P2.i_2.f("info", info);
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName("android.widget.CheckBox");
        info.setCheckable(true);
        info.setChecked(this.checked);
    }
}
