/*
 * Runs the booking screen's server requests and sends the results back to the view. Both
 * getClinicListLocations and getListOfDoctorTimingForAppointment follow the same steps: show the
 * progress loader, check connectivity, build a request model, serialize it with Gson for
 * ApiClient, and enqueue a Retrofit call whose String body Gson parses into a response model.
 * Every exit path hides the loader before telling the view. That covers offline, a non-2xx reply,
 * a validator rejection, a server error flag and a transport failure. The only state held is the
 * view passed to the constructor.
 */
package apps.driefcase.com.appointments.BookAppointment.NewBookingAppointment;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.model.AppointmentTimingResult;
import apps.driefcase.com.appointments.BookAppointment.model.ClinicsListResult;
import apps.driefcase.com.appointments.BookAppointment.model.DoctorAppointmentTimingResponse;
import apps.driefcase.com.appointments.BookAppointment.model.DoctorListWrapper;
import apps.driefcase.com.appointments.BookAppointment.model.GetAllClinicsLocation;
import apps.driefcase.com.appointments.BookAppointment.model.GetClinicsLocationResponse;
import apps.driefcase.com.appointments.BookAppointment.model.GetListOfDoctorTimingForAppointment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.AppGlobals;
import unnamed.AppLogger;
import com.google.gson.Gson;
import unnamed.NetworkUtils;
import unnamed.ProgressLoader;
import unnamed.ResponseValidator;

public class NewBookingAppointmentPresenterImpl implements NewBookingAppointmentPresenter {

    /**
     * Kept for the presenter's lifetime. Every callback uses it both to reach the activity for
     * ProgressLoader and to deliver results or errors.
     */
    private final NewBookingAppointmentView mView;

    /**
     * Package-private, so only code in this package can create a presenter for a given view.
     */
    NewBookingAppointmentPresenterImpl(NewBookingAppointmentView view) {
        mView = view;
    }

    @Override
    public void getDoctorListForTimeSlot() {

    }

