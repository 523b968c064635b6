/*
 * Reports an outcome to a MirrorSession on its handler, but only while the session's generation
 * still equals the stored id, so a report from an older session is dropped. Kind 1 sends a
 * one-byte command; kinds 0, 2 and 3 and every other kind each set their own error message.
 */
package app.overlay;

public final class ErrorReporter implements Runnable {
    public final int kind;
    public final MirrorSession session;
    public final long sessionId;

    public ErrorReporter(MirrorSession session, long sessionId, int kind) {
        this.kind = kind;
        this.session = session;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                if (session.generation == sessionId) {
                    session.setError("手机控制连接中断，请重试镜像");
                }
                break;
            case 1:
                if (session.generation == sessionId) {
                    // Kind 1 is the only case that reports no error: it sends a single command
                    // byte to the phone.
                    session.sendCommand(new byte[]{0x11});
                }
                break;
            case 2:
                if (session.generation == sessionId) {
                    session.setError("按键操作未完成，请重试镜像");
                }
                break;
            case 3:
                if (session.generation == sessionId) {
                    session.setError("手机操作未完成，请重试镜像");
                }
                break;
            // Every kind above 3 lands here with the message for a mirror that could not start.
            default:
                if (session.generation == sessionId) {
                    session.setError("无法启动手机镜像，请确认手机调试授权后重试");
                }
                break;
        }
    }
}
