package apps.driefcase.com;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.firebase.FirebaseApp;

import backend.StandInServer;

/**
 * Base of the app's Robolectric tests: the backend stand-in runs on loopback for each test, and
 * the app's API factories send their requests to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // Before the application's onCreate builds its encrypted prefs.
        TestKeyStore.install();
    }

    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // The default FirebaseApp lives in a static map: the next test's application makes its own.
        FirebaseApp.clearInstancesForTest();
    }
}
