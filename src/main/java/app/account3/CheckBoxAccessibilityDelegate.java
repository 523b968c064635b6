package app.account3;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Makes the host view report itself to accessibility services as a checkable checkbox.
 */
public final class CheckBoxAccessibilityDelegate extends View.AccessibilityDelegate {
    public final AccountEditView draft;

    public CheckBoxAccessibilityDelegate(AccountEditView accountEditView) {
        super();
        this.draft = accountEditView;
    }

    @Override // android.view.View.AccessibilityDelegate
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo accessibilityNodeInfo) {
        P2.i_2.f("host", view);
        P2.i_2.f("info", accessibilityNodeInfo);
        super.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
        accessibilityNodeInfo.setClassName("android.widget.CheckBox");
        accessibilityNodeInfo.setCheckable(true);
        // The checked state mirrors the draft's acknowledgement flag. It is read fresh each time node info
        // is built.
        accessibilityNodeInfo.setChecked(this.draft.getDraft().selected);
    }
}
