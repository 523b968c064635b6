/*
 * Adapts System.currentTimeMillis to the Clock interface as a function reference, so invoke
 * returns the current epoch milliseconds boxed as a Long.
 */
package app.account;

import app.function.Clock;
import util.FunctionReference;

public final class ClockFunction extends FunctionReference implements Clock {
    public static final ClockFunction INSTANCE = new ClockFunction(0, System.class, "currentTimeMillis", "currentTimeMillis()J", 0);

    public ClockFunction(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
