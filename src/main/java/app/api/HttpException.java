package app.api;

/**
 * A backend call that failed: statusCode is the HTTP status (0 when no answer arrived), body the
 * data the server sent with the error, if any.
 */
public class HttpException extends RuntimeException {
    public final int statusCode;
    public final Object body;

    public HttpException(String message, int statusCode, Object body) {
        super(message);
        this.statusCode = statusCode;
        this.body = body;
    }
}
