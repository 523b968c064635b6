package app.timetable;

/** A form check that failed: the title and message of the dialog that says so. */
public class AuthValidation {
    public final String title;
    public final String message;

    public AuthValidation(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
