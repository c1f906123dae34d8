/*
 * Handles the reply to the member vaccine list request started by VaccineSaveCallback. A
 * successful body is parsed with Gson into VaccineListResponseModel. A server error shows its
 * message; otherwise the adapter's groups and age-id map are rebuilt from the flat member list and
 * the adapter is told to redraw. Unsuccessful responses and null bodies do nothing, and a failed
 * call shows a network error toast.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;

import apps.driefcase.com.R;
import apps.driefcase.com.model.VaccineBean;
import apps.driefcase.com.model.VaccineChildBean;
import apps.driefcase.com.responsemodels.VaccineListResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VaccineListCallback implements Callback {
    /**
     * Kept only to reach its adapter, whose collections and context this callback uses.
     */
    final VaccineSaveCallback saveCallback;

    VaccineListCallback(VaccineSaveCallback saveCallback) {
        this.saveCallback = saveCallback;
    }

    @Override
    public void onResponse(Call call, Response response)
    {
        if (response.isSuccessful())
        {
            AppUtils.logMessage("VaccineMainActivity",
                    "Get vaccine data response: " + response.body());
            if (response.body() != null) {
                VaccineListResponseModel responseModel = new VaccineListResponseModel();
                // The body's text form is parsed as JSON into the response model's class.
                responseModel = new Gson().fromJson(response.body()
                        .toString(), responseModel.getClass());
                if (responseModel.isError()) {
                    // The adapter's context is cast to Activity for the toast, so the adapter must
                    // have been built with an Activity as its context.
                    ToastHelper.getInstance().showToast(
                            (Activity) saveCallback.adapter.context,
                            responseModel.getMessage()
                    );
                }
                else {
                    if (responseModel.Result != null) {
                        AppUtils.logMessage("VaccineMainActivity",
                                "documentName = " + responseModel.Result.DocumentName);

                        // Cleared in place, so the List and HashMap passed to the adapter's
                        // constructor receive the new data. If VaccinesMemberList is null, both
                        // stay empty.
                        if (saveCallback.adapter.vaccineGroups != null) {
                            saveCallback.adapter.vaccineGroups.clear();
                        }
                        if (saveCallback.adapter.childrenByGroup != null) {
                            saveCallback.adapter.childrenByGroup.clear();
                        }

                        List<VaccineChildBean> childitem = new ArrayList<VaccineChildBean>();
                        // Collections missing from the adapter are created here and assigned to
                        // its fields.
                        if (saveCallback.adapter.childrenByGroup == null) {
                            saveCallback.adapter.childrenByGroup = new HashMap<String, List>();
                        }
                        if (saveCallback.adapter.vaccineGroups == null) {
                            saveCallback.adapter.vaccineGroups = new ArrayList<VaccineBean>();
                        }

                        if (responseModel.Result.VaccinesMemberList != null) {
                            // Starting value. On the first pass i is 0, so the first entry opens a
                            // group without storing any earlier list, unless its own age id is
                            // empty.
                            String prevAgeId = "";

                            // Consecutive entries with the same age group id form one group
                            for (int i = 0; i < responseModel.Result.VaccinesMemberList.size(); i++) {
                                // For example, ids A, A, B store the first two children under A
                                // when B is reached, then begin a new list for B.
                                if (i != 0 && !responseModel.Result.VaccinesMemberList.get(i)
                                        .AgeGroupID.equals(prevAgeId)) {
                                    saveCallback.adapter.childrenByGroup.put(prevAgeId, childitem);
                                    childitem = new ArrayList<VaccineChildBean>();
                                }

                                // Only the first entry of a run creates a VaccineBean, with its
                                // due date converted from "MM/dd/yyyy" to "dd-MMM-yy" and a count
                                // of 0. If an age id reappears after a different id, a second
                                // group is added and its list replaces the first in the map, so
                                // both groups show the later run.
                                if (!responseModel.Result.VaccinesMemberList.get(i)
                                        .AgeGroupID.equals(prevAgeId)) {
                                    String dueOn = "";
                                    if (responseModel.Result.VaccinesMemberList.get(i).DueOn
                                            != null && !responseModel.Result.VaccinesMemberList
                                            .get(i).DueOn.isEmpty()) {
                                        dueOn = saveCallback.adapter
                                                .reformatDate(responseModel.Result
                                                        .VaccinesMemberList.get(i)
                                                        .DueOn, "MM/dd/yyyy", "dd-MMM-yy");
                                    }
                                    VaccineBean vaccineBean = new VaccineBean
                                            (responseModel.Result
                                                    .VaccinesMemberList.get(i).AgeGroupID,
                                                    responseModel.Result
                                                            .VaccinesMemberList.get(i).AgeGroup,
                                                    dueOn
                                                    , 0);
                                    vaccineBean.setMemberid(saveCallback.adapter.userId);
                                    saveCallback.adapter.vaccineGroups.add(vaccineBean);
                                    prevAgeId = responseModel.Result
                                            .VaccinesMemberList.get(i).AgeGroupID;
                                }

                                // A given date is stored as "dd-MM-yy", e.g. "03/05/2021" becomes
                                // "05-03-21". With no given date, a due date already past gives
                                // "NA"; any other due date, including one that cannot be parsed,
                                // leaves it empty.
                                String givenDate = ""; // NA, blank, given-date
                                if (responseModel.Result.VaccinesMemberList.get(i).GivenOn != null
                                        && !responseModel.Result.VaccinesMemberList.get(i)
                                        .GivenOn.isEmpty()) {
                                    givenDate = saveCallback.adapter.reformatDate(
                                            responseModel.Result.VaccinesMemberList.get(i)
                                                    .GivenOn,"MM/dd/yyyy","dd-MM-yy");
                                }
                                else if (saveCallback.adapter.isPastDate(responseModel.Result
                                        .VaccinesMemberList.get(i).DueOn))
                                {
                                    givenDate = "NA";
                                }

                                // Null remarks and content tags are stored as empty strings.
                                childitem.add(new VaccineChildBean(
                                        responseModel.Result.VaccinesMemberList.get(i).VaccineId,
                                        responseModel.Result.VaccinesMemberList.get(i).Vaccine,
                                        givenDate,
                                        null == responseModel.Result.VaccinesMemberList
                                                .get(i).Remarks ?
                                                "" : responseModel.Result
                                                .VaccinesMemberList.get(i).Remarks,
                                        null == responseModel.Result.VaccinesMemberList
                                                .get(i).ContentTag ?
                                                "" : responseModel.Result
                                                .VaccinesMemberList.get(i).ContentTag
                                ));

                                // On the last entry the id always equals prevAgeId, so its run is
                                // stored here; earlier runs were stored when the id changed.
                                if (i == responseModel.Result.VaccinesMemberList.size() - 1) {
                                    if (responseModel.Result.VaccinesMemberList.get(i)
                                            .AgeGroupID.equals(prevAgeId)) {
                                        saveCallback.adapter.childrenByGroup.put(
                                                prevAgeId, childitem);
                                    }
                                }
                            }

                        }

                        // The redraw is requested after every rebuild, including an empty one.
                        saveCallback.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Logs the failure and tells the user about a network error; the adapter's data is left as
        // it was.
        AppUtils.logMessage("VaccineMainActivity",
                "Get vaccine data failed: " + t);
        ToastHelper.getInstance().showToast(
                (Activity) saveCallback.adapter.context,
                saveCallback.adapter.context.getString(R.string.alert_network_error)
        );
    }
}
