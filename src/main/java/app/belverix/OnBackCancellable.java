package app.belverix;

/** androidx.activity.Cancellable: undoes a back-callback registration. */
public interface OnBackCancellable {
    void cancel();
}
