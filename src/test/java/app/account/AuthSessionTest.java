package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import app.api.ApiClient;
import app.api.HttpException;
import app.function.Clock;
import app.sync.NativeSettingsStore;
import app.sync.SyncState;
import main.AccountCall;
import standin.backend.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-up, sign-in (password, SMS code), profile edits and sign-out through the app's client against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthSessionTest {
    private BackendStandIn backend;
    private SyncState user;
    private AuthSession auth;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start(0);
        user = new SyncState(new NativeSettingsStore(RuntimeEnvironment.getApplication()), "tie.user.v1", ProfileNormalizer.defaultProfile(), null);
        auth = new AuthSession(user, new ApiClient(backend.baseUrl(), "/api/v2/auth/", user), new Clock() {
            @Override
            public Object invoke() {
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void registersSignsInByPasswordEditsProfileAndSignsOut() throws Exception {
        auth.login(user.getToken(), new AuthRequest(auth, "alice", "secret1", null, 0));
        String registered = user.getToken();
        assertEquals("alice", user.snapshot().getString("username"));
        user.resetIfCurrent(ProfileNormalizer.defaultProfile(), registered);

        auth.login(user.getToken(), new AccountCall(auth, "alice", "secret1", 1));
        String token = user.getToken();
        assertTrue(token.length() > 0 && !token.equals(registered));

        auth.api.updateProfile(new JSONObject().put("nickname", "Alice").put("motto", "一步一个脚印"), token);
        user.save(user.snapshot().put("nickname", "").put("motto", "")); // forget the local copy
        assertTrue(auth.refreshProfile(token));
        assertEquals("Alice", user.snapshot().getString("nickname"));
        assertEquals("一步一个脚印", user.snapshot().getString("motto"));

        auth.api.send(null, "logout", token);
        assertTrue(user.resetIfCurrent(ProfileNormalizer.defaultProfile(), token));
        assertEquals("", user.getToken());
        try {
            ApiClient.request(auth.api, "/api/v2/auth/profile", "GET", null, token);
            fail("the signed-out token still works");
        } catch (HttpException expected) {
            assertEquals(401, expected.statusCode);
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndLeavesTheSessionAlone() throws Exception {
        auth.login(user.getToken(), new AuthRequest(auth, "bob", "secret1", null, 0));
        String token = user.getToken();
        try {
            auth.login(token, new AccountCall(auth, "bob", "wrong-one", 1));
            fail("a wrong password signed in");
        } catch (Exception expected) { // AttachmentFailure, thrown undeclared
            assertEquals(401, ((HttpException) expected.getCause()).statusCode);
        }
        assertEquals(token, user.getToken());
    }

    @Test
    public void signsInWithTheSmsCode() throws Exception {
        JSONObject sent = ApiClient.unwrap(auth.api.call(new JSONObject().put("mobile", "13800138000"), "sendSmsCode", user.getToken()));
        assertEquals(60, sent.getInt("ttl"));
        try {
            auth.login(user.getToken(), new AuthRequest(auth, "13800138000", "000000".equals(backend.smsCode("13800138000")) ? "111111" : "000000", null, 1));
            fail("a wrong code signed in");
        } catch (Exception expected) {
            assertTrue(expected instanceof AttachmentFailure);
            assertEquals("", user.getToken());
        }
        auth.login(user.getToken(), new AuthRequest(auth, "13800138000", backend.smsCode("13800138000"), null, 1));
        assertEquals("13800138000", user.snapshot().getString("mobile"));
    }
}
