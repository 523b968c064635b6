/*
 * Click listener for the WeChat QR panel. Kind 0 runs the optional onExtra callback, kind 1 runs
 * onSupportClick, and any other kind requests a new QR code with the panel's imageReady value.
 */
package app.login;

import android.view.View;

import app.function.Clock;

public final class WechatClickListener implements View.OnClickListener {
    public final int kind;
    public final WechatQrLoginPanel panel;

    public WechatClickListener(WechatQrLoginPanel wechatQrLoginPanel, int i) {
        this.kind = i;
        this.panel = wechatQrLoginPanel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Clock clock = this.panel.onExtra;
                // onExtra may be null, in which case the click does nothing.
                if (clock != null) {
                    clock.invoke();
                    return;
                }
                return;
            case 1:
                this.panel.onSupportClick.invoke();
                return;
            default:
                WechatQrLoginPanel wechatQrLoginPanel = this.panel;
                wechatQrLoginPanel.requestQrCode(wechatQrLoginPanel.imageReady);
                return;
        }
    }
}