    @Override
    public void getClinicListLocations(DoctorListWrapper doctorListWrapper) {
        // The loader is shown before the connectivity check, so the offline branch at the end must
        // hide it too.
        ProgressLoader.getInstance(mView.getActivity()).show();
        if (NetworkUtils.isConnected()) {

            GetAllClinicsLocation locationBaseModel = new GetAllClinicsLocation();
            locationBaseModel.setCommandType("get_list_location");
            locationBaseModel.setDoctorAssistantId(doctorListWrapper.getDoctorAssistantId());
            // Gson's default configuration leaves out null fields. Sending an empty string in
            // place of a null global keeps the LastCheckedDtm key in the JSON built below.
            if (AppGlobals.lastCheckedDtm == null)
                locationBaseModel.setLastCheckedDtm("");
            else
                locationBaseModel.setLastCheckedDtm(AppGlobals.lastCheckedDtm);
            locationBaseModel.setMasterDoctorId(doctorListWrapper.getMasterDoctorId());
            locationBaseModel.setDoctorAssistantId(doctorListWrapper.getDoctorAssistantId());

            Gson jsonMapper = new Gson();
            // The request is serialized once for createService and again for the debug log. The
            // model object itself is what getListLocation receives.
            Call<String> call = ApiClient.getInstance().createService(jsonMapper.toJson(locationBaseModel)).getListLocation(locationBaseModel);
            AppLogger.debug("ClinicListLoc Req", jsonMapper.toJson(locationBaseModel));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // body() is already a String, so Gson.toJson logs it as a quoted, escaped JSON
                    // string, or the text null for a missing body.
                    AppLogger.debug("ClinicListLoc Resp", new Gson().toJson(response.body()));
                    // Only 2xx responses are parsed. Other status codes and rejected replies
                    // hide the loader and show a generic error.
                    if (response.isSuccessful()) {
                        GetClinicsLocationResponse clinicsLocationResponse = new GetClinicsLocationResponse();
                        // The instance made on the line above is replaced here. Parsing runs
                        // before ResponseValidator, but the parsed object is only read once
                        // validation passes.
                        clinicsLocationResponse = new Gson().fromJson(response.body(), GetClinicsLocationResponse.class);
                        if (ResponseValidator.getInstance().isValid(response, response.body())) {
                            // isError comes from ResponseBaseModel and flags a server-side failure
                            // inside a successful HTTP reply. The view gets onFailure first, then
                            // the server's own message.
                            if (clinicsLocationResponse.isError()) {
                                ProgressLoader.getInstance(mView.getActivity()).hide();
                                mView.onFailure();
                                mView.showError(clinicsLocationResponse.getMessage());
                            } else {
                                ProgressLoader.getInstance(mView.getActivity()).hide();
                                // The result object is passed to the view exactly as Gson parsed
                                // it.
                                ClinicsListResult clinicsListResult = clinicsLocationResponse.getResult();
                                mView.setClinicsList(clinicsListResult);
                            }
                        } else {
                            ProgressLoader.getInstance(mView.getActivity()).hide();
                            mView.showError(R.string.txt_something_went_wrong);
                        }
                    } else {
                        ProgressLoader.getInstance(mView.getActivity()).hide();
                        mView.showError(R.string.txt_something_went_wrong);
                    }
                }

                // Retrofit calls this when no HTTP response was produced, such as a network error
                // or an exception while handling the reply. It gets the same generic message as a
                // non-2xx reply.
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    ProgressLoader.getInstance(mView.getActivity()).hide();
                    mView.showError(R.string.txt_something_went_wrong);
                }
            });

        } else {
            // Offline, no request is sent, and a network-specific message is shown instead of the
            // generic error.
            ProgressLoader.getInstance(mView.getActivity()).hide();
            mView.showError(R.string.alert_network_error);
        }
    }

    @Override
    public void getListOfDoctorTimingForAppointment(String doctorAssistantId, String locationId, String AppointmentDateTime) {
        // Same flow as getClinicListLocations: the loader first, then the connectivity check, then
        // one enqueued request.
        ProgressLoader.getInstance(mView.getActivity()).show();
        if (NetworkUtils.isConnected()) {

            GetListOfDoctorTimingForAppointment doctorTimingForAppointment = new GetListOfDoctorTimingForAppointment();
            doctorTimingForAppointment.setCommandType("api_list_doctor_timings");
            doctorTimingForAppointment.setDoctorAssistantId(doctorAssistantId);
            doctorTimingForAppointment.setLocationId(locationId);
            // The date-time string is forwarded unparsed, so its format is whatever the caller
            // supplies.
            doctorTimingForAppointment.setAppointmentDateTime(AppointmentDateTime);

            Gson jsonMapper = new Gson();
            Call<String> call = ApiClient.getInstance().createService(jsonMapper.toJson(doctorTimingForAppointment)).getListDoctorTimings(doctorTimingForAppointment);
            AppLogger.debug("getAppointmentLis Req", jsonMapper.toJson(doctorTimingForAppointment));
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.debug("getAppointmentLis Res", new Gson().toJson(response.body()));
                    // Only 2xx replies are parsed. Other status codes hide the loader and show the
                    // generic error.
                    if (response.isSuccessful()) {
                        DoctorAppointmentTimingResponse appointmentTimingResponse = new DoctorAppointmentTimingResponse();
                        appointmentTimingResponse = new Gson().fromJson(response.body(), DoctorAppointmentTimingResponse.class);
                        if (ResponseValidator.getInstance().isValid(response, response.body())) {
                            // Unlike the clinic-list call, a flagged server error here skips
                            // mView.onFailure and only shows the server's message.
                            if (appointmentTimingResponse.isError()) {
                                ProgressLoader.getInstance(mView.getActivity()).hide();
                                mView.showError(appointmentTimingResponse.getMessage());
                            } else {
                                ProgressLoader.getInstance(mView.getActivity()).hide();
                                AppointmentTimingResult appointmentTimingResult = appointmentTimingResponse.getResult();
                                // The whole timing result goes to the view in one call: dates,
                                // slot entries and sub-slots.
                                mView.setDoctorAppointments(appointmentTimingResult);
                            }
                        } else {
                            ProgressLoader.getInstance(mView.getActivity()).hide();
                            mView.showError(R.string.txt_something_went_wrong);
                        }
                    } else {
                        ProgressLoader.getInstance(mView.getActivity()).hide();
                        mView.showError(R.string.txt_something_went_wrong);
                    }
                }

                // Transport failures get the generic error, the same as in the clinic-list
                // callback.
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    ProgressLoader.getInstance(mView.getActivity()).hide();
                    mView.showError(R.string.txt_something_went_wrong);
                }
            });

        } else {
            // No request is sent while offline, and the loader shown above is hidden before the
            // message appears.
            ProgressLoader.getInstance(mView.getActivity()).hide();
            mView.showError(R.string.alert_network_error);
        }
    }
}
