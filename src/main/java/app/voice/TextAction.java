/*
 * Binds a fixed string to one panel handler by kind. Kind 0 sends it to sheetFormat, kind 1 sends
 * it to clock as the value for key "type", and any other kind sends it to dayFormat. The same
 * shared value is always returned.
 */
package app.voice;

public final class TextAction implements O2.a_2 {
    public final int kind;
    public final VoiceInputPanel panel;
    public final String text;

    public TextAction(VoiceInputPanel panel, String text, int kind) {
        this.kind = kind;
        this.panel = panel;
        this.text = text;
    }

    @Override
    public final Object c() {
        switch (this.kind) {
            case 0:
                String text = this.text;
                this.panel.sheetFormat.invoke(text);
                break;
            case 1:
                this.panel.clock.invoke("type", this.text);
                break;
            default:
                String text2 = this.text;
                this.panel.dayFormat.invoke(text2);
                break;
        }
        return B2.j_2.a;
    }
}
