/*
 * Drives AuthSession's SMS sign-in against the backend started by BackendStandIn. A SyncState
 * under tie.user.v1 holds the token that AuthSession's ApiClient reads. A wrong code must fail and
 * leave the token empty, and the real code, read from the server, must sign in and store the
 * mobile number.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import app.api.ApiClient;
import app.function.Clock;
import app.sync.NativeSettingsStore;
import app.sync.SyncState;
import standin.backend.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in by SMS code through the app's account session against the backend stand-in (the other sign-ins: LoginScreensTest). */
@RunWith(RobolectricTestRunner.class)
public class AuthSessionTest {
    private BackendStandIn backend;
    private SyncState user;
    private AuthSession auth;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start(0);
        // Starts from the default profile, so the token is empty before any sign-in.
        user = new SyncState(new NativeSettingsStore(RuntimeEnvironment.getApplication()), "tie.user.v1", ProfileNormalizer.defaultProfile(), null);
        // A Clock whose invoke always returns null.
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
    public void signsInWithTheSmsCode() throws Exception {
        // Requests a code; the reply's ttl of 60 is what the server promises for it.
        JSONObject sent = ApiClient.unwrap(auth.api.call(new JSONObject().put("mobile", "13800138000"), "sendSmsCode", user.getToken()));
        assertEquals(60, sent.getInt("ttl"));
        try {
            // Picks a code sure to differ from the server's: 111111 if the server sent 000000,
            // otherwise 000000.
            auth.login(user.getToken(), new AuthRequest(auth, "13800138000", "000000".equals(backend.smsCode("13800138000")) ? "111111" : "000000", null, 1));
            fail("a wrong code signed in");
        } catch (Exception expected) {
            // A rejected code surfaces as AttachmentFailure.
            assertTrue(expected instanceof AttachmentFailure);
            // A failed sign-in must not leave a partial session behind.
            assertEquals("", user.getToken());
        }
        auth.login(user.getToken(), new AuthRequest(auth, "13800138000", backend.smsCode("13800138000"), null, 1));
        assertEquals("13800138000", user.snapshot().getString("mobile"));
    }
}
