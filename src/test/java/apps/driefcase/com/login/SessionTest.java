/*
 * Checks how AuthTokenManager.refreshToken obtains the API token from the fake server, starting
 * from a token saved with DriefCaseApplication.saveApiAuthKey. A token whose exp lies ahead comes
 * back with no request. An expired one that the server's apiTokens store holds goes through
 * /RefreshAuthenticationToken, and an expired one the store lacks ends in /GetAuthenticationToken.
 */
package apps.driefcase.com.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import apps.driefcase.com.AppTest;
import apps.driefcase.com.DriefCaseApplication;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.AuthTokenManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The API token: a valid one is reused, an expired one is refreshed, and a refused refresh asks for a new one. */
public class SessionTest extends AppTest {

    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        String expired = token("u-1", -60);
        // Storing the token under apiTokens lets the server recognise it, so the refresh succeeds
        // instead of being refused.
        JsonObject issued = new JsonObject();
        issued.addProperty("id", expired);
        issued.addProperty("UserId", "u-1");
        server.store().put("apiTokens", issued);
        DriefCaseApplication.saveApiAuthKey("ApiAuthKey", expired);

        String token = awaitToken();
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/RefreshAuthenticationToken")));
        assertNotEquals(expired, token);
        assertTrue(new AuthTokenManager(null, null).isTokenValid(token));
        assertEquals(token, DriefCaseApplication.getApiAuthKey());
    }

    @Test
    public void validTokenIsReused() throws Exception {
        String valid = token("u-3", 600);
        DriefCaseApplication.saveApiAuthKey("ApiAuthKey", valid);
        assertEquals("Bearer " + valid, awaitToken());
        // Zero requests: the still-valid token is returned, with a Bearer prefix, without calling
        // the server.
        assertEquals(0, server.requests().size());
    }

    @Test
    public void refusedRefreshRequestsNewToken() throws Exception {
        // Unlike the refresh test, no apiTokens entry is stored, so the server has nothing to
        // refresh.
        DriefCaseApplication.saveApiAuthKey("ApiAuthKey", token("u-2", -60));
        String token = awaitToken();
        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/GetAuthenticationToken")));
        assertTrue(new AuthTokenManager(null, null).isTokenValid(token.replace("Bearer ", "")));
    }

    private String awaitToken() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> tokens = new ArrayList<>();
        new AuthTokenManager(activity, (token, code, message) -> tokens.add(token)).refreshToken();
        // About five seconds of idling and 50 ms sleeps; if no token arrived, get(0) throws and
        // the test fails.
        for (int i = 0; i < 100 && tokens.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return tokens.get(0);
    }


    /** A JWT-shaped token for the user whose exp claim is secondsLeft from now. */
    private static String token(String userId, long secondsLeft) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // exp is in whole seconds: with now at N, secondsLeft -60 gives N - 60, a minute past, and
        // 600 gives N + 600.
        String payload = "{\"sub\":\"" + userId + "\",\"exp\":" + (System.currentTimeMillis() / 1000 + secondsLeft) + "}";
        // Header and payload are URL-safe Base64 without padding, joined by dots with a fixed
        // third segment, so tokens differ only in their payload.
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
    }
}
