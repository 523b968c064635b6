package app.main;

import app.function.Clock;

/** Supplies the value it was made with (kind 0): the token the consent gate's legal pages get. */
public final class OpenLinkAction implements Clock {
    public final int kind;
    public final Object value;

    public OpenLinkAction(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object invoke() {
        return value;
    }
}
