/*
 * One action with two behaviours, chosen by which constructor built it: joining through an invite
 * code typed into the input, or adding a person to the current book. The invite path trims and
 * normalizes the text, checks it against a pattern, then hands a LedgerBookTask and an
 * InvitePromptHandler to the activity's fetchThenRun. The add-person path POSTs the input text as
 * label to the book's people endpoint.
 */
package app.ledger.task;

import android.widget.EditText;

import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import java.util.regex.Pattern;

import org.json.JSONObject;

import api.ApiClient;
import app.function.Clock;
import app.core.Pair2;
import kotlin.Unit;
import strings.StringFormatter;
import task.LedgerTask0;
import app.text.StringSplitter;
import app.util.Intrinsics;

public final class PersonOrInviteAction implements Clock {
    public final ApiClient api;
    public final LedgerActivity activity;
    public final EditText input;
    // 0 joins by invite code, 1 adds a person.
    public final int kind;

    /**
     * Only the argument order tells the constructors apart: this one, with the client first,
     * builds the add-person action.
     */
    public PersonOrInviteAction(ApiClient apiClient, LedgerActivity ledgerActivity, EditText editText) {
        this.kind = 1;
        this.api = apiClient;
        this.activity = ledgerActivity;
        this.input = editText;
    }

    /**
     * With the EditText first, this constructor builds the invite-code action.
     */
    public PersonOrInviteAction(EditText editText, LedgerActivity ledgerActivity, ApiClient apiClient) {
        this.kind = 0;
        this.input = editText;
        this.activity = ledgerActivity;
        this.api = apiClient;
    }

    @Override
    public final Object call() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        EditText editText = this.input;
        LedgerActivity ledgerActivity = this.activity;
        switch (i) {
            case 0:
                // The code is trimmed, then passed through StringSplitter.normalizeChars with '#',
                // and the normalized form is used for both the check and the request.
                String text = StringSplitter.trim(editText.getText().toString()).toString();
                String lRegex = StringSplitter.normalizeChars(text, '#', text);
                Pattern pattern = Pattern.compile("");
                Intrinsics.checkNotNullExpressionValue("compile(...)", pattern);
                // Text that does not match throws before anything is fetched.
                if (!pattern.matcher(lRegex).matches()) {
                    throw new IllegalArgumentException("邀请格式不正确");
                }
                // The same normalized code goes to the task, created with 3, and to the handler
                // that acts on the fetch result.
                LedgerActivity.fetchThenRun(ledgerActivity, new LedgerBookTask(ledgerActivity, lRegex, 3), new InvitePromptHandler(ledgerActivity, this.api, lRegex));
                return unit;
            // Covers kind 1 and any value other than 0.
            default:
                // The label is sent as typed, without trimming, to booksPath plus "/people".
                String path = StringFormatter.concatStrings(ledgerActivity.booksPath(), "/people");
                Pair2[] pairs = new Pair2[1];
                pairs[0] = new Pair2("label", editText.getText().toString());
                JSONObject body = LedgerTask0.buildJsonObject(pairs);
                ApiClient.request(this.api, path, "POST", body, null, null, 24);
                return unit;
        }
    }
}
