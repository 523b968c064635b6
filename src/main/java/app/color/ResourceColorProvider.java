package app.color;

/** A colour given by a colour resource id. */
public final class ResourceColorProvider {
    public final int resId;

    public ResourceColorProvider(int resId) {
        this.resId = resId;
    }
}
