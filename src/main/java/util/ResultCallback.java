package util;

/** Receives a result as two strings. */
public interface ResultCallback {
    void onResult(String first, String second);
}
