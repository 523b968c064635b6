package app.datastore;

import android.content.Context;

import app.checkin.CheckinCodec;
import app.datastore.core.FileProducer;
import app.internal.CompatHelper;
import app.picker.PickerUtils;

import java.io.File;

public final class DefaultStoreFactory implements DataStoreFactory {

    /**
     * The class has no fields, so the single INSTANCE can be shared by every caller.
     */
    public static final DefaultStoreFactory INSTANCE = new DefaultStoreFactory();

    @Override
    public File fileFor(Context context, String name) {
        return CompatHelper.preferencesFile(context, name);
    }

    @Override
    public Object createStore(Context context, String name) {
        FileProducer produce = new FileProducer(context, name, 1);
        g3.c_2 dispatcher = Z2.I_2.b;
        Z2.q0_2 job = Z2.A_2.c();
        // Each call builds a fresh job and scope, so no two stores created here share one.
        e3.d_2 scope = Z2.A_2.a(CompatHelper.plusContext(dispatcher, job));
        M.u_2 storage = new M.u_2(produce, 1);
        CheckinCodec serializer = new CheckinCodec(2);
        M.c_2 placeholder = new M.c_2(C2.w_2.a, null, 0);
        // The store is wrapped before it is returned, which is why createStore is typed as Object.
        M.G_2 delegate = new M.G_2(storage, P.g_2.a, PickerUtils.toSingletonList(placeholder), serializer, scope);
        return new P.c_2(delegate);
    }
}
