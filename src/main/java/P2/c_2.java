package P2;

/** Kotlin's ClassReference under a short name: the KClass of a Java class. */
public final class c_2 implements V2.b_2, d_2 {
    private final Class jClass;

    public c_2(Class jClass) {
        this.jClass = jClass;
    }

    @Override
    public Class a() {
        return jClass;
    }
}
