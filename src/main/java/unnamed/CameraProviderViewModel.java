/*
 * Starts the asynchronous ProcessCameraProvider lookup on the first request and exposes its result
 * as LiveData held by the ViewModel. A screen recreated after rotation gets the same LiveData and
 * does not repeat the lookup.
 */
package unnamed;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Hands the scanner screens the ProcessCameraProvider once it is ready; the screen binds its use cases to it.
 */
public class CameraProviderViewModel extends AndroidViewModel {
    private MutableLiveData<ProcessCameraProvider> cameraProviderLiveData;

    public CameraProviderViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ProcessCameraProvider> getCameraProvider() {
        // The lookup starts only once per ViewModel. Later calls return the same LiveData, which
        // stays empty until the future completes.
        if (cameraProviderLiveData == null) {
            cameraProviderLiveData = new MutableLiveData<>();
            final ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(getApplication());
            // The listener runs on the main executor because setValue may only be called on the
            // main thread.
            future.addListener(() -> {
                try {
                    cameraProviderLiveData.setValue(future.get());
                } catch (Exception e) {
                    // On failure the LiveData never receives a value, so observers are never
                    // called. Because the field is already set, later calls do not retry.
                    Log.w("CameraProviderViewModel", "Camera provider unavailable: " + e.getMessage());
                }
            }, ContextCompat.getMainExecutor(getApplication()));
        }
        return cameraProviderLiveData;
    }
}
