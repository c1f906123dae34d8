/*
 * Turns the token-booking screen's requests into asynchronous network calls and passes the parsed
 * results back to the screen. Each public method first checks connectivity. It then builds a
 * request model tagged with a command string, logs its Gson JSON and enqueues a Retrofit call with
 * a String body. In the callback it parses that body into a response model and either shows an
 * error or calls a BookTokenView method. Only the context, the view, the singleton loader and the
 * alert helper are shared between calls. The payment methods line up so that values one step hands
 * the view (an order number; checksums, merchant id, website name, request type and URL; a payment
 * id) are the arguments a later step takes.
 */
package apps.driefcase.com.appointments.booktoken;

import unnamed.ActivityHelper;
import unnamed.AppConstants;
import unnamed.AppLogger;
import unnamed.NetworkUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.GetDoctorActiveLocationRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.GetDoctorActiveLocationResponseModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.GetOrderIdRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.GetOrderIdResponseModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.InsertPaymentDetailRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.UpdatePaymentDetailsRequestModel;
import apps.driefcase.com.appointments.booktoken.model.GetClinicTimingRequest;
import apps.driefcase.com.appointments.booktoken.model.GetClinicTimingResponse;
import apps.driefcase.com.appointments.booktoken.model.GetDoctorTokenRequest;
import apps.driefcase.com.appointments.booktoken.model.GetDoctorTokenResponse;
import apps.driefcase.com.appointments.booktoken.model.GetInProcessTokenRequest;
import apps.driefcase.com.appointments.booktoken.model.GetInProcessTokenResponse;
import apps.driefcase.com.appointments.booktoken.model.GetWalkinAppointmentTokenRequest;
import apps.driefcase.com.appointments.booktoken.model.GetWalkinAppointmentTokenResponse;
import apps.driefcase.com.appointments.booktoken.model.InsertUserPaymentDetailReponse;
import apps.driefcase.com.appointments.booktoken.model.UpdateUserPaymentDetailResponse;
import apps.driefcase.com.getlists.model.LocationListModel;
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

import unnamed.AlertHelper;
import unnamed.LoaderManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for booking a doctor's token. It holds no booking state of its own: every result is
 * pushed straight to the view, and the view decides which call comes next.
 */
public class BookTokenPresenterImpl implements BookTokenPresenter {

    /**
     * Cast to Activity whenever AlertHelper shows a message, and used to build the result dialog,
     * so it has to be an Activity context or those paths fail at runtime.
     */
    Context mContext;
    /**
     * Receiver of every result and error callback; some loader calls also take their Activity from
     * it through getActivity().
     */
    BookTokenView mView;

    /**
     * Stores both references as given; nothing is validated or copied.
     */
    public BookTokenPresenterImpl(Context context, BookTokenView view){
        this.mContext = context;
        this.mView = view;
    }

