package i2;

/** The analytics SDK's app key, kept once the SDK starts (null before): it names and masks the attribution request. */
public final class d_2 {
    public static String c;
}
