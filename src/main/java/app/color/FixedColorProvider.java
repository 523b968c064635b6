package app.color;

/** A colour given by its packed value; two with the same value are equal. */
public final class FixedColorProvider implements ColorProvider {
    public final long color;

    public FixedColorProvider(long color) {
        this.color = color;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof FixedColorProvider && ((FixedColorProvider) obj).color == this.color;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.color);
    }
}
