package apps.driefcase.com.abha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apps.driefcase.com.AppTest;

/** The ABHA tests' waits: the screens post delayed work (1-2 s), so the clock moves on while waiting. */
public abstract class AbhaTestBase extends AppTest {

    /** Idles and moves the clock until the activity starts that screen; the Intent or null. */
    protected static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        return awaitStarted(from, screen, 500);
    }

    /** Idles and moves the clock until the condition holds (AppTest.until, 500 ms a round). */
    protected static boolean until(BooleanSupplier condition) throws InterruptedException {
        return until(condition, 500);
    }

    /** Lets the screens' 30-second resend guards pass (the clock starts near 0, a phone's counts from boot). */
    protected static void pastResendWait() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }
}
