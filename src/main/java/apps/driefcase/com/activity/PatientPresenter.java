package apps.driefcase.com.activity;

import android.content.Context;

/**
 * Ties a screen to the patient details it is told about through its PatientInfoCallback.
 */
public class PatientPresenter {

    Context context;
    PatientInfoCallback callback;

    public PatientPresenter(Context context, PatientInfoCallback callback) {
        this.context = context;
        this.callback = callback;
    }
}
