/*
 * Drives the network steps of the appointment booking screen. Each public method builds a typed
 * request with a fixed command name and sends it asynchronously, through the shared ApiClient or,
 * for the Paytm calls, through a client that RetrofitApiUtil builds on the gateway URL. It parses
 * the String reply with Gson and reports the outcome to BookPresenterNewView. Values handed to the
 * view, such as a temporary appointment id, an order number, checksums, a transaction token,
 * status fields and a payment id, are the same kinds of values that other methods here take as
 * parameters, in the order slot check, order id, checksum, token, status, payment record, booking.
 * The presenter keeps no state besides the view and context, so the caller carries these values
 * from one call to the next. The only shared effect is the LoaderManager progress indicator:
 * several success paths leave it showing, and later steps or error paths hide it.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew;

import unnamed.AppLogger;
import unnamed.NetworkUtils;

import android.content.Context;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.DeleteTempAppointmentSlotRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.DeleteTempAppointmentSlotResponseModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.GetAppointmentFeesRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.GetAppointmentFeesResponseModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.GetDoctorActiveLocationRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.GetDoctorActiveLocationResponseModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.GetOrderIdRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.GetOrderIdResponseModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.InsertPaymentDetailRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.InsertPaymentDetailResponseModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.IsAppointmentBlockedRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.IsAppointmentBlockedResponseModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.UpdatePaymentDetailsRequestModel;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model.BookAppointmentRequestModel;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model.BookAppointmentResponseModel;
import apps.driefcase.com.appointments.BookAppointment.model.ClinicsListResult;
import apps.driefcase.com.appointments.BookAppointment.model.DoctorAppointmentTimingResponse;
import apps.driefcase.com.appointments.BookAppointment.model.GetListOfDoctorTimingForAppointment;
import apps.driefcase.com.appointments.BookAppointment.model.LocationListWrapper;
import apps.driefcase.com.paytm.PaytmBodyUserInfo;
import apps.driefcase.com.paytm.PaytmHead;
import apps.driefcase.com.paytm.RequestInitiateTransaction;
import apps.driefcase.com.paytm.RequestPaytmChecksum;
import apps.driefcase.com.paytm.RequestTransactionStatus;
import apps.driefcase.com.paytm.ResponsePaytmChecksum;
import apps.driefcase.com.paytm.ResponsePaytmTransactionToken;
import apps.driefcase.com.paytm.ResponseTransactionStatus;
import apps.driefcase.com.paytm.RetrofitApiUtil;
import apps.driefcase.com.paytm.TransactionAmount;
import apps.driefcase.com.paytm.TransactionBody;

import com.google.gson.Gson;

import unnamed.ApiClient;
import unnamed.ResponseValidator;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertHelper;
import unnamed.LoaderManager;
import unnamed.MessageDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.DialogActionListener;

/**
 * Every method returns at once and delivers its outcome later through mView callbacks, so no
 * method returns data to its caller directly.
 */
public class BookAppointmentNewPresenterImpl implements BookAppointmentNewPresenter {
    /**
     * Read only by getPaytmChecksum, getPaytmToken and getTransactionStatus, which resolve the
     * network-error string themselves and pass text, not a resource id, to showError.
     */
    private Context mContext;
    /**
     * Receives every result and error, and its getActivity() anchors LoaderManager.with,
     * MessageDialog and AlertHelper. Callbacks dereference it when replies arrive, which is some
     * time after the request was queued.
     */
    public BookPresenterNewView mView;

    /**
     * Package-private, so only code in this package can create the presenter. Both arguments are
     * stored as given, and nothing is sent until a method is called.
     */
    BookAppointmentNewPresenterImpl(BookPresenterNewView bookActivityView, Context context) {
        mView = bookActivityView;
        mContext = context;

    }

    /**
     * Called only from bookAppointment after a valid booking. It shows the server's message, and
     * only the positive choice acts; the negative callback is empty.
     */
    private void openDialog(String list) {
        new MessageDialog(mView.getActivity(), list, new DialogActionListener() {
            @Override
            public void onPositive() {
                // Leaving through the activity's back handling is the single action taken once a
                // booking is confirmed.
                mView.getActivity().onBackPressed();
            }

            @Override
            public void onNegative() {

            }
        }).show();

    }

