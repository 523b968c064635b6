/*
 * Binder whose only content is a public reference to a CarConnectionService, reachable by whoever
 * holds the binder.
 */
package app.bridera.tasks;

import android.os.Binder;

import cn.elrotro.tie.bridera.session.CarConnectionService;

public final class ServiceBinder extends Binder {
    public final CarConnectionService service;

    public ServiceBinder(CarConnectionService service) {
        this.service = service;
    }
}
