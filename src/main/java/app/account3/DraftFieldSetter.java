/*
 * A one-argument callback that stores an incoming string into one field of the AccountEditView's
 * AccountForm draft. The mode given at construction picks the field. The argument is cast to
 * String before any branch runs, so a non-string input throws ClassCastException and nothing is
 * stored. Each branch passes the value to P2.i_2.f with the label "it" before assigning it.
 */
package app.account3;

import app.timetable.AccountForm;

public final class DraftFieldSetter implements O2.c_2 {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ AccountEditView $this_apply;

    public DraftFieldSetter(AccountEditView accountEditView, int i) {
        this.$r8$classId = i;
        this.$this_apply = accountEditView;
    }

    @Override
    public final Object e(Object obj) {
        int i = this.$r8$classId;
        String value = (String) obj;
        AccountEditView accountEditView = this.$this_apply;
        // Mode map: 0 email, 1 website, 2 phoneNumber, 3 verificationCode, 4 website, 5 nickname,
        // 6 avatarUrl, 7 bio, and any other value region; modes 1 and 4 write the same field.
        switch (i) {
            case 0:
                P2.i_2.f("it", value);
                AccountForm accountForm = accountEditView.draft;
                // getClass() throws NullPointerException on a null draft, so a missing draft stops
                // the call before any field is written.
                accountForm.getClass();
                accountForm.email = value;
                break;
            case 1:
                P2.i_2.f("it", value);
                AccountForm accountForm2 = accountEditView.draft;
                accountForm2.getClass();
                accountForm2.website = value;
                break;
            case 2:
                P2.i_2.f("it", value);
                AccountForm accountForm3 = accountEditView.draft;
                accountForm3.getClass();
                accountForm3.phoneNumber = value;
                break;
            case 3:
                P2.i_2.f("it", value);
                AccountForm accountForm4 = accountEditView.draft;
                accountForm4.getClass();
                accountForm4.verificationCode = value;
                break;
            case 4:
                P2.i_2.f("it", value);
                AccountForm accountForm5 = accountEditView.draft;
                accountForm5.getClass();
                accountForm5.website = value;
                break;
            case 5:
                P2.i_2.f("it", value);
                AccountForm accountForm6 = accountEditView.draft;
                accountForm6.getClass();
                accountForm6.nickname = value;
                break;
            case 6:
                P2.i_2.f("it", value);
                AccountForm accountForm7 = accountEditView.draft;
                accountForm7.getClass();
                accountForm7.avatarUrl = value;
                break;
            case 7:
                P2.i_2.f("it", value);
                AccountForm accountForm8 = accountEditView.draft;
                accountForm8.getClass();
                accountForm8.bio = value;
                break;
            default:
                P2.i_2.f("it", value);
                AccountForm accountForm9 = accountEditView.draft;
                accountForm9.getClass();
                accountForm9.region = value;
                break;
        }
        return B2.j_2.a;
    }
}
