// Stand-in for CameraX (androidx.camera): the camera is a device, which the app's tests and start command
// don't have. The provider is ready at once; a bound analysis use case gets the stand-in camera's frames.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final Camera camera = new StandInCamera();
    private final List<ImageAnalysis> analyses = new CopyOnWriteArrayList<>();

    private ProcessCameraProvider() {
    }

    /**
     * Completes at once and runs each listener straight away, whereas real CameraX completes this
     * future only after initialising asynchronously.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return INSTANCE;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return INSTANCE;
            }
        };
    }

    /**
     * Ignores the owner and the selector and starts only ImageAnalysis frames, at once, whereas
     * real CameraX runs all bound use cases while the lifecycle is started.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector cameraSelector, Object... useCases) {
        for (Object useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                ((ImageAnalysis) useCase).bind();
                analyses.add((ImageAnalysis) useCase);
            }
        }
        return camera;
    }

    public void unbind(Object... useCases) {
        for (Object useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                ((ImageAnalysis) useCase).unbind();
                analyses.remove(useCase);
            }
        }
    }

    public void unbindAll() {
        for (ImageAnalysis analysis : analyses) {
            analysis.unbind();
        }
        analyses.clear();
    }

    /** A camera without optical zoom: the zoom ratio stays between 1 and 1. */
    private static final class StandInCamera implements Camera, CameraControl, CameraInfo {
        private static final float MAX_ZOOM_RATIO = 1f;

        private final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(zoom(1f));

        private static ZoomState zoom(final float ratio) {
            return new ZoomState() {
                @Override
                public float getZoomRatio() {
                    return ratio;
                }

                @Override
                public float getMaxZoomRatio() {
                    return MAX_ZOOM_RATIO;
                }
            };
        }

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        /**
         * Clamps an out-of-range ratio, whereas real CameraX keeps the zoom unchanged and fails
         * the returned future instead.
         */
        @Override
        public void setZoomRatio(float ratio) {
            zoomState.postValue(zoom(Math.max(1f, Math.min(ratio, MAX_ZOOM_RATIO))));
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoomState;
        }
    }
}
