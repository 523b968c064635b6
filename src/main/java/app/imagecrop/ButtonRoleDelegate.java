/*
 * Makes accessibility services report the host view as a button. The default node info is filled
 * by super first and the class name is replaced afterwards, because calling super later would
 * reset it to the view's own class.
 */
package app.imagecrop;

import P2.i_2;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class ButtonRoleDelegate extends View.AccessibilityDelegate {
    public final int role;

    public ButtonRoleDelegate(int i) {
        this.role = i;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
        // Both role values take the same steps, so the role never changes the reported info.
        switch (this.role) {
            case 0:
                i_2.f("host", view);
                i_2.f("info", accessibilityNodeInfo);
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setClassName("android.widget.Button");
                break;
            default:
                i_2.f("host", view);
                i_2.f("info", accessibilityNodeInfo);
                super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
                accessibilityNodeInfo.setClassName("android.widget.Button");
                break;
        }
    }
}
