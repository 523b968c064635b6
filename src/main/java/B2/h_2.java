package B2;

/** Kotlin's Triple under a short name, as the feedback status texts use it. */
public final class h_2 {
    public final String first;
    public final String second;
    public final String third;

    public h_2(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
