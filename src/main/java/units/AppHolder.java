package units;

/** A text size (Compose's TextUnit) carried by a text style; its callers only hold and compare it. */
public final class AppHolder {
}
