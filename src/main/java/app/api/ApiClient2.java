package app.api;

import app.feedback.FeedbackItem;
import app.sync.SyncState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The backend client as the membership and feedback code names it, with the feedback calls. */
public class ApiClient2 extends ApiClient {
    public ApiClient2(String baseUrl, String prefix, SyncState session) {
        super(baseUrl, prefix, session);
    }

    /** The public feedback wall in a sort order ("popular", "newest" or "roadmap"). */
    public static FeedbackPage fetchItems(ApiClient2 client, String sort, String token) {
        return parsePage(client.request("list?sort=" + encode(sort), "GET", null, token));
    }

    /** A page of posts, with the wall's progress counts when the server sends them. */
    public static FeedbackPage parsePage(Object data) {
        try {
            JSONObject page = unwrap(data);
            JSONArray rows = page.getJSONArray("list");
            ArrayList<Object> items = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) items.add(FeedbackItem.fromJson(rows.getJSONObject(i)));
            JSONObject counts = page.optJSONObject("counts");
            return new FeedbackPage(items, counts == null ? null
                    : new PageInfo(counts.optInt("planned"), counts.optInt("in_progress"), counts.optInt("completed")));
        } catch (JSONException e) {
            throw new HttpException("反馈响应无效", 200, data);
        }
    }

    /** Submits a post for review; the server's copy comes back. */
    public FeedbackItem submit(FeedbackDraft draft, String token) {
        try {
            JSONObject body = new JSONObject().put("title", draft.title).put("content", draft.content).put("category", draft.category);
            return FeedbackItem.fromJson(unwrap(post(body, "submit", token)));
        } catch (JSONException e) {
            throw new HttpException("反馈响应无效", 200, null);
        }
    }

    /** Supports post id, or withdraws the support when supported is false. */
    public VoteResult submit(int id, String token, boolean supported) {
        try {
            JSONObject answer = unwrap(post(new JSONObject().put("id", id).put("supported", supported), "vote", token));
            return new VoteResult(answer.getInt("vote_count"), answer.getBoolean("supported"));
        } catch (JSONException e) {
            throw new HttpException("反馈响应无效", 200, null);
        }
    }
}
