/*
 * Turns the server's per-member vaccine schedule into the data the fragment's expandable list
 * needs, then starts the common-vaccine request. The flat VaccinesMemberList is walked once. Each
 * new AgeGroupID opens a group header (a VaccineBean with the formatted due date), every entry
 * becomes a child row, and each finished child list is stored in childMap under its group ID. When
 * a PDF was requested, the document name from the reply starts PDF generation before the list is
 * rebuilt. If at least one group was built, the fragment is marked as having vaccines and the
 * common-vaccine request follows; its callback builds the adapter from these fields.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.model.VaccineBean;
import apps.driefcase.com.model.VaccineChildBean;
import apps.driefcase.com.model.VaccineListModel;
import apps.driefcase.com.requestmodels.GetAllVeccineList;
import apps.driefcase.com.responsemodels.VaccineListResponseModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VaccineDataCallback implements Callback {
    final VaccineMainFragment fragment;
    VaccineDataCallback(VaccineMainFragment owner) {
        fragment = owner;
    }

    @Override
    public void onResponse(Call call, Response res) {
        if(res.isSuccessful()){

            AppUtils.logMessage("VaccineMainActivity",
                    "Get vaccine data response: "+
                            (String) res.body());

            if (res.body() != null) {
                VaccineListResponseModel responseModel = new VaccineListResponseModel();
                responseModel = new Gson()
                        .fromJson((String) res.body(), VaccineListResponseModel.class);
                if(responseModel.isError()){
                    ToastHelper.getInstance().show(fragment.getActivity(),responseModel.getMessage());
                    return;
                }
                else {
                    if (responseModel.Result != null) {

                        AppUtils.logMessage("VaccineMainActivity", "documentName = " + responseModel.Result.DocumentName);
                        // Only generatePdf sets pdfRequested, just before it reloads the data, so
                        // the PDF writer starts only on that reload. The document name goes into a
                        // static field, so it is shared by all fragment instances.
                        if (fragment.pdfRequested) {
                            VaccineMainFragment.documentName = responseModel.Result.DocumentName;
                            fragment.pdfGenerator.begin(
                                    VaccineMainFragment.documentName,
                                    fragment.memberId,
                                    VaccineMainFragment.getDbHelperOf(fragment));
                        }

                        // The fragment's collections are replaced rather than cleared, so each
                        // reload, including the one for a PDF, starts from empty group and child
                        // data.
                        fragment.childMap = new HashMap();
                        fragment.vaccineGroups = new ArrayList();
                        fragment.groupIds = new ArrayList();
                        List childList = new ArrayList();
                        List vaccineList = new ArrayList();

                        // temp holds the AgeGroupID of the group being filled. It starts as an
                        // empty string, so a first entry with a non-empty ID opens a group.
                        String temp = "";
                        if(responseModel.Result.VaccinesMemberList!=null) {
                            for (int i = 0; i < responseModel.Result.VaccinesMemberList.size(); i++) {

                                // Groups are built from runs of equal AgeGroupID, so the entries
                                // of one group need to be next to each other in the list. When the
                                // ID changes, the finished child list is stored under the previous
                                // ID. For example, IDs A, A, B store [A1, A2] under A at the third
                                // entry, and then B's list starts.
                                if (i != 0) {
                                    if (!responseModel.Result.VaccinesMemberList.get(i).AgeGroupID.equals(temp)) {
                                        fragment.childMap.put(temp, childList);
                                        childList = new ArrayList();
                                    }
                                }

                                if (!responseModel.Result.VaccinesMemberList.get(i).AgeGroupID.equals(temp)) {
                                    //MM/dd/yyyy -> dd-MMM-yy
                                    String dueDate = "";
                                    // A missing or empty due date leaves the header's date blank,
                                    // so formatDate is not called with it.
                                    if (responseModel.Result.VaccinesMemberList.get(i).DueOn != null && !responseModel.Result.VaccinesMemberList.get(i).DueOn.isEmpty())
                                        dueDate = fragment.formatDate(responseModel.Result.VaccinesMemberList.get(i).DueOn, "MM/dd/yyyy", "dd-MMM-yy");

                                    VaccineBean dervider = new VaccineBean(responseModel.Result.VaccinesMemberList.get(i).AgeGroupID, responseModel.Result.VaccinesMemberList.get(i).AgeGroup,
                                            dueDate,
                                            0);
                                    dervider.setMemberid(fragment.memberId);
                                    fragment.vaccineGroups.add(dervider);
                                    temp = responseModel.Result.VaccinesMemberList.get(i).AgeGroupID;
                                    fragment.groupIds.add(responseModel.Result.VaccinesMemberList.get(i).AgeGroupID);
                                }

                                // givenOn becomes the given date in dd-MM-yy form when one is
                                // present. Otherwise it is NA when the due date has passed, and
                                // otherwise it stays empty. The first branch is empty because the
                                // formatting below fills that case.
                                String givenOn = "";
                                if(responseModel.Result.VaccinesMemberList.get(i).GivenOn != null && !responseModel.Result.VaccinesMemberList.get(i).GivenOn.isEmpty()){

                                }else if(fragment.isDatePast(responseModel.Result.VaccinesMemberList.get(i).DueOn)){
                                    givenOn = "NA";
                                }

                                //MM/dd/yyyy -> dd-MM-yy
                                if (responseModel.Result.VaccinesMemberList.get(i).GivenOn != null && !responseModel.Result.VaccinesMemberList.get(i).GivenOn.isEmpty())
                                    givenOn = fragment.formatDate(responseModel.Result.VaccinesMemberList.get(i).GivenOn, "MM/dd/yyyy", "dd-MM-yy");
                                VaccineChildBean bean = new VaccineChildBean(
                                        responseModel.Result.VaccinesMemberList.get(i).VaccineId,
                                        responseModel.Result.VaccinesMemberList.get(i).Vaccine,
                                        givenOn,
                                        responseModel.Result.VaccinesMemberList.get(i).Remarks != null ? responseModel.Result.VaccinesMemberList.get(i).Remarks : "",
                                        responseModel.Result.VaccinesMemberList.get(i).ContentTag != null ? responseModel.Result.VaccinesMemberList.get(i).ContentTag : ""
                                );
                                childList.add(bean);

                                VaccineListModel vaccineModel = new VaccineListModel(responseModel.Result.VaccinesMemberList.get(i).VaccineId, responseModel.Result.VaccinesMemberList.get(i).Vaccine);
                                vaccineList.add(vaccineModel);

                                // The last entry has no later change of ID to store its group, so
                                // its child list is stored here. temp was set to this same ID
                                // earlier in the iteration.
                                if (i == responseModel.Result.VaccinesMemberList.size() - 1) {
                                    if (responseModel.Result.VaccinesMemberList.get(i).AgeGroupID.equals(temp)) {
                                        fragment.childMap.put(temp, childList);
                                    }
                                }

                            }

                            // A missing or empty member list builds no groups, so neither
                            // hasVaccines nor the common-vaccine request is triggered, and the
                            // list keeps its previous adapter.
                            if (fragment.vaccineGroups.size() > 0) {
                                fragment.hasVaccines = true;
                                GetAllVeccineList requestModel = new GetAllVeccineList();
                                // The timestamp is the current time, formatted in this pattern
                                // with the device's default locale and time zone.
                                String pattern = "yyyy-MM-dd'T'HH:mm:ss";
                                SimpleDateFormat format = new SimpleDateFormat(pattern);
                                requestModel.UpdatedDtm = format.format(new Date());
                                VaccineMainFragment.requestCommonVaccines(fragment, requestModel);
                            }
                        }

                    }

                }

            }
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {

    }
}
