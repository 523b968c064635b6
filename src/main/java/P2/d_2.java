package P2;

/** Kotlin's ClassBasedDeclarationContainer under a short name: a() is the Java class. */
public interface d_2 {
    Class a();
}
