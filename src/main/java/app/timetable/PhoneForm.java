package app.timetable;

/**
 * The sign-in / registration form's draft: AuthView writes the fields as they are typed, the
 * submit reads them. mode is "account" (account and password) or "mobile" (phone and SMS code).
 */
public final class PhoneForm {
    public final boolean registering;
    public String mode = "account";
    public String account = "";
    public String password = "";
    public String confirmPassword = "";
    public boolean passwordVisible;
    public boolean confirmPasswordVisible;
    public String phone = "";
    public String smsCode = "";
    public String inviteCode;

    public PhoneForm(boolean registering, String inviteCode) {
        this.registering = registering;
        this.inviteCode = inviteCode == null ? "" : inviteCode;
    }

    /** Null when phone is an 11-digit mainland mobile number, else what to tell the user. */
    public AuthValidation validatePhone() {
        return phone.matches("^1[3-9][0-9]{9}$") ? null : new AuthValidation("手机号有误", "请输入 11 位手机号");
    }
}