    /**
     * Private follow-up used only by bookAppointment when a payment id was given. It sends the new
     * booking's queue id together with that payment id under update_user_payment_detail. A valid
     * or invalid reply is only logged: it neither hides the loader nor informs the view, and a
     * non-2xx status is not handled at all, so the user sees no outcome from this call unless the
     * connection fails.
     */
    private void updatePaymentDetail(String patientQueueId, String paytmPaymentId) {
        if (NetworkUtils.isNetworkAvailable()) {

            UpdatePaymentDetailsRequestModel updatePaymentDetailsRequestModel = new UpdatePaymentDetailsRequestModel();
            updatePaymentDetailsRequestModel.setCommandType("update_user_payment_detail");
            updatePaymentDetailsRequestModel.setPatientQueueId(patientQueueId);
            updatePaymentDetailsRequestModel.setPaytmPaymentId(paytmPaymentId);


            // getClient also receives the request's JSON text, while the typed model is what the
            // endpoint method sends. Because of enqueue, this method returns before any reply
            // arrives.
            Call<String> bookAppointmentResponseModelCall = ApiClient.getInstance().getClient(new Gson().toJson(updatePaymentDetailsRequestModel)).updatePaymentDetail(updatePaymentDetailsRequestModel);
            AppLogger.log("UpdatePaymentDetailsRequestModel Req", new Gson().toJson(updatePaymentDetailsRequestModel));
            bookAppointmentResponseModelCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.with(mView.getActivity()).hide();
                    mView.showError(R.string.txt_something_went_wrong);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("UpdatePaymentDetailsRequestModel Resp", new Gson().toJson(response.body()));
                    if (response.isSuccessful()) {
                        UpdatePaymentDetailsRequestModel updatePaymentDetailsRequestModel = new UpdatePaymentDetailsRequestModel();
                        Gson gson = new Gson();
                        updatePaymentDetailsRequestModel = gson.fromJson(response.body(), UpdatePaymentDetailsRequestModel.class);
                        if (ResponseValidator.getInstance().isValid(response, response.body())) {
                            AppLogger.log("Valid book Appointmwnt", response.message());

                        } else {

                            AppLogger.log("Error book Appointmwnt", response.message());
                        }

                    }

                }
            });
        } else {
            // When offline nothing is sent: the loader is hidden and a network error shown. Most
            // methods in this class end with the same pattern.
            LoaderManager.with(mView.getActivity()).hide();
            mView.showError(R.string.alert_network_error);
        }

    }

    /**
     * Sends api_book_user_appointment for the chosen assistant, patient, location, date-time and
     * slot list. paytmPaymentId selects the mode: blank means a booking with no payment id,
     * non-blank means a payment id to link to the booking. It must be non-null, since it is
     * trimmed before any check. On a valid reply three steps start in order: the payment link
     * (only when an id is given), deletion of the temporary slot named by tempAppointmentId, and a
     * dialog showing the server's message.
     */
    @Override
    public void bookAppointment(String new_patient, String assistantId, String patientId, String locationId, String emailId, String mobileNo, String appointmentDateTime, String noOfSlotBooked, ArrayList<BookAppointmentRequestModel.SlotId> slotIds, String paytmPaymentId, String tempAppointmentId) {


        // Only the blank-payment mode shows the loader here. insertPaymentDetail's success path,
        // which hands a payment id to the view, leaves its own loader showing, so a paid booking
        // begun with that id runs under the same indicator.
        if (paytmPaymentId.trim().isEmpty()) {

            LoaderManager.with(mView.getActivity()).show();

        }
        if (NetworkUtils.isNetworkAvailable()) {

            BookAppointmentRequestModel bookAppointmentRequestModel = new BookAppointmentRequestModel();
            bookAppointmentRequestModel.setCommandType("api_book_user_appointment");

            bookAppointmentRequestModel.setDoctorAssistantID(assistantId);
            bookAppointmentRequestModel.setUserDetailId(patientId);
            bookAppointmentRequestModel.setEmailId(emailId);
            bookAppointmentRequestModel.setLocationId(locationId);
            bookAppointmentRequestModel.setMobileNo(mobileNo);
            bookAppointmentRequestModel.setAppointmentDateTime(appointmentDateTime);
            bookAppointmentRequestModel.setNoOfSlotBooked(noOfSlotBooked);
            // The slot list is sent as given; noOfSlotBooked is a separate string and is not
            // compared with the list's size here.
            bookAppointmentRequestModel.setSlotList(slotIds);

            Call<String> bookAppointmentResponseModelCall = ApiClient.getInstance().getClient(new Gson().toJson(bookAppointmentRequestModel)).bookAppointment(bookAppointmentRequestModel);
            AppLogger.log("Bookappointment Req", new Gson().toJson(bookAppointmentRequestModel));
            bookAppointmentResponseModelCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.with(mView.getActivity()).hide();
                    mView.showError(R.string.txt_something_went_wrong);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("Bookappointment Resp", new Gson().toJson(response.body()));
                    // Only a 2xx body that ResponseValidator accepts counts as a booking. A
                    // non-2xx status falls through with no message and no change to the loader.
                    if (response.isSuccessful()) {
                        BookAppointmentResponseModel bookAppointmentResponseModel = new BookAppointmentResponseModel();
                        Gson gson = new Gson();
                        bookAppointmentResponseModel = gson.fromJson(response.body(), BookAppointmentResponseModel.class);
                        if (ResponseValidator.getInstance().isValid(response, response.body())) {
                            AppLogger.log("Valid book Appointmwnt", response.message());
                            if (!paytmPaymentId.trim().isEmpty()) {
                                // The queue id comes from the booking's result, so the payment can
                                // be linked only after the booking exists. The update runs in the
                                // background and does not hold up the steps below.
                                updatePaymentDetail(bookAppointmentResponseModel.getResult().getPatientQueueId(), paytmPaymentId);
                            }
                            // The temporary slot is removed after both paid and unpaid bookings.
                            // This path never hides the loader itself; the delete request hides it
                            // when it gets a 2xx reply or fails to connect.
                            deleteTempAppointmentSlot(tempAppointmentId);
                           // The dialog opens at once, without waiting for the requests queued
                           // just above, and those requests may finish in any order.
                           openDialog(bookAppointmentResponseModel.getMessage());

                        } else {

                            AppLogger.log("Error book Appointmwnt", response.message());
                            // A rejected booking hides the loader and shows a generic error, and
                            // the temporary slot is not deleted on this path.
                            LoaderManager.with(mView.getActivity()).hide();
                            mView.showError(R.string.txt_something_went_wrong);
                        }

                    }

                }
            });
        } else {
            // This hide also clears a loader that was already showing when paid mode skipped
            // showing its own.
            LoaderManager.with(mView.getActivity()).hide();
            mView.showError(R.string.alert_network_error);
        }
    }

    /**
     * Deletes the temporary appointment slot named by pattementID, using
     * delete_temp_appointment_slot. Called after a valid booking and after a failed or rejected
     * payment record. A valid or invalid reply is only logged; any 2xx reply hides the loader, and
     * so does a connection failure, which also shows a generic error.
     */
    public void deleteTempAppointmentSlot(String pattementID) {
        if (NetworkUtils.isNetworkAvailable()) {

            DeleteTempAppointmentSlotRequestModel deleteTempAppointmentSlotRequestModel = new DeleteTempAppointmentSlotRequestModel();
            deleteTempAppointmentSlotRequestModel.setCommandType("delete_temp_appointment_slot");
            deleteTempAppointmentSlotRequestModel.setTempAppointmentId(pattementID);

            Call<String> bookAppointmentResponseModelCall = ApiClient.getInstance().getClient(new Gson().toJson(deleteTempAppointmentSlotRequestModel)).deleteTempAppointmentSlot(deleteTempAppointmentSlotRequestModel);
            AppLogger.log("DeleteTempAppointmentSlotRequestModel Req", new Gson().toJson(deleteTempAppointmentSlotRequestModel));
            bookAppointmentResponseModelCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.with(mView.getActivity()).hide();
                    mView.showError(R.string.txt_something_went_wrong);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("DeleteTempAppointmentSlotResponseModel Resp", new Gson().toJson(response.body()));
                    if (response.isSuccessful()) {
                        DeleteTempAppointmentSlotResponseModel deleteTempAppointmentSlotResponseModel = new DeleteTempAppointmentSlotResponseModel();
                        Gson gson = new Gson();
                        deleteTempAppointmentSlotResponseModel = gson.fromJson(response.body(), DeleteTempAppointmentSlotResponseModel.class);
                        if (ResponseValidator.getInstance().isValid(response, response.body())) {
                            AppLogger.log("DeleteTempAppointmentSlot", response.message());

                        } else {

                            AppLogger.log("Error DeleteTempAppointmentSlot", response.message());
                        }
                        // Hidden whatever ResponseValidator decided. bookAppointment's success
                        // path leaves the indicator showing, and this line is what clears it; a
                        // non-2xx reply leaves it visible.
                        LoaderManager.with(mView.getActivity()).hide();
                    }

                }
            });
        } else {
            LoaderManager.with(mView.getActivity()).hide();
            mView.showError(R.string.alert_network_error);
        }

    }

    /**
     * Shows the loader, then asks get_doctor_appointment_fees for the assistant's fee settings. A
     * valid reply sends five fee values to the view in one call. The loader is hidden after any
     * 2xx reply, while a non-2xx reply also shows a generic error.
     */
    @Override
    public void getAppointmentFees(String clinicId, String assistantId) {
        // Shown before the network check, so the offline branch below always has an indicator to
        // hide.
        LoaderManager.with(mView.getActivity()).show();
        if (NetworkUtils.isNetworkAvailable()) {

            GetAppointmentFeesRequestModel getAppointmentFeesRequestModel = new GetAppointmentFeesRequestModel();
            getAppointmentFeesRequestModel.setCommandType("get_doctor_appointment_fees");
            getAppointmentFeesRequestModel.setDoctorAssistantId(assistantId);

            Call<String> bookAppointmentResponseModelCall = ApiClient.getInstance().getClient(new Gson().toJson(getAppointmentFeesRequestModel)).getAppointmentFees(getAppointmentFeesRequestModel);
            AppLogger.log("GetAppointmentFeesRequestModel Req", new Gson().toJson(getAppointmentFeesRequestModel));
            bookAppointmentResponseModelCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.with(mView.getActivity()).hide();
                    mView.showError(R.string.txt_something_went_wrong);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("GetAppointmentFeesResponseModel Resp", new Gson().toJson(response.body()));
                    if (response.isSuccessful()) {
                        GetAppointmentFeesResponseModel getAppointmentFeesResponseModel = new GetAppointmentFeesResponseModel();
                        Gson gson = new Gson();
                        getAppointmentFeesResponseModel = gson.fromJson(response.body(), GetAppointmentFeesResponseModel.class);
                        if (ResponseValidator.getInstance().isValid(response, response.body())) {
                            AppLogger.log("Valid book Appointmwnt", response.message());
                            // The view receives the result's values in this order:
                            // partial-payment-allowed flag, can-book flag, partial amount, full
                            // amount, then the take-amount flag.
                            mView.getPatientList(getAppointmentFeesResponseModel.getResult().getIsPatialPaymentAllowForAppointment(), getAppointmentFeesResponseModel.getResult().getIsUserCanBookAppointment(), getAppointmentFeesResponseModel.getResult().getPartialAmountForBookAppointment(), getAppointmentFeesResponseModel.getResult().getFullAmountForBookAppointment(), getAppointmentFeesResponseModel.getResult().getIsTakeAmountForAppointment());
                            AppLogger.log("FullFees", "" + getAppointmentFeesResponseModel.getResult().getFullAmountForBookAppointment());
                        } else {

                            AppLogger.log("Error book Appointmwnt", response.message());
                        }
                        // An invalid reply is only logged, so the view gets neither fee values nor
                        // an error message; the loader is hidden in both cases.
                        LoaderManager.with(mView.getActivity()).hide();

                    } else {
                        LoaderManager.with(mView.getActivity()).hide();
                        mView.showError(R.string.txt_something_went_wrong);
                    }

                }
            });
        } else {
            LoaderManager.with(mView.getActivity()).hide();
            mView.showError(R.string.alert_network_error);
        }

    }

    /**
     * Shows the loader and requests get_doctor_active_location for the assistant. The returned
     * locations are copied into LocationListWrapper entries and handed to mView.setClinicsList
     * inside a ClinicsListResult.
     */
    @Override
    public void getClinicListLocations(String patientId, String assistantId) {
        LoaderManager.with(mView.getActivity()).show();
        if (NetworkUtils.isNetworkAvailable()) {

            GetDoctorActiveLocationRequestModel getDoctorActiveLocationRequestModel = new GetDoctorActiveLocationRequestModel();
            getDoctorActiveLocationRequestModel.setCommandType("get_doctor_active_location");
            getDoctorActiveLocationRequestModel.setDoctorAssistantId(assistantId);

            Call<String> bookAppointmentResponseModelCall = ApiClient.getInstance().getClient(new Gson().toJson(getDoctorActiveLocationRequestModel)).getDoctorActiveLocation(getDoctorActiveLocationRequestModel);
            AppLogger.log("ClinicListLoc Req", new Gson().toJson(getDoctorActiveLocationRequestModel));
            bookAppointmentResponseModelCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.with(mView.getActivity()).hide();
                    mView.showError(R.string.txt_something_went_wrong);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("ClinicListLoc Resp", new Gson().toJson(response.body()));
                    if (response.isSuccessful()) {
                        GetDoctorActiveLocationResponseModel getDoctorActiveLocationResponseModel = new GetDoctorActiveLocationResponseModel();
                        Gson gson = new Gson();
                        getDoctorActiveLocationResponseModel = gson.fromJson(response.body(), GetDoctorActiveLocationResponseModel.class);
                        if (ResponseValidator.getInstance().isValid(response, response.body())) {
                            // A valid reply can still carry an error flag; in that case the
                            // server's own message is shown instead of the generic one.
                            if (getDoctorActiveLocationResponseModel.isError()) {
                                LoaderManager.with(mView.getActivity()).hide();
                                mView.showError(getDoctorActiveLocationResponseModel.getMessage());

                            } else {
                                LoaderManager.with(mView.getActivity()).hide();
                                ArrayList<GetDoctorActiveLocationResponseModel.LocationList> clinicLists = getDoctorActiveLocationResponseModel.getResult().getLocationList();
                                List<LocationListWrapper> clinicsLists = new ArrayList<>();
                                // Each location becomes a wrapper that holds only its name and id.
                                // An empty location list gives an empty ClinicsListResult, which
                                // is still passed to the view.
                                for (int i = 0; i < clinicLists.size(); i++) {
                                    LocationListWrapper clinicListResult = new LocationListWrapper();

                                    clinicListResult.setLocation(clinicLists.get(i).getLocation());
                                    clinicListResult.setLocationId(clinicLists.get(i).getLocationId());
                                    // Every entry starts with deleted set to false and checked set
                                    // to true, so, for example, three returned locations arrive at
                                    // the view all checked.
                                    clinicListResult.setDeleted(false);
                                    clinicListResult.setChecked(true);
                                    clinicsLists.add(clinicListResult);
                                }
                                ClinicsListResult clinicsListResult = new ClinicsListResult();
                                clinicsListResult.setLocationList(clinicsLists);

                                // The loader was already hidden before the list was built, so the
                                // view receives the list with no indicator showing.
                                mView.setClinicsList(clinicsListResult);
                            }

                        } else {
                            LoaderManager.with(mView.getActivity()).hide();
                            mView.showError(R.string.txt_something_went_wrong);
                        }

                    } else {
                        LoaderManager.with(mView.getActivity()).hide();
                        mView.showError(R.string.txt_something_went_wrong);
                    }

                }
            });
        } else {
            LoaderManager.with(mView.getActivity()).hide();
            mView.showError(R.string.alert_network_error);
        }

    }

    /**
     * Shows the loader and asks check_appointmentslot_is_blocked whether the chosen slot can still
     * be taken, always with teleconsulting set to false. There are three outcomes: no result
     * object, a blocked slot (flag 1), or a free slot. For a free slot, the server's temporary
     * appointment id goes to the view and the loader is left showing.
     */
    @Override
    public void getIsAppointmentBlocked(String new_patient, String assistantId, String patientId, String locationId, String slotId, String replaceValue, String pattementID) {
        LoaderManager.with(mView.getActivity()).show();
        if (NetworkUtils.isNetworkAvailable()) {

            IsAppointmentBlockedRequestModel isAppointmentBlockedRequestModel = new IsAppointmentBlockedRequestModel();
            isAppointmentBlockedRequestModel.setCommandType("check_appointmentslot_is_blocked");
            isAppointmentBlockedRequestModel.setDoctorAssistantId(assistantId);
            // Parameter names differ from the fields they fill: replaceValue is the appointment
            // date-time, pattementID is the number of slots booked, and slotId is the sub-slot id.
            isAppointmentBlockedRequestModel.setAppointmentDateTime(replaceValue);
            isAppointmentBlockedRequestModel.setLocationId(locationId);
            isAppointmentBlockedRequestModel.setNoOfSlotBooked(pattementID);
            isAppointmentBlockedRequestModel.setSubSlotId(slotId);
            isAppointmentBlockedRequestModel.setUserDetailId(patientId);
            isAppointmentBlockedRequestModel.setIsTeleconsulting(false);


            Call<String> bookAppointmentResponseModelCall = ApiClient.getInstance().getClient(new Gson().toJson(isAppointmentBlockedRequestModel)).checkAppointmentSlotBlocked(isAppointmentBlockedRequestModel);
            AppLogger.log("IsAppointmentBlockedRequestModel Req", new Gson().toJson(isAppointmentBlockedRequestModel));
            bookAppointmentResponseModelCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.with(mView.getActivity()).hide();
                    mView.showError(R.string.txt_something_went_wrong);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("isAppointmentBlockedResponseModel Resp", new Gson().toJson(response.body()));

                    if (response.isSuccessful()) {
                        IsAppointmentBlockedResponseModel isAppointmentBlockedResponseModel = new IsAppointmentBlockedResponseModel();
                        Gson gson = new Gson();
                        isAppointmentBlockedResponseModel = gson.fromJson(response.body(), IsAppointmentBlockedResponseModel.class);
                        if (ResponseValidator.getInstance().isValid(response, response.body())) {
                            AppLogger.log("Valid book Appointmwnt", response.message());
                            // A missing result is handled like a refusal: the server's message
                            // appears as an alert and the loader is hidden, with no call to the
                            // view.
                            if (isAppointmentBlockedResponseModel.getResult() == null) {
                                AlertHelper.getInstance().showMessage(mView.getActivity(), isAppointmentBlockedResponseModel.getMessage());
                                LoaderManager.with(mView.getActivity()).hide();
                            } else {
                                // Only the exact value 1 means blocked; any other value, such as
                                // 0, counts as free.
                                if (isAppointmentBlockedResponseModel.getResult().getIsSlotBlocked() == 1) {
                                    AlertHelper.getInstance().showMessage(mView.getActivity(), isAppointmentBlockedResponseModel.getMessage());
                                    LoaderManager.with(mView.getActivity()).hide();

                                } else {

                                    // The loader stays visible here; a later step or an error path
                                    // is left to hide it.
                                    mView.bookAppointmentSlotIsFree(isAppointmentBlockedResponseModel.getResult().getTempAppointmentId());


                                }
                            }
                        } else {

                            AppLogger.log("Error book Appointmwnt", response.message());
                            LoaderManager.with(mView.getActivity()).hide();
                            mView.showError(R.string.txt_something_went_wrong);
                        }

                    }

                }
            });
        } else {
            LoaderManager.with(mView.getActivity()).hide();
            mView.showError(R.string.alert_network_error);
        }
    }

    /**
     * Loads the doctor's timings for a location with api_list_doctor_timings. The same endpoint
     * and reply type serve both cases, and the result goes to one of two view methods depending on
     * appointmentdatetime. That argument must be non-null, because the reply handler trims it.
     */
    @Override
    public void getListOfDoctorTimingForAppointment(String id, String assistantId, String locationId, String appointmentdatetime) {
        // A null or blank location returns at once with no loader, request or message. For example
        // "  " trims to empty and is skipped, so the caller gets no feedback.
        if (locationId != null && !locationId.trim().isEmpty()) {
            LoaderManager.with(mView.getActivity()).show();

            if (NetworkUtils.isNetworkAvailable()) {

                GetListOfDoctorTimingForAppointment getListOfDoctorTimingForAppointmentRequest = new GetListOfDoctorTimingForAppointment();
                getListOfDoctorTimingForAppointmentRequest.setCommandType("api_list_doctor_timings");

                getListOfDoctorTimingForAppointmentRequest.setDoctorAssistantId(assistantId);
                getListOfDoctorTimingForAppointmentRequest.setLocationId(locationId);
                getListOfDoctorTimingForAppointmentRequest.setAppointmentDateTime(appointmentdatetime);


                // The date is sent exactly as given, blank or not; only the reply handler tells
                // the two cases apart.
                Call<String> bookAppointmentResponseModelCall = ApiClient.getInstance().getClient(new Gson().toJson(getListOfDoctorTimingForAppointmentRequest)).getDoctorTimings(getListOfDoctorTimingForAppointmentRequest);
                AppLogger.log("getAppointmentLis Req", new Gson().toJson(getListOfDoctorTimingForAppointmentRequest));
                bookAppointmentResponseModelCall.enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LoaderManager.with(mView.getActivity()).hide();
                        mView.showError(R.string.txt_something_went_wrong);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        AppLogger.log("getAppointmentLis Res", new Gson().toJson(response.body()));
                        if (response.isSuccessful()) {
                            DoctorAppointmentTimingResponse doctorAppointmentTimingResponse = new DoctorAppointmentTimingResponse();
                            Gson gson = new Gson();
                            doctorAppointmentTimingResponse = gson.fromJson(response.body(), DoctorAppointmentTimingResponse.class);
                            if (ResponseValidator.getInstance().isValid(response, response.body())) {
                                // An error flag in a valid reply shows the generic message, unlike
                                // getClinicListLocations, which shows the server's own text.
                                if (doctorAppointmentTimingResponse.isError()) {
                                    LoaderManager.with(mView.getActivity()).hide();
                                    mView.showError(R.string.txt_something_went_wrong);

                                } else {
                                    LoaderManager.with(mView.getActivity()).hide();

                                    // A date fills the slot list; without one the week days are shown
                                    if (!appointmentdatetime.trim().isEmpty()) {
                                        mView.setSlotList(doctorAppointmentTimingResponse.getResult());
                                    } else {
                                        mView.setWeeKDayRecycler(doctorAppointmentTimingResponse.getResult());

                                    }
                                }

                            } else {
                                LoaderManager.with(mView.getActivity()).hide();
                                mView.showError(R.string.txt_something_went_wrong);
                            }

                        } else {
                            LoaderManager.with(mView.getActivity()).hide();
                            mView.showError(R.string.txt_something_went_wrong);
                        }

                    }
                });
            } else {
                LoaderManager.with(mView.getActivity()).hide();
                mView.showError(R.string.alert_network_error);
            }
        }
    }

    /**
     * Requests get_orderno_by_type with riview as the order type. It shows no loader itself,
     * although its error paths hide one. A valid reply without an error flag passes the order
     * number to the view's getPayTMCheckSum and leaves the loader as it is.
     */
    @Override
    public void getOrderId(String riview) {
        if (NetworkUtils.isNetworkAvailable()) {

            GetOrderIdRequestModel getOrderIdRequestModel = new GetOrderIdRequestModel();
            getOrderIdRequestModel.setCommandType("get_orderno_by_type");
            getOrderIdRequestModel.setOrderType(riview);

            Call<String> bookAppointmentResponseModelCall = ApiClient.getInstance().getClient(new Gson().toJson(getOrderIdRequestModel)).getOrderId(getOrderIdRequestModel);
            AppLogger.log("GetOrderIdRequestModel Req", new Gson().toJson(getOrderIdRequestModel));
            bookAppointmentResponseModelCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.with(mView.getActivity()).hide();
                    mView.showError(R.string.txt_something_went_wrong);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("GetOrderIdResponseModel Resp", new Gson().toJson(response.body()));
                    if (response.isSuccessful()) {
                        GetOrderIdResponseModel getOrderIdResponseModel = new GetOrderIdResponseModel();
                        Gson gson = new Gson();
                        getOrderIdResponseModel = gson.fromJson(response.body(), GetOrderIdResponseModel.class);
                        if (ResponseValidator.getInstance().isValid(response, response.body())) {
                            // With the error flag set, the loader is hidden and the server's
                            // message text is shown.
                            if (getOrderIdResponseModel.isError()) {
                                LoaderManager.with(mView.getActivity()).hide();
                                mView.showError(getOrderIdResponseModel.getMessage());
                            } else {
                                AppLogger.log("GetOrderIdResponseModel message", response.message());
                                mView.getPayTMCheckSum(getOrderIdResponseModel.getResult().getOrderNo());
                            }

                        } else {
                            // An invalid reply hides the loader but shows no message, so the flow
                            // simply stops from the user's point of view.
                            AppLogger.log("GetOrderIdResponseModel message", response.message());
                            LoaderManager.with(mView.getActivity()).hide();
                        }

                    } else {
                        LoaderManager.with(mView.getActivity()).hide();
                        mView.showError(R.string.txt_something_went_wrong);
                    }

                }
            });
        } else {
            LoaderManager.with(mView.getActivity()).hide();
            mView.showError(R.string.alert_network_error);
        }
    }

    /**
     * Asks the backend, under generate_paytm_checksum, for signing data: orderId, fees as the
     * value and tempAppointmentId as the customer id. A valid reply without an error flag gives
     * the gateway settings to the view's setCheckSum. An invalid reply or a non-2xx status shows
     * no message and leaves the loader unchanged.
     */
    @Override
    public void getPaytmChecksum(String orderId, String fees, String tempAppointmentId) {

        if (NetworkUtils.isNetworkAvailable()) {

            RequestPaytmChecksum requestPaytmChecksum = new RequestPaytmChecksum();
            requestPaytmChecksum.setCommandType("generate_paytm_checksum");
            requestPaytmChecksum.setOrderId(orderId);
            requestPaytmChecksum.setValue(fees);
            // The customer id sent here is tempAppointmentId, whereas getPaytmToken takes its
            // customer id as a separate argument.
            requestPaytmChecksum.setCustId(tempAppointmentId);

            AppLogger.log("PatientInformationPresenter", "generate_paytm_checksum Req : " + new Gson().toJson(requestPaytmChecksum));

            ApiClient.getInstance().getClient(new Gson().toJson(requestPaytmChecksum)).generatePaytmChecksum(requestPaytmChecksum).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.with(mView.getActivity()).hide();
                    mView.showError(R.string.txt_something_went_wrong);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        ResponsePaytmChecksum responsePayTMChecksum = new ResponsePaytmChecksum();

                        Gson gson = new Gson();
                        responsePayTMChecksum = gson.fromJson(response.body(), ResponsePaytmChecksum.class);

                        if (ResponseValidator.getInstance().isValid(response, response.body())) {
                            if (responsePayTMChecksum.isError()) {
                                mView.showError(responsePayTMChecksum.getMessage());
                                LoaderManager.with(mView.getActivity()).hide();
                            } else {
                                // Both checksums have every '|' replaced by '+' before they reach
                                // the view; for example "ab|cd" becomes "ab+cd". The six arguments
                                // are, in order: checksum, MID, website name, request type,
                                // gateway API URL and status checksum.
                                mView.setCheckSum(responsePayTMChecksum.getResult().getChecksum().replace('|', '+'), responsePayTMChecksum.getResult().getMID(), responsePayTMChecksum.getResult().getWebsiteName(), responsePayTMChecksum.getResult().getRequestType(), responsePayTMChecksum.getResult().getPatmAPIUrl(), responsePayTMChecksum.getResult().getChecksumForStatus().replace('|', '+'));

                            }

                        }
                    }
                }
            });
        } else {
            // The message is resolved through mContext and passed as text, and the loader is not
            // hidden on this path.
            mView.showError(mContext.getString(R.string.alert_network_error));
        }

    }

    /**
     * Starts a gateway transaction. It builds a RequestInitiateTransaction whose body holds the
     * MID, order id, amount, customer id, request type, website name and callback URL, and whose
     * head carries token as the signature. The request goes through RetrofitApiUtil on the
     * paytmURL base rather than through ApiClient. A 2xx reply's transaction token goes to the
     * view's paytmOrder along with the same base URL.
     */
    @Override
    public void getPaytmToken(String MID, String orderIDD, String amount, String tempMonileNumber, String token, String websiteName, String RequestType, String paytmURL) {

        if (NetworkUtils.isNetworkAvailable()) {

            TransactionAmount transactionAmount = new TransactionAmount();
            transactionAmount.setValue(amount);

            PaytmBodyUserInfo paytmBodyUserInfo = new PaytmBodyUserInfo();
            // tempMonileNumber becomes the customer id in the gateway's user info.
            paytmBodyUserInfo.setCustId(tempMonileNumber);

            TransactionBody transactionBody = new TransactionBody();
            transactionBody.setMid(MID);
            transactionBody.setOrderId(orderIDD);
            transactionBody.setTxnAmount(transactionAmount);
            transactionBody.setUserInfo(paytmBodyUserInfo);
            transactionBody.setRequestType(RequestType);
            transactionBody.setWebsiteName(websiteName);
            // Built by plain concatenation, so paytmURL must end with a path separator. With base
            // "B/" and order "ORD7" the callback is "B/theia/paytmCallback?ORDER_ID=ORD7", whereas
            // a base "B" would give "Btheia/...".
            transactionBody.setCallbackUrl(paytmURL + "theia/paytmCallback?ORDER_ID=" + orderIDD);

            PaytmHead head = new PaytmHead();
            // token is sent only as the head signature; the body carries no signature field.
            head.setSignature(token);

            RequestInitiateTransaction transactionToken = new RequestInitiateTransaction();

            transactionToken.setBody(transactionBody);
            transactionToken.setHead(head);

            AppLogger.log("getPaytmToken", "InitiateTransaction Req: " + new Gson().toJson(transactionToken));

            // getTransactionToken receives MID and the order id as separate arguments, besides the
            // body that already contains both.
            RetrofitApiUtil.getInstance(paytmURL).getClient(new Gson().toJson(transactionToken)).getTransactionToken(MID, orderIDD, transactionToken).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // The Paytm methods hide the indicator through LoaderManager.getInstance()
                    // rather than with(activity), so this path does not go through
                    // mView.getActivity().
                    LoaderManager.getInstance().hide();
                    mView.showError(R.string.txt_something_went_wrong);

                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    AppLogger.log("getPaytmToken", "InitiateTransaction Resp: " + response);

                    if (response.isSuccessful()) {
                        ResponsePaytmTransactionToken responsePaytmTransactionToken = new ResponsePaytmTransactionToken();
                        Gson gson = new Gson();
                        responsePaytmTransactionToken = gson.fromJson(response.body(), ResponsePaytmTransactionToken.class);
                        AppLogger.log("getPaytmToken", "InitiateTransaction Resp: " + new Gson().toJson(responsePaytmTransactionToken));

                        // The loader is not hidden on success; it stays up while the view
                        // continues with the token.
                        mView.paytmOrder(responsePaytmTransactionToken.getBody().getTxnToken(), paytmURL);


                    } else {
                        LoaderManager.getInstance().hide();
                        mView.showError(R.string.txt_something_went_wrong);
                    }
                }

            });
        } else {
            mView.showError(mContext.getString(R.string.alert_network_error));
        }
    }

    /**
     * Asks the gateway at base patm for the status of an order, sending MID, ORDERID and
     * Checksumhash, then forwards fourteen fields of the reply to the view's insertPaymentDetail.
     * Unlike the other two Paytm methods, it shows the loader itself and hides it as soon as any
     * reply arrives.
     */
    @Override
    public void getTransactionStatus(String MID, String ORDERID, String Checksumhash, String patm) {

        if (NetworkUtils.isNetworkAvailable()) {
            LoaderManager.getInstance().show();

            RequestTransactionStatus requestTransactionStatus = new RequestTransactionStatus();
            requestTransactionStatus.setMID(MID);
            requestTransactionStatus.setORDERID(ORDERID);
            requestTransactionStatus.setCHECKSUMHASH(Checksumhash);

            AppLogger.log("getTransactionStatus", "TransactionStatus Req: " + new Gson().toJson(requestTransactionStatus));

            RetrofitApiUtil.getInstance(patm).getClient(new Gson().toJson(requestTransactionStatus)).getTransactionStatus(requestTransactionStatus).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance().hide();
                    mView.showError(R.string.txt_something_went_wrong);

                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    // Hidden before the status check, so any reply, 2xx or not, clears the
                    // indicator, and a non-2xx reply then ends the flow without a message.
                    LoaderManager.getInstance().hide();

                    if (response.isSuccessful()) {
                        ResponseTransactionStatus responseTransactionStatus = new ResponseTransactionStatus();
                        Gson gson = new Gson();
                        responseTransactionStatus = gson.fromJson(response.body(), ResponseTransactionStatus.class);

                        AppLogger.log("getTransactionStatus ", "InitiateTransaction Resp: " + new Gson().toJson(responseTransactionStatus));

                        // The view receives the fields in this order: transaction id, bank
                        // transaction id, order id, amount, status, type, gateway name, response
                        // code, response message, bank name, MID, payment mode, refund amount,
                        // transaction date.
                        mView.insertPaymentDetail(responseTransactionStatus.getTXNID(), responseTransactionStatus.getBANKTXNID(), responseTransactionStatus.getORDERID(), responseTransactionStatus.getTXNAMOUNT(), responseTransactionStatus.getSTATUS(), responseTransactionStatus.getTXNTYPE(), responseTransactionStatus.getGATEWAYNAME(), responseTransactionStatus.getRESPCODE(), responseTransactionStatus.getRESPMSG(), responseTransactionStatus.getBANKNAME(), responseTransactionStatus.getMID(), responseTransactionStatus.getPAYMENTMODE(), responseTransactionStatus.getREFUNDAMT(), responseTransactionStatus.getTXNDATE());

                    }
                }

            });
        } else {
            mView.showError(mContext.getString(R.string.alert_network_error));
        }


    }

    /**
     * Records a gateway outcome with insert_user_payment_detail, sending the booking context
     * (assistant, location, user, time slot, order, amount, date) along with the gateway's
     * transaction fields. After a valid reply, TXNSTATUS alone decides the path: "TXN_SUCCESS"
     * hands the new payment id to the view's bookAppointment, and any other value deletes the
     * temporary slot named by tempAppointmentId and shows "Transaction Failed". TXNSTATUS must be
     * non-null, since equals is called on it.
     */
    @Override
    public void insertPaymentDetail(String orderInfoEncrdataKey, String doctorAssistantId, String locationId, String userDetailId, String timeSlotId, String orderId, String paymentAmount, String appointmentDate, String TXNSTATUS, String bankName, String txnAmount, String txnId, String txnDate, String respCode, String paymentMode, String bankTxnId, String currency, String gatewayName, String respMsg, String refundAmt, String txnType, String tempAppointmentId) {


        // Shown before the network check, so the offline branch's hide always has a matching show.
        LoaderManager.with(mView.getActivity()).show();

        if (NetworkUtils.isNetworkAvailable()) {
            InsertPaymentDetailRequestModel insertPaymentDetailRequestModel = new InsertPaymentDetailRequestModel();
            insertPaymentDetailRequestModel.setCommandType("insert_user_payment_detail");
            insertPaymentDetailRequestModel.setDoctorAssistantId(doctorAssistantId);
            insertPaymentDetailRequestModel.setLocationId(locationId);
            insertPaymentDetailRequestModel.setUserDetailId(userDetailId);
            insertPaymentDetailRequestModel.setTimeSlotId(timeSlotId);
            insertPaymentDetailRequestModel.setOrderId(orderId);
            insertPaymentDetailRequestModel.setPaymentAmount(paymentAmount);
            insertPaymentDetailRequestModel.setAppointmentDate(appointmentDate);
            insertPaymentDetailRequestModel.setTXNSTATUS(TXNSTATUS);
            insertPaymentDetailRequestModel.setBANKNAME(bankName);
            insertPaymentDetailRequestModel.setTXNAMOUNT(txnAmount);
            insertPaymentDetailRequestModel.setTXNID(txnId);
            insertPaymentDetailRequestModel.setTXNDATE(txnDate);
            insertPaymentDetailRequestModel.setRESPCODE(respCode);
            insertPaymentDetailRequestModel.setPAYMENTMODE(paymentMode);
            insertPaymentDetailRequestModel.setBANKTXNID(bankTxnId);
            insertPaymentDetailRequestModel.setCURRENCY(currency);
            insertPaymentDetailRequestModel.setGATEWAYNAME(gatewayName);
            insertPaymentDetailRequestModel.setRESPMSG(respMsg);
            insertPaymentDetailRequestModel.setREFUNDAMT(refundAmt);
            insertPaymentDetailRequestModel.setTXNTYPE(txnType);


            Call<String> bookAppointmentResponseModelCall = ApiClient.getInstance().getClient(new Gson().toJson(insertPaymentDetailRequestModel)).insertPaymentDetail(insertPaymentDetailRequestModel);
            AppLogger.log("insertPaytmPaymentDetail Req", new Gson().toJson(insertPaymentDetailRequestModel));
            bookAppointmentResponseModelCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.with(mView.getActivity()).hide();
                    mView.showError(R.string.txt_something_went_wrong);
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("insertPaytmPaymentDetail Resp", new Gson().toJson(response.body()));

                    if (response.isSuccessful()) {
                        InsertPaymentDetailResponseModel insertPaymentDetailResponseModel = new InsertPaymentDetailResponseModel();
                        Gson gson = new Gson();
                        insertPaymentDetailResponseModel = gson.fromJson(response.body(), InsertPaymentDetailResponseModel.class);
                        if (ResponseValidator.getInstance().isValid(response, response.body())) {
                            AppLogger.log("Valid book Appointmwnt", response.message());
                            // The match is exact and case-sensitive: "TXN_SUCCESS" passes, while
                            // "txn_success" or any other status takes the failure branch.
                            if (TXNSTATUS.equals("TXN_SUCCESS")) {
                                // The loader stays visible on success; this class's
                                // bookAppointment shows no loader of its own when it is given a
                                // non-blank payment id.
                                mView.bookAppointment(insertPaymentDetailResponseModel.getResult().getPaymentId());

                            } else {
                                // A failed payment releases the temporary slot before the alert.
                                // The loader is hidden here directly, and again when the delete
                                // gets a 2xx reply.
                                deleteTempAppointmentSlot(tempAppointmentId);
                                AlertHelper.getInstance().showMessage(mView.getActivity(), "Transaction Failed");
                                LoaderManager.with(mView.getActivity()).hide();

                            }

                        } else {

                            AppLogger.log("Error book Appointmwnt", response.message());
                            // A rejected payment record also releases the temporary slot, then
                            // hides the loader and shows the generic error.
                            deleteTempAppointmentSlot(tempAppointmentId);
                            LoaderManager.with(mView.getActivity()).hide();
                            mView.showError(R.string.txt_something_went_wrong);
                        }

                    }

                }
            });
        } else {
            LoaderManager.with(mView.getActivity()).hide();
            mView.showError(R.string.alert_network_error);
        }


    }


}
