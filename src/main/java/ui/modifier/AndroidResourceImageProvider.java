/*
 * Image provider that holds only an Android resource id and prints it in toString.
 */
package ui.modifier;

public final class AndroidResourceImageProvider implements ImageProvider {

    public final int resId;

    public AndroidResourceImageProvider(int i) {
        this.resId = i;
    }

    @Override
    public final String toString() {
        return "AndroidResourceImageProvider(resId=" + this.resId + ')';
    }
}
