package apps.driefcase.com.services;

import apps.driefcase.com.AppTest;

import java.util.function.BooleanSupplier;

/** Base of the blood, PM-JAY, vaccine, content and vitals tests. */
public abstract class ServicesTest extends AppTest {

    static {
        // Retrofit delivers callbacks on the main thread on Android; it tells Android by this property.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /** Idles the main looper, its clock running, until done holds (the app calls the server on background threads). */
    protected static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        return until(done, 200);
    }
}
