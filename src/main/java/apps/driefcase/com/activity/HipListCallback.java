package apps.driefcase.com.activity;

import apps.driefcase.com.model.HipId;
import apps.driefcase.com.model.PatientCareContextsModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the providers (HIPs) the patient has linked, with their care contexts and names keyed
 * by HIP id, or the care contexts of one provider.
 */
public interface HipListCallback {

    void onHipListLoaded(ArrayList<HipId> hipIds, HashMap<String, ArrayList<PatientCareContextsModel>> hipContexts, HashMap<String, String> hipNames);

    void onHipContextsLoaded(HipId hipId, ArrayList<PatientCareContextsModel> patientHip);
}
