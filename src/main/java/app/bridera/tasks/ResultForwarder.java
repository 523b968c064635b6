/*
 * Callback that requires a non-null String argument and ignores its content. It posts a mode-0
 * SoundStateTask for the stored id and request to the owner's main handler, then returns the unit
 * value.
 */
package app.bridera.tasks;

import app.core.UnitValue;
import app.function.Callback;
import app.util.Checks;
import app.util.DateHolder;

public final class ResultForwarder implements Callback {
    public final CarVideoManager owner;
    public final int id;
    public final DateHolder request;

    public ResultForwarder(CarVideoManager carvideomanager, int i, DateHolder dateholder) {
        this.owner = carvideomanager;
        this.id = i;
        this.request = dateholder;
    }

    @Override
    public final Object invoke(Object obj) {
        Checks.requireParam("it", (String) obj);
        CarVideoManager decoder = this.owner;
        decoder.mainHandler.post(new SoundStateTask(this.id, decoder, this.request, 0));
        return UnitValue.INSTANCE;
    }
}
