/*
 * Builds a camera2 SessionConfiguration, passing the session mode, the output configurations, the
 * executor and the state callback straight to the platform constructor.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;

import java.util.List;
import java.util.concurrent.Executor;

public abstract class SessionConfigFactory {

    public static SessionConfiguration createSessionConfig(
            int sessionMode,
            List<OutputConfiguration> outputs,
            Executor executor,
            CameraCaptureSession.StateCallback cb) {
        return new SessionConfiguration(sessionMode, outputs, executor, cb);
    }
}
