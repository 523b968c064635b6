/*
 * Interrupts window id on the owning CarVideoManager with an error text, but only while
 * isSameStream still matches mode, id and startTime. An error from an earlier stream of that
 * window is therefore dropped.
 */
package app.bridera.tasks;

import java.io.Serializable;

public final class ErrorNotifier implements Runnable {
    public final int kind;
    public final CarVideoManager owner;
    public final int id;
    public final Serializable message;
    public final int mode;
    public final long startTime;

    public ErrorNotifier(CarVideoManager owner, int id, Serializable message, int mode, long startTime, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.id = id;
        this.message = message;
        this.mode = mode;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Kind 0 carries an Exception whose message is shown, or a fallback text when it
                // is null; any other kind carries the message String itself.
                Throwable th = (Exception) this.message;
                if (CarVideoManager.isSameStream(this.mode, this.id, this.startTime, this.owner)) {
                    String message = th.getMessage();
                    this.owner.interruptWindow(this.id, message == null ? "窗口建立失败" : message);
                }
                break;
            default:
                String str2 = (String) this.message;
                boolean sameStream = CarVideoManager.isSameStream(this.mode, this.id, this.startTime, this.owner);
                if (sameStream) {
                    this.owner.interruptWindow(this.id, str2);
                }
                break;
        }
    }
}