    /**
     * Fetches the doctor's clinic and token-booking timings for one location. The loader is shown
     * before the connectivity check, so the offline branch, the failure callback and both parsed
     * outcomes each hide it again.
     */
    @Override
    public void getClinicTimings(String doctorAssistantID,String locationId) {

        LoaderManager.getInstance(mContext).show();

        if (NetworkUtils.isNetworkAvailable()) {

            GetClinicTimingRequest getClinicTimingRequest = new GetClinicTimingRequest();
            getClinicTimingRequest.setCommandType("get_doctor_clinic_time");
            getClinicTimingRequest.setDoctorAssistantID(doctorAssistantID);
            getClinicTimingRequest.setLocationId(locationId);

            // The serialized request goes to getApiService and the model itself goes to the
            // endpoint method. The request is then logged as JSON.
            Call<String> call = ApiClient.getInstance().getApiService(new Gson().toJson(getClinicTimingRequest)).getClinicTimings(getClinicTimingRequest);
            AppLogger.log("GetClinicTimingRequest", new Gson().toJson(getClinicTimingRequest));

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("GetClinicTimingResponse", new Gson().toJson(response.body()));
                    GetClinicTimingResponse getClinicTimingResponse = new GetClinicTimingResponse();
                    // The body is parsed before the validator runs, so the placeholder from the
                    // line above is always replaced by whatever Gson returns for the body.
                    getClinicTimingResponse = new Gson().fromJson(response.body(), GetClinicTimingResponse.class);
                    // Only a body accepted by ResponseValidator reaches the view; a rejected one
                    // produces no view callback from this method.
                    if (ResponseValidator.getInstance().validate(response, response.body())) {
                        // On a server-side error flag the view only gets the flag itself, not the
                        // message text.
                        if (getClinicTimingResponse.isError()) {
                            mView.onGetClinicTimingsError(getClinicTimingResponse.isError());
                            LoaderManager.getInstance(mContext).hide();
                        } else {
                            // Passes twelve result fields positionally, in this order: from time,
                            // to time, token booking from and end times, doctor availability, time
                            // slot id, booking start and end in minutes, token fee, partial fee,
                            // partial-payment flag and take-amount flag. Reordering the getters
                            // silently swaps the view's arguments.
                            mView.onGetClinicTimings(getClinicTimingResponse.getResult().getFromTime(),getClinicTimingResponse.getResult().getToTime(),getClinicTimingResponse.getResult().getTokenBookingFromTime(),getClinicTimingResponse.getResult().getTokenBookingEndTime(),getClinicTimingResponse.getResult().getIsDoctorAvailable(),getClinicTimingResponse.getResult().getTimeSlotId(),getClinicTimingResponse.getResult().getTokenBookingSartTimeInMinutes(),getClinicTimingResponse.getResult().getTokenBookingEndTimeInMinutes(),getClinicTimingResponse.getResult().getDoctorTokenfees(),getClinicTimingResponse.getResult().getDoctorTokenPartialfees(),getClinicTimingResponse.getResult().getIsPartialPaymentAllowForToken(),getClinicTimingResponse.getResult().getIsTakeAmountForToken());
                            LoaderManager.getInstance(mContext).hide();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Transport failures and offline state give the same network-error alert, so
                    // the user can't tell them apart.
                    AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
                    LoaderManager.getInstance(mContext).hide();
                }
            });
        }
        else{
            AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
            LoaderManager.getInstance(mContext).hide();
        }

    }

    /**
     * Requests the current token for a doctor, location and time slot. It shows and hides the
     * loader in the same way as getClinicTimings.
     */
    @Override
    public void getDoctorToken(String doctorAssistantID,String locationId, String timeslotId) {

        LoaderManager.getInstance(mContext).show();

        if (NetworkUtils.isNetworkAvailable()) {

            GetDoctorTokenRequest getDoctorTokenRequest = new GetDoctorTokenRequest();
            getDoctorTokenRequest.setCommandType("get_doctor_token");
            getDoctorTokenRequest.setDoctorAssistantID(doctorAssistantID);
            getDoctorTokenRequest.setLocationId(locationId);
            getDoctorTokenRequest.setTimeSlotId(timeslotId);

            Call<String> call = ApiClient.getInstance().getApiService(new Gson().toJson(getDoctorTokenRequest)).getDoctorToken(getDoctorTokenRequest);
            AppLogger.log("GetDoctorTokenRequest", new Gson().toJson(getDoctorTokenRequest));

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("GetDoctorTokenResponse", new Gson().toJson(response.body()));
                    GetDoctorTokenResponse getDoctorTokenResponse = new GetDoctorTokenResponse();
                    getDoctorTokenResponse = new Gson().fromJson(response.body(), GetDoctorTokenResponse.class);
                    if (ResponseValidator.getInstance().validate(response, response.body())) {
                        // An error flag is reported twice: as an alert with the server message,
                        // and to the view along with that same message.
                        if (getDoctorTokenResponse.isError()) {
                            AlertHelper.getInstance().showMessage((Activity) mContext, getDoctorTokenResponse.getMessage());
                            mView.onGetDoctorTokenError(getDoctorTokenResponse.isError(), getDoctorTokenResponse.getMessage());
                            LoaderManager.getInstance(mContext).hide();
                        } else {
                            // Forwards the token, the active-token-system flag, the
                            // appointment-full flag and the in-process token number, in that
                            // order.
                            mView.onGetDoctorToken(getDoctorTokenResponse.getResult().getToken(),getDoctorTokenResponse.getResult().getIsActiveTokenSystem(),getDoctorTokenResponse.getResult().getIsAppointmentFull(),getDoctorTokenResponse.getResult().getInProcessTokenNo());
                            LoaderManager.getInstance(mContext).hide();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
                    LoaderManager.getInstance(mContext).hide();
                }
            });
        }
        else{
            AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
            LoaderManager.getInstance(mContext).hide();
        }

    }

    /**
     * Asks which token is being served now, using the given token id. Unlike the two calls above
     * it neither shows nor hides the loader, so it can run without blocking the screen.
     */
    @Override
    public void getInProcessToken(String doctorAssistantID,String locationId, String tokenId) {

        if (NetworkUtils.isNetworkAvailable()) {

            GetInProcessTokenRequest getInProcessTokenRequest = new GetInProcessTokenRequest();
            getInProcessTokenRequest.setCommandType("get_inprocess_tokenno");
            getInProcessTokenRequest.setDoctorAssistantID(doctorAssistantID);
            getInProcessTokenRequest.setLocationId(locationId);
            getInProcessTokenRequest.setTokenId(tokenId);

            Call<String> call = ApiClient.getInstance().getApiService(new Gson().toJson(getInProcessTokenRequest)).getInProcessToken(getInProcessTokenRequest);
            AppLogger.log("GetInProcessTokenRequest", new Gson().toJson(getInProcessTokenRequest));

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("GetInProcessTokenResponse", new Gson().toJson(response.body()));
                    GetInProcessTokenResponse getInProcessTokenResponse = new GetInProcessTokenResponse();
                    getInProcessTokenResponse = new Gson().fromJson(response.body(), GetInProcessTokenResponse.class);
                    if (ResponseValidator.getInstance().validate(response, response.body())) {
                        // A server error appears only as an alert; the view gets no error callback
                        // here.
                        if (getInProcessTokenResponse.isError()) {
                            AlertHelper.getInstance().showMessage((Activity) mContext, getInProcessTokenResponse.getMessage());
                        } else {
                            mView.onGetInProcessToken(getInProcessTokenResponse.getResult().getToken());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
                }
            });
        }
        else{
            AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
        }

    }

    /**
     * Loads the doctor's active clinic locations. Only docAssistantId goes into the request. This
     * method never shows the loader, but its callbacks hide the one obtained through the view's
     * Activity.
     */
    @Override
    public void getLocationList(String doctorId, String docAssistantId) {

        if (NetworkUtils.isNetworkAvailable()) {

            GetDoctorActiveLocationRequestModel mShowClinicLocRequestModel = new GetDoctorActiveLocationRequestModel();
            mShowClinicLocRequestModel.setCommandType("get_doctor_active_location");
            mShowClinicLocRequestModel.setDoctorAssistantId(docAssistantId);

            Call<String> call = ApiClient.getInstance().getApiService(new Gson().toJson(mShowClinicLocRequestModel)).getDoctorActiveLocation(mShowClinicLocRequestModel);
            AppLogger.log("ClinicListLoc Req", new Gson().toJson(mShowClinicLocRequestModel));

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("ClinicListLoc Resp", new Gson().toJson(response.body()));
                    // Non-2xx responses are dropped without parsing and without hiding the loader.
                    if (response.isSuccessful()) {
                        GetDoctorActiveLocationResponseModel mShowClinicLocResponseModel = new GetDoctorActiveLocationResponseModel();
                        mShowClinicLocResponseModel = new Gson().fromJson(response.body(), GetDoctorActiveLocationResponseModel.class);
                        if (ResponseValidator.getInstance().validate(response, response.body())) {
                            if (mShowClinicLocResponseModel.isError()) {
                                LoaderManager.getInstance(mView.getActivity()).hide();
                                mView.showError(mShowClinicLocResponseModel.getMessage());
                            } else {
                                LoaderManager.getInstance(mView.getActivity()).hide();
                                ArrayList<LocationListModel> locationListModels = new ArrayList<LocationListModel>();
                                // Copies each server entry into a LocationListModel built from its
                                // location id and location name, keeping the server's order.
                                for (int i = 0; i < mShowClinicLocResponseModel.getResult().getLocationList().size(); i++) {
                                    locationListModels.add(new LocationListModel(mShowClinicLocResponseModel.getResult().getLocationList().get(i).getLocationId(), mShowClinicLocResponseModel.getResult().getLocationList().get(i).getLocation()));
                                }
                                // An empty list is never sent to the view, so a doctor with no
                                // active locations gets no callback and no message.
                                if (locationListModels.size() > 0) {
                                    mView.onGetLocationList(locationListModels);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance(mView.getActivity()).hide();
                    // Errors here go through the view's showError, whereas the offline branch
                    // below uses AlertHelper.
                    mView.showError(R.string.txt_something_went_wrong);
                }
            });
        }
        else{
            AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
        }

    }

    /**
     * Requests a new order number for the given order type; the view receives it through
     * onGetOrderNo.
     */
    @Override
    public void getOrderId(String orderType) {
        if (NetworkUtils.isNetworkAvailable()) {

            GetOrderIdRequestModel mGetOrderIdRequestModel = new GetOrderIdRequestModel();
            mGetOrderIdRequestModel.setCommandType("get_orderno_by_type");
            mGetOrderIdRequestModel.setOrderType(orderType);

            Call<String> call = ApiClient.getInstance().getApiService(new Gson().toJson(mGetOrderIdRequestModel)).getOrderNo(mGetOrderIdRequestModel);
            AppLogger.log("GetOrderIdRequestModel Req", new Gson().toJson(mGetOrderIdRequestModel));

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("GetOrderIdResponseModel Resp", new Gson().toJson(response.body()));
                    if (response.isSuccessful()) {
                        GetOrderIdResponseModel mGetOrderIdResponseModel = new GetOrderIdResponseModel();
                        mGetOrderIdResponseModel = new Gson().fromJson(response.body(), GetOrderIdResponseModel.class);
                        if (ResponseValidator.getInstance().validate(response, response.body())) {
                            // A server error hides the loader and shows the server message through
                            // the view.
                            if (mGetOrderIdResponseModel.isError()) {
                                LoaderManager.getInstance(mView.getActivity()).hide();
                                mView.showError(mGetOrderIdResponseModel.getMessage());
                            } else {
                                // The success branch leaves the loader as it is and hands over
                                // only the order number.
                                AppLogger.log("GetOrderIdResponseModel message", response.message());
                                mView.onGetOrderNo(mGetOrderIdResponseModel.getResult().getOrderNo());
                            }
                        } else {
                            // A response the validator rejects hides the loader after logging the
                            // HTTP message, but shows the user no error.
                            AppLogger.log("GetOrderIdResponseModel message", response.message());
                            LoaderManager.getInstance(mView.getActivity()).hide();
                        }
                    } else {
                        LoaderManager.getInstance(mView.getActivity()).hide();
                        mView.showError(R.string.txt_something_went_wrong);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    LoaderManager.getInstance(mView.getActivity()).hide();
                    mView.showError(R.string.txt_something_went_wrong);
                }
            });
        }
        else{
            // When offline this method reports through the view's showError, unlike the
            // AlertHelper alerts used by most of the other methods.
            LoaderManager.getInstance(mView.getActivity()).hide();
            mView.showError(R.string.alert_network_error);
        }
    }

    /**
     * Asks the backend to generate checksums for an order, amount and customer id. The view
     * receives the checksum together with the merchant and endpoint settings that getPaytmToken
     * and getTransactionStatus take as arguments.
     */
    @Override
    public void getPaytmChecksum(String orderId, String amount, String custId) {

        if (NetworkUtils.isNetworkAvailable()) {
            RequestPaytmChecksum mRequestPaytmChecksum = new RequestPaytmChecksum();
            mRequestPaytmChecksum.setCommandType("generate_paytm_checksum");
            mRequestPaytmChecksum.setOrderId(orderId);
            mRequestPaytmChecksum.setValue(amount);
            mRequestPaytmChecksum.setCustId(custId);

            /**
             * Log the information
             */
            AppLogger.log("PatientInformationPresenter", "generate_paytm_checksum Req : " + new Gson().toJson(mRequestPaytmChecksum));
            Call<String> call = ApiClient.getInstance().getApiService(new Gson().toJson(mRequestPaytmChecksum)).generatePaytmChecksum(mRequestPaytmChecksum);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A non-2xx response or a rejected body leaves the view uncalled; only a
                    // server error flag reaches showError.
                    if (response.isSuccessful()) {
                        ResponsePaytmChecksum responsePaytmChecksum = new ResponsePaytmChecksum();
                        responsePaytmChecksum = new Gson().fromJson(response.body(), ResponsePaytmChecksum.class);
                        if (ResponseValidator.getInstance().validate(response, response.body())) {
                            if (responsePaytmChecksum.isError()) {
                                mView.showError(responsePaytmChecksum.getMessage());
                            } else {
                                // Both checksums have every '|' turned into '+' before use; a
                                // returned value "a|b|c" reaches the view as "a+b+c". The second
                                // checksum is kept separate from the first and is passed last.
                                mView.setCheckSum(responsePaytmChecksum.getResult().getChecksum().replace('|','+'),
                                        responsePaytmChecksum.getResult().getMID(),
                                        responsePaytmChecksum.getResult().getWebsiteName(),
                                        responsePaytmChecksum.getResult().getRequestType(),
                                        responsePaytmChecksum.getResult().getPatmAPIUrl(),
                                        responsePaytmChecksum.getResult().getChecksumForStatus().replace('|','+'));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } else {
            mView.showError(mContext.getString(R.string.alert_network_error));
        }
    }

    /**
     * Starts a payment transaction directly against the gateway at PAYTM_URL_1 and returns the
     * transaction token. The request has two parts: a body with the order details, and a head
     * whose signature is the checksum from getPaytmChecksum.
     */
    @Override
    public void getPaytmToken(String mid, String orderId, String amount,
                              String custId, String checksum, String websiteName, String requestType, String PAYTM_URL_1) {
        if (NetworkUtils.isNetworkAvailable()) {
            // The amount is wrapped in its own object and the customer id in a user-info object,
            // because the body expects nested values rather than flat strings.
            TransactionAmount txnAmount = new TransactionAmount();
            txnAmount.setValue(amount);

            PaytmBodyUserInfo paytmBodyUserInfo = new PaytmBodyUserInfo();
            paytmBodyUserInfo.setCustId(custId);

            TransactionBody transactionBodyGroup = new TransactionBody();
            transactionBodyGroup.setMid(mid);
            transactionBodyGroup.setOrderId(orderId);
            transactionBodyGroup.setTxnAmount(txnAmount);
            transactionBodyGroup.setUserInfo(paytmBodyUserInfo);
            transactionBodyGroup.setRequestType(requestType);
            transactionBodyGroup.setWebsiteName(websiteName);
            // No separator is added, so PAYTM_URL_1 must end with '/'. A base of "X/" with order
            // "42" yields "X/theia/paytmCallback?ORDER_ID=42".
            transactionBodyGroup.setCallbackUrl(PAYTM_URL_1+"theia/paytmCallback?ORDER_ID=" + orderId);

            PaytmHead paytmHead = new PaytmHead();
            paytmHead.setSignature(checksum);

            RequestInitiateTransaction requestInitiateTransaction = new RequestInitiateTransaction();
            requestInitiateTransaction.setBody(transactionBodyGroup);
            requestInitiateTransaction.setHead(paytmHead);

            AppLogger.log("PatientInformationPresenterImpl", "InitiateTransaction Req: " + new Gson().toJson(requestInitiateTransaction));
            // Uses RetrofitApiUtil bound to the supplied base URL instead of ApiClient. The
            // merchant id and order id go in the call as well as inside the body.
            Call<String> requestLogin = RetrofitApiUtil.getInstance(PAYTM_URL_1).getClient(new Gson().toJson(requestInitiateTransaction))
                    .getTransactionToken(mid, orderId, requestInitiateTransaction);

            requestLogin.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("PatientInformationPresenterImpl", "InitiateTransaction Resp: " + response);
                    if (response.isSuccessful()) {
                        ResponsePaytmTransactionToken paytmTransactionToken = new ResponsePaytmTransactionToken();
                        paytmTransactionToken = new Gson().fromJson(response.body(), ResponsePaytmTransactionToken.class);
                        AppLogger.log("PatientInformationPresenterImpl", "InitiateTransaction Resp: " + new Gson().toJson(paytmTransactionToken));
                        // Hands the view the transaction token along with the same base URL, so
                        // the next step talks to the same gateway host.
                        mView.paytmOrder(paytmTransactionToken.getBody().getTxnToken(), PAYTM_URL_1);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } else {
            mView.showError(mContext.getString(R.string.alert_network_error));
        }
    }

    /**
     * Queries the gateway for the outcome of an order, signed with the given checksum. This uses
     * the context-free LoaderManager instance, not the context-bound one used elsewhere in this
     * class. When the device is offline the method does nothing at all.
     */
    @Override
    public void getTransactionStatus(String mid, String orderId, String checksum, String PAYTM_URL_1) {

        if (NetworkUtils.isNetworkAvailable()) {

            LoaderManager.getInstance().show();
            RequestTransactionStatus requestTransactionStatus = new RequestTransactionStatus();
            requestTransactionStatus.setMID(mid);
            requestTransactionStatus.setORDERID(orderId);
            requestTransactionStatus.setCHECKSUMHASH(checksum);

            AppLogger.log("PatientInformationPresenterImpl", "TransactionStatus Req: " + new Gson().toJson(requestTransactionStatus));
            Call<String> requestLogin = RetrofitApiUtil.getInstance(PAYTM_URL_1).getClient(new Gson().toJson(requestTransactionStatus))
                    .getTransactionStatus(requestTransactionStatus);

            requestLogin.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // The loader is hidden as soon as any response arrives, before the success
                    // check, so a non-2xx response clears it without notifying the view.
                    LoaderManager.getInstance().hide();
                    if (response.isSuccessful()) {
                        ResponseTransactionStatus responseTransactionStatus = new ResponseTransactionStatus();
                        responseTransactionStatus = new Gson().fromJson(response.body(), ResponseTransactionStatus.class);
                        AppLogger.log("PatientInformationPresenterImpl", "InitiateTransaction Resp: " + new Gson().toJson(responseTransactionStatus));
                        // Forwards thirteen status fields positionally: bank transaction id, order
                        // id, amount, status, transaction type, gateway, response code, response
                        // message, bank name, merchant id, payment mode, refund amount and
                        // transaction date. These map onto insertPaytmPaymentDetail's status and
                        // transaction arguments.
                        mView.onGetTransactionStatus(responseTransactionStatus.getBANKTXNID(),
                                responseTransactionStatus.getORDERID(),
                                responseTransactionStatus.getTXNAMOUNT(),
                                responseTransactionStatus.getSTATUS(),
                                responseTransactionStatus.getTXNTYPE(),
                                responseTransactionStatus.getGATEWAYNAME(),
                                responseTransactionStatus.getRESPCODE(),
                                responseTransactionStatus.getRESPMSG(),
                                responseTransactionStatus.getBANKNAME(),
                                responseTransactionStatus.getMID(),
                                responseTransactionStatus.getPAYMENTMODE(),
                                responseTransactionStatus.getREFUNDAMT(),
                                responseTransactionStatus.getTXNDATE());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }

    }

    /**
     * Books a walk-in token for a user at a location and time slot, sending the user's detail id,
     * email and mobile number. No loader is shown or hidden here.
     */
    @Override
    public void getWalkinAppointmentToken(String doctorAssistantId, String locationId,String userDetailId,String email,String mobile,String timeSlotId) {
        if (NetworkUtils.isNetworkAvailable()) {

            GetWalkinAppointmentTokenRequest getWalkinAppointmentTokenRequest = new GetWalkinAppointmentTokenRequest();
            getWalkinAppointmentTokenRequest.setCommandType("get_walkin_appointment_token");
            getWalkinAppointmentTokenRequest.setDoctorAssistantID(doctorAssistantId);
            getWalkinAppointmentTokenRequest.setLocationId(locationId);
            getWalkinAppointmentTokenRequest.setUserDetailId(userDetailId);
            getWalkinAppointmentTokenRequest.setEmail(email);
            getWalkinAppointmentTokenRequest.setMobileNo(mobile);
            getWalkinAppointmentTokenRequest.setTimeSlotId(timeSlotId);

            Call<String> call = ApiClient.getInstance().getApiService(new Gson().toJson(getWalkinAppointmentTokenRequest)).getWalkinAppointmentToken(getWalkinAppointmentTokenRequest);
            AppLogger.log("GetWalkinAppointmentTokenRequest", new Gson().toJson(getWalkinAppointmentTokenRequest));

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("GetWalkinAppointmentTokenResponse", new Gson().toJson(response.body()));
                    GetWalkinAppointmentTokenResponse getWalkinAppointmentTokenResponse = new GetWalkinAppointmentTokenResponse();
                    getWalkinAppointmentTokenResponse = new Gson().fromJson(response.body(), GetWalkinAppointmentTokenResponse.class);
                    if (ResponseValidator.getInstance().validate(response, response.body())) {
                        if (getWalkinAppointmentTokenResponse.isError()) {
                            AlertHelper.getInstance().showMessage((Activity) mContext, getWalkinAppointmentTokenResponse.getMessage());
                        } else {
                            // Besides the token, the view receives the patient queue id, which is
                            // the second argument updatePaytmPaymentDetail takes.
                            mView.onGetWalkinAppointmentToken(getWalkinAppointmentTokenResponse.getResult().getToken(),getWalkinAppointmentTokenResponse.getResult().getPatientQueueId());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        }
        else{
            AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
        }

    }

    /**
     * Records a gateway transaction on the backend. The booking identifiers and every status field
     * are mapped one-to-one onto the upper-case setters of the request model. The record is sent
     * whatever the status, and only the view's reaction depends on it.
     */
    @Override
    public void insertPaytmPaymentDetail(String doctorAssistantId, String locationId, String userDetailId, String timeslotId, String orderId, String appointmentDate, String paymentAmount, String status, String bankName, String txnAmount, String txnId, String txnDate, String respCode, String paymentMode, String bankTxnId, String currency, String gatewayName, String respMsg, String refundAmt, String txnType) {

        if (NetworkUtils.isNetworkAvailable()) {

            InsertPaymentDetailRequestModel getInsertPaymentDetailRequestModel = new InsertPaymentDetailRequestModel();
            getInsertPaymentDetailRequestModel.setCommandType("insert_user_payment_detail");
            getInsertPaymentDetailRequestModel.setDoctorAssistantId(doctorAssistantId);
            getInsertPaymentDetailRequestModel.setLocationId(locationId);
            getInsertPaymentDetailRequestModel.setTimeSlotId(timeslotId);
            getInsertPaymentDetailRequestModel.setUserDetailId(userDetailId);
            getInsertPaymentDetailRequestModel.setOrderId(orderId);
            getInsertPaymentDetailRequestModel.setAppointmentDate(appointmentDate);
            getInsertPaymentDetailRequestModel.setPaymentAmount(paymentAmount);
            // The status argument becomes the transaction status field and is also tested in the
            // response callback, so it must be non-null.
            getInsertPaymentDetailRequestModel.setTXNSTATUS(status);
            getInsertPaymentDetailRequestModel.setBANKNAME(bankName);
            getInsertPaymentDetailRequestModel.setTXNAMOUNT(txnAmount);
            getInsertPaymentDetailRequestModel.setTXNID(txnId);
            getInsertPaymentDetailRequestModel.setTXNDATE(txnDate);
            getInsertPaymentDetailRequestModel.setRESPCODE(respCode);
            getInsertPaymentDetailRequestModel.setPAYMENTMODE(paymentMode);
            getInsertPaymentDetailRequestModel.setBANKTXNID(bankTxnId);
            getInsertPaymentDetailRequestModel.setCURRENCY(currency);
            getInsertPaymentDetailRequestModel.setGATEWAYNAME(gatewayName);
            getInsertPaymentDetailRequestModel.setRESPMSG(respMsg);
            getInsertPaymentDetailRequestModel.setUserDetailId(userDetailId);
            getInsertPaymentDetailRequestModel.setREFUNDAMT(refundAmt);
            getInsertPaymentDetailRequestModel.setTXNTYPE(txnType);

            Call<String> call = ApiClient.getInstance().getApiService(new Gson().toJson(getInsertPaymentDetailRequestModel)).insertUserPaymentDetail(getInsertPaymentDetailRequestModel);
            AppLogger.log("InsertUserPaymentDetailRequest", new Gson().toJson(getInsertPaymentDetailRequestModel));

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("InsertUserPaymentDetailReponse", new Gson().toJson(response.body()));
                    InsertUserPaymentDetailReponse insertUserPaymentDetailReponse = new InsertUserPaymentDetailReponse();
                    insertUserPaymentDetailReponse = new Gson().fromJson(response.body(), InsertUserPaymentDetailReponse.class);
                    if (ResponseValidator.getInstance().validate(response, response.body())) {
                        if (insertUserPaymentDetailReponse.isError()) {
                            AlertHelper.getInstance().showMessage((Activity) mContext, insertUserPaymentDetailReponse.getMessage());
                        } else {
                            // Only the exact string "TXN_SUCCESS" passes the payment id on to the
                            // view. Any other status, for example "TXN_FAILURE", still has its row
                            // inserted, but leads to the failure dialog instead.
                            if(status.equals("TXN_SUCCESS")){
                                mView.onInsertPaytmPaymentDetail(insertUserPaymentDetailReponse.getResult().getPaymentId());
                            }else{
                                showDialogBox("Transaction Failed");
                                // The failure path hides the loader itself; the success path
                                // leaves it for the view to manage.
                                LoaderManager.getInstance(mContext).hide();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        }
        else{
            AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
        }
    }

    /**
     * Shows a modal message using the confirm_my_token layout, with the message as the title and a
     * single OK button. It is built from mContext, so it needs a context that can host a window.
     */
    public void showDialogBox(String message) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_my_token);
        // Fonts are applied to the whole layout tree under the parent view before any text is set.
        AppConstants.applyFontRecursively((ViewGroup) dialog.findViewById(R.id.parent));
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(message);
        final TextView dialogButton = dialog.findViewById(R.id.tv_ok_my_token);
        dialogButton.setText(mContext.getString(R.string.ok));
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Because the dialog is not cancelable, back presses and outside touches are ignored, and
        // the OK button is the only way to close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Links a stored payment id to the patient queue entry produced by the walk-in booking.
     * Success is silent; only a server error flag produces an alert.
     */
    @Override
    public void updatePaytmPaymentDetail(String paymentId, String patientQueueId) {
        if (NetworkUtils.isNetworkAvailable()) {

            UpdatePaymentDetailsRequestModel getUpdatePaytmPaymentDetailRequestModel = new UpdatePaymentDetailsRequestModel();
            getUpdatePaytmPaymentDetailRequestModel.setCommandType("update_user_payment_detail");
            getUpdatePaytmPaymentDetailRequestModel.setPaytmPaymentId(paymentId);
            getUpdatePaytmPaymentDetailRequestModel.setPatientQueueId(patientQueueId);

            Call<String> call = ApiClient.getInstance().getApiService(new Gson().toJson(getUpdatePaytmPaymentDetailRequestModel)).updateUserPaymentDetail(getUpdatePaytmPaymentDetailRequestModel);
            AppLogger.log("UpdateUserPaymentDetailRequest", new Gson().toJson(getUpdatePaytmPaymentDetailRequestModel));

            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    AppLogger.log("UpdateUserPaymentDetailResponse", new Gson().toJson(response.body()));
                    UpdateUserPaymentDetailResponse updateUserPaymentDetailResponse = new UpdateUserPaymentDetailResponse();
                    updateUserPaymentDetailResponse = new Gson().fromJson(response.body(), UpdateUserPaymentDetailResponse.class);
                    if (ResponseValidator.getInstance().validate(response, response.body())) {
                        if (updateUserPaymentDetailResponse.isError()) {
                            AlertHelper.getInstance().showMessage((Activity) mContext, updateUserPaymentDetailResponse.getMessage());
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        }
        else{
            AlertHelper.getInstance().showMessage((Activity) mContext, mContext.getResources().getString(R.string.alert_network_error));
        }
    }
}
