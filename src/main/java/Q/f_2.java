package Q;

/** androidx.dynamicanimation SpringForce's settings (obfuscated name), read by {@link e_2} when it starts. */
public final class f_2 {
    /** Natural frequency: the square root of the stiffness. */
    public double a;
    /** Damping ratio. */
    public double b;
    /** Whether the derived values are up to date. */
    public boolean c;
    public final float finalPosition;

    public f_2(float finalPosition) {
        this.finalPosition = finalPosition;
    }
}
