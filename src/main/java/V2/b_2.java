package V2;

/** Kotlin's KClass under a short name. */
public interface b_2 {
}
