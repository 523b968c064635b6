/*
 * Abstract Binder base implementing AppHolder, with a RESULT_OK constant of 0.
 */
package app.sysinfo;

import android.os.Binder;

public abstract class IdsSupplierStub extends Binder implements AppHolder {
    public static final int RESULT_OK;

    static {
        RESULT_OK = 0;
    }

    public IdsSupplierStub() {
    }
}
