/*
 * Declares a camera capture session on top of camera2: setting a session mode, submitting single,
 * burst and repeating-burst captures, stopping and aborting them, closing, and reaching its
 * config, controller future, device and state callback. The nested SessionStateCallback receives
 * lifecycle events. SessionFactoryBuilder gathers two executors, a handler, a camera config and
 * the input and output capture queues, and turns them into a SessionFactory. That factory then
 * creates session implementations and session futures for a CameraDevice.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public interface CameraSession {

    void setSessionMode(int sessionMode);

    void finishCapture();

    void stopRepeating() throws CameraAccessException;

    void abortCaptures() throws CameraAccessException;

    SessionConfig getConfig();

    SessionFuture getSessionController();

    CameraDevice getDevice();

    SessionStateCallback getStateCallback();

    void close();

    List createBatch(CaptureRequest request) throws CameraAccessException;

    int capture(
            CaptureRequest request,
            CameraCaptureSession.CaptureCallback listener) throws CameraAccessException;

    int captureBurst(
            List request,
            CameraCaptureSession.CaptureCallback listener) throws CameraAccessException;

    int setRepeatingBurst(
            List burst,
            CameraCaptureSession.CaptureCallback listener) throws CameraAccessException;

    /**
     * Lifecycle hooks for a session. onReady, onActive, onClosed and onSurfacePrepared do nothing
     * by default. Every concrete subclass must implement onCaptureQueueEmpty, onConfigured,
     * onConfigureFailed and onSessionFinished.
     */
    abstract class SessionStateCallback {
        void onReady(CameraSession session) {
        }

        void onActive(CameraSession session) {
        }

        abstract void onCaptureQueueEmpty(CameraSession session);

        abstract void onConfigured(CameraSession session);

        public abstract void onConfigureFailed(CameraSession session);

        public void onClosed(CameraSession session) {
        }

        void onSurfacePrepared(
                CameraSession session,
                Surface surface) {
        }

        abstract void onSessionFinished(CameraSession session);
    }

    /**
     * Collects the executor, scheduler, handler, camera config and both capture queues so they can
     * be handed to a factory together; each field is final and set once in the constructor.
     */
    class SessionFactoryBuilder {
        private final Executor executor;
        private final ScheduledExecutorService scheduler;
        private final Handler handler;
        private final CameraConfig cameraConfig;
        private final CaptureQueue inputQueue;
        private final CaptureQueue outputQueue;

        SessionFactoryBuilder(
                Executor executor,
                ScheduledExecutorService scheduler,
                Handler handler,
                CameraConfig cameraConfig,
                CaptureQueue inputQueue,
                CaptureQueue outputQueue) {
            this.executor = executor;
            this.scheduler = scheduler;
            this.handler = handler;
            this.cameraConfig = cameraConfig;
            this.inputQueue = inputQueue;
            this.outputQueue = outputQueue;
        }

        /**
         * Builds a new DefaultSessionFactory on every call. The queues are passed first and the
         * executors and handler last, which differs from this builder's constructor order, so
         * changes must keep the DefaultSessionFactory parameter order.
         */
        SessionFactory create() {
            return new DefaultSessionFactory(
                    inputQueue,
                    outputQueue,
                    cameraConfig,
                    executor,
                    scheduler,
                    handler);
        }
    }

    /**
     * Creates session setups and session futures from output configs, surfaces or an operating
     * mode, and exposes an executor; stop reports its outcome as a boolean.
     */
    interface SessionFactory {
        Executor getExecutor();

        SessionSetup createSessionImpl(
                int sessionType,
                List outputConfigs,
                SessionStateCallback stateCallback);

        SessionFuture createSession(
                CameraDevice cameraDevice,
                SessionSetup sessionImpl,
                List uniqueSurfaces);

        SessionFuture createSessionConfig(
                List uniqueSurfaces,
                long operatingMode);

        boolean stop();
    }
}
