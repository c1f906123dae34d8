package apps.driefcase.com;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The application named in the manifest starts: its onCreate runs and the local store is open. */
public class ApplicationTest extends AppTest {

    @Test
    public void applicationStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DriefCaseApplication);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(DriefCaseApplication.getAppStorage());
    }
}
