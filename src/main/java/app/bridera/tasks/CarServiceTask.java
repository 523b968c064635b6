package app.bridera.tasks;

import app.function.Clock;
import cn.elrotro.tie.bridera.session.CarConnectionService;
import kotlin.Unit;

/**
 * The service's callback: kind 0 when the phone link ended or failed (CarVideoManager's listener),
 * kind 1 when the floating Lite window closed itself (OverlayController's dismiss callback).
 */
public final class CarServiceTask implements Clock {
    public final CarConnectionService service;
    public final int kind;

    public CarServiceTask(CarConnectionService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    public final Object onDisconnected() {
        return c();
    }

    @Override
    public final Object c() {
        if (kind == 0) {
            service.onLinkEnded();
        } else {
            service.overlayShown = false;
        }
        return Unit.INSTANCE;
    }
}
