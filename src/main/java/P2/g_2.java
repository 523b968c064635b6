package P2;

/**
 * Kotlin's FunctionReferenceImpl under a short name (an app.util.Callback too): the base of the
 * app's function references. b is the bound receiver, null for an unbound reference.
 */
public class g_2 extends app.util.Callback {
    public final Object b;

    public g_2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
        this.b = null;
    }

    public g_2(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused) {
        super(arity, receiver, owner, name, signature, flags, unused);
        this.b = receiver;
    }
}
