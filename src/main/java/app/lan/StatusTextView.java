/*
 * Text view that switches its own visibility on every text change, using VISIBLE (0) or GONE (8).
 * While hidden, the status takes no layout space.
 */
package app.lan;

import android.content.Context;
import android.widget.TextView;

import app.collect.IndexUtils;

public final class StatusTextView extends TextView {
    @Override // android.widget.TextView
    public final void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(charSequence, start, lengthBefore, lengthAfter);
        // Hidden for empty text and for the routine status messages
        setVisibility(!(charSequence == null || charSequence.length() == 0) && !IndexUtils.asList(new String[]{"保持此页面打开即可接收文件", "已提交文件清单，等待对方接收", "已连接，请选择接收设备"}).contains(charSequence.toString()) ? 0 : 8);
    }

    public StatusTextView(Context context) {
        super(context);
    }
}
