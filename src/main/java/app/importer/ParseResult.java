package app.importer;

/** A scanned code's text (null when the scan was cancelled). */
public final class ParseResult {
    public final String text;

    public ParseResult(String text) {
        this.text = text;
    }
}
