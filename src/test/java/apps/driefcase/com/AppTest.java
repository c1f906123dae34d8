package apps.driefcase.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.Splash;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;

import unnamed.AppConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: the backend stand-in runs on loopback for each test, and
 * the app's API factories send their requests to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // The app's encrypted prefs need it. Robolectric runs the first application's onCreate before this
        // class loads; the prefs are then built on their first use.
        TestKeyStore.install();
    }

    /** The application class's static fields as the first test found them (Robolectric keeps the class). */
    private static Map<Field, Object> appState;

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        if (appState == null) {
            appState = new HashMap<>();
            for (Field field : RuntimeEnvironment.getApplication().getClass().getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    Object value = field.get(null);
                    if (value instanceof Collection && ((Collection) value).isEmpty()
                            || value instanceof Map && ((Map) value).isEmpty()
                            || value instanceof JSONArray && ((JSONArray) value).length() == 0) {
                        value = value.getClass(); // an empty list or map: a new one for each test
                    }
                    appState.put(field, value);
                }
            }
        }
        server = StandInServer.start();
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        // Calls still in flight now fail; their callbacks belong to this test's screens, not the next test's.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException late) {
                // a finished screen's late callback
            }
        }
        // Each test starts from the state the app starts with: no user, fresh lists, prefs built
        // again on the next application's context.
        for (Map.Entry<Field, Object> entry : appState.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof SharedPreferences) {
                value = null;
            } else if (value instanceof Class) {
                value = ((Class<?>) value).getDeclaredConstructor().newInstance();
            }
            entry.getKey().set(null, value);
        }
        // The default FirebaseApp lives in a static map: the next test's application makes its own.
        FirebaseApp.clearInstancesForTest();
        // FileProvider caches each authority's roots, built from this test's data dir (a device keeps one per process).
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        synchronized (roots.get(null)) {
            ((Map<?, ?>) roots.get(null)).clear();
        }
    }

    /** A registered user on the server (profile with a pin code), left signed in as the OTP screen leaves the app; returns the user id. */
    protected String signIn(String mobile) {
        JsonObject user = new JsonObject();
        user.addProperty("UserId", java.util.UUID.randomUUID().toString());
        user.addProperty("MobileNumber", mobile);
        user.addProperty("FirstName", "Asha");
        user.addProperty("LastName", "Rao");
        user.addProperty("Email", "asha@example.org");
        user.addProperty("PinCode", "560001"); // as the profile update keeps it
        server.store().put("users", user);
        String userId = user.get("UserId").getAsString();
        DriefCaseApplication.setUserId(userId);
        DriefCaseApplication.setMobileNumber(mobile);
        DriefCaseApplication.setFirstName("Asha");
        DriefCaseApplication.setLastName("Rao");
        DriefCaseApplication.setLoginEmail("asha@example.org");
        DriefCaseApplication.setMainUserPin("560001"); // as Login keeps the answer's Pincode
        DriefCaseApplication.getSecurePrefs().edit().putBoolean(AppConstants.loginSessionKey, true).commit();
        DriefCaseApplication.setLoginFlag(true);
        // Login's Remote Config fetch leaves the key the app decrypts the server's answers with.
        DriefCaseApplication.setRsaPrivateKey(server.privateKeyBase64());
        return userId;
    }

    /** Starts the app from the launcher for the signed-in user; Splash's start-up step keeps Remote Config's values. */
    protected static void launch() throws InterruptedException {
        awaitStarted(Robolectric.buildActivity(Splash.class).setup().get(), AppNavigationActivity.class);
    }

    /** Waits (the app calls the server on background threads) until the activity starts a screen of that class. */
    protected static Intent awaitStarted(Activity from, Class<?> screen) throws InterruptedException {
        return awaitStarted(from, screen, 0);
    }

    /** As above, moving the app's clock on by stepMillis each round (for screens started after a delay). */
    protected static Intent awaitStarted(Activity from, Class<?> screen, long stepMillis) throws InterruptedException {
        Intent[] found = new Intent[1];
        until(() -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, stepMillis);
        return found[0];
    }

    /**
     * Runs the app until the condition holds, moving its clock on by stepMillis each round (0: only what is due);
     * false after 400 rounds.
     */
    protected static boolean until(BooleanSupplier done, long stepMillis) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Waits on the real clock until exp (epoch seconds) has passed. */
    protected static void waitPast(long exp) throws InterruptedException {
        while (System.currentTimeMillis() / 1000 <= exp) {
            Thread.sleep(200);
        }
    }
}
