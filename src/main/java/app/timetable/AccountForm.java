package app.timetable;

import kotlin.text.Regex;

import org.json.JSONObject;

/**
 * The draft of one account edit. The edit form and its checks name the slots this way: email is
 * the nickname, password the motto, selectedIndex the gender, nickname the birthday, avatarUrl the
 * new username, region the new password, website its confirmation (or the deletion phrase),
 * phoneNumber the e-mail address, bio the old password, verificationCode the account to delete
 * and selected the deletion's acknowledgement.
 */
public final class AccountForm {
    public static final Regex emailPattern = new Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    public final DraftMode mode;
    public final DraftMode repository;
    public final DraftMode kind;
    public String email;
    public String password;
    public int selectedIndex;
    public String nickname;
    public String avatarUrl;
    public String region = "";
    public String website = "";
    public String phoneNumber;
    public String bio = "";
    public String verificationCode = "";
    public boolean selected;

    /** A draft for mode, filled from the stored profile. */
    public AccountForm(DraftMode mode, JSONObject profile) {
        this.mode = this.repository = this.kind = mode;
        this.email = profile.optString("nickname");
        this.password = profile.optString("motto");
        this.selectedIndex = profile.optInt("gender");
        this.nickname = profile.optString("birthday");
        this.avatarUrl = profile.optString("username");
        this.phoneNumber = profile.optString("email");
    }
}
