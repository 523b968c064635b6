package app.timetable;

/** An account-edit check that failed, under the name the edit form's code uses. */
public class AccountValidation extends AuthValidation {
    public AccountValidation(String title, String message) {
        super(title, message);
    }
}
