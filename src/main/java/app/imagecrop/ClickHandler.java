/*
 * Serves two unrelated click targets, chosen by mode. Mode 0 stores the tapped index into a shared
 * DateHolder once and closes the owner's action sheet; any other mode sets the selected index on
 * an account editor's draft and refreshes its list.
 */
package app.imagecrop;

import android.view.View;

import java.util.ArrayList;

import app.account3.AccountEditView;
import app.util.DateHolder;

/**
 * Click listener that either records a one-time choice and dismisses the action sheet,
 * or selects an entry in an account editor.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final Object holder;
    public final int index;
    public final Object data;

    public ClickHandler(Object holder, int index, Object data, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.index = index;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                DateHolder holder = (DateHolder) this.holder;
                MediaPickerView owner = (MediaPickerView) this.data;

                // Only the first tap counts: once value is set, later taps sharing the same holder
                // do nothing, even while the sheet is still animating closed.
                if (holder.value == null) {
                    holder.value = this.index;
                    BottomSheetDialog sheet = owner.actionSheet;

                    if (sheet != null) {
                        sheet.animateDismiss();
                    }
                }
                break;

            default:

                AccountEditView view_ = (AccountEditView) this.holder;
                ArrayList list = (ArrayList) this.data;

                view_.draft.selectedIndex = this.index;
                AccountEditView.refreshSelection(list, view_);
        }
    }
}
