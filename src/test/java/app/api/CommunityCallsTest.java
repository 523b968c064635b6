/*
 * Makes the membership and feedback calls through ApiClient2 against a server started per test.
 * Each test registers a fresh user to get a token and sends it on every call. Membership stays
 * inactive until setPaid marks the account paid on the server. Feedback allows one vote per user
 * and answers a repeat with 409.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import app.feedback.FeedbackItem;
import app.sync.NativeSettingsStore;
import app.sync.SyncState;
import standin.backend.BackendStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The membership and feedback-vote calls as the app's tasks make them (PlanFetcher, ActionTask 18,
 * LoginResultTask), against the backend stand-in: the membership page itself can't be built here
 * (its colour and text literals are blank), and a second vote is the server's to refuse. The
 * invite, feedback and account screens: CommunityScreensTest, LoginScreensTest, UserCenterTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityCallsTest {
    private BackendStandIn backend;
    private SyncState user;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start(0);
        // An empty profile is enough here; only the token returned by register is used for calls.
        user = new SyncState(new NativeSettingsStore(RuntimeEnvironment.getApplication()), "tie.user.v1", new JSONObject(), null);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private String register(String name) throws Exception {
        JSONObject body = new JSONObject().put("username", name).put("password", "secret1");
        // The register reply is unwrapped and its token returned; it is passed to later calls
        // without going through SyncState.
        return ApiClient.unwrap(new ApiClient(backend.baseUrl(), "/api/v2/auth/", user).post(body, "register", null)).getString("token");
    }

    @Test
    public void plansAndStatusReadAndPaymentStaysUnpaid() throws Exception {
        String token = register("alice");
        ApiClient2 api = new ApiClient2(backend.baseUrl(), "/api/v2/membership/", user);
        // The server lists three plans for platform android.
        JSONArray plans = (JSONArray) ApiClient2.request(6, api, "plans?platform=android", token);
        assertEquals(3, plans.length());
        assertFalse(ApiClient2.toJsonObject(ApiClient2.request(6, api, "subscription", token)).getBoolean("active"));
        // Orders the first plan with alipay_app; no payment follows, so the order stays unpaid.
        JSONObject order = ApiClient2.createOrder(plans.getJSONObject(0).getInt("id"), api, "alipay_app", token);
        // The order number is encoded before going into the query string.
        Object status = ApiClient2.toJsonObject(ApiClient2.request(6, api, "queryPayStatus?order_no=" + ApiClient2.encode(order.getString("order_no")), token)).opt("pay_status");
        assertEquals("unpaid", status);
        // Marks the account paid on the server for 30; the next subscription read must report
        // active.
        backend.setPaid("alice", 30);
        assertTrue(ApiClient2.toJsonObject(ApiClient2.request(6, api, "subscription", token)).getBoolean("active"));
    }

    @Test
    public void createsFeedbackVotesOnceAndRefusesASecondVote() throws Exception {
        String token = register("dave");
        ApiClient2 feedback = new ApiClient2(backend.baseUrl(), "/api/v2/feedback/", user);
        FeedbackItem item = feedback.submit(new FeedbackDraft("桌面组件显示打卡", "希望桌面组件能显示正在进行的打卡", "widget"), token);
        // The new item heads the popular list, since it is the only one.
        assertEquals(item.id, ((FeedbackItem) ApiClient2.fetchItems(feedback, "popular", token).items.get(0)).id);
        // The first vote brings supportCount from 0 to 1.
        assertEquals(1, feedback.submit(item.id, token, true).supportCount);
        try {
            feedback.submit(item.id, token, true);
            fail("a second vote is counted");
        } catch (HttpException e) {
            // The repeat vote is refused by the server with 409, which ApiClient2 raises as
            // HttpException.
            assertEquals(409, e.statusCode);
        }
    }
}
