/*
 * Shows the order total and terms, launches a payment gateway for that total, and once a
 * successful gateway result is confirmed by the user, submits the document-service order with the
 * payment details. Delivery, slot and price values come from the fragment arguments, read in
 * initPaymentView during onCreateView, so they must be set before the Place Order button can start
 * a payment. The payer's email comes from the login, or else from a dialog that stores it in
 * userMail. onActivityResult fills the payment fields that submitOrder then sends; OrderCallback
 * handles the server's reply.
 */
package apps.driefcase.com.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.requestmodels.AddDocumentServiceRequestModel;
import apps.driefcase.com.responsemodels.GetHashResponseModel;
import apps.driefcase.com.responsemodels.ResponseBaseModel;

import java.util.HashMap;
import java.util.UUID;

import retrofit2.Call;

import unnamed.AppConstants;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AbhaApiService;
import unnamed.AlertHelper;
import unnamed.EmailValidator;
import com.google.gson.Gson;
import unnamed.LoadingDialog;
import unnamed.LoginListener;
import unnamed.PaymentGateway;
import unnamed.SessionRequest;

public class PickUpDropPayment extends Fragment implements View.OnClickListener ,LoginListener {
    View rootView;
    private String subTotal;
    private String taxes;
    private String total;
    ImageButton moduleButton;
    ImageView reviewIcon;
    ImageView addressIcon;
    /**
     * Starts empty; nothing shown here reads or adds to it.
     */
    HashMap pendingParams = new HashMap();
    private final Boolean defaultFlag = false;
    private final Boolean initialFlag = defaultFlag;
    /**
     * Starts false through the two constant flags; onResponse handles a reply only while this is
     * true and clears it when it does.
     */
    private Boolean hashRequestPending = initialFlag;

    /**
     * Email typed into the dialog; stays empty while the login email is used.
     */
    private String userMail = "";
    private String firstName, lastName, address, city, MobNo, couriorVenderId,
            documentServiceTimeSlotId,serviceTaxPercent,courierVendorName;
    String cityId, pinCode, documentServiceDate;
boolean isSaveAddress;
    private ViewGroup parentLayout;

    /**
     * These four stay empty until onActivityResult sees a "success" status, and submitOrder copies
     * them into the order as they are then.
     */
    String paymentReferenceNo = "";
    String transactionId = "";
    String customerNote = "";
    String trackingId = "";
    String orderId = "";


    /**
     * Opened from startPayment when no usable email is known; the submit button validates the
     * entry and, if valid, retries the payment.
     */
    private void showEmailDialog() {

        final Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_get_email_from_user);
        dialog.getWindow().setBackgroundDrawableResource(R.color.white_transparent_light);
        final EditText userEmail = dialog.findViewById(R.id.et_email_address);
        Button submit = dialog.findViewById(R.id.btnSubmit);
        final TextView emailWarning = dialog.findViewById(R.id.enterEmailWarning);
        submit.setOnClickListener(view -> validateEmail(userEmail,emailWarning,dialog,view));

        dialog.show();
    }

    /**
     * Reads the totals as display strings, for example "Rs.250.00"; startPayment and submitOrder
     * later take the number after "Rs.", so these strings must keep that form.
     */
    private void initPaymentView() {
        TextView tvLocationIcon = rootView.findViewById(R.id.document_service_title_icon);
        tvLocationIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        firstName = getArguments().getString("FirstName");
        lastName = getArguments().getString("LastName");
        address = getArguments().getString("ADDRESS");
        city = getArguments().getString("CITY");
        cityId= getArguments().getString("CITYID");
        pinCode= getArguments().getString("PINCode");
        MobNo = getArguments().getString("MOBNO");
        couriorVenderId = getArguments().getString("CourierVendorId");
        isSaveAddress= getArguments().getBoolean("IsSaveAddress");
        documentServiceDate = getArguments().getString("DocumentServiceDate");
        documentServiceTimeSlotId = getArguments().getString("DocumentServiceTimeSlotId");
        subTotal = getArguments().getString("SUBTOTAL");
        taxes = getArguments().getString("TAXES");
        total = getArguments().getString("TOTAL");
        serviceTaxPercent = getArguments().getString("ServiceTaxPercent");
        courierVendorName = getArguments().getString("CouierVenderName");

        TextView paymentDetails = rootView.findViewById(R.id.get_my_records_payment_text1);
        // The total is shown inside green font tags, followed by a terms-of-use link built into
        // the same HTML.
        paymentDetails.setText(Html.fromHtml("<font color=\"#35B04B\"><b>"
                + getString(R.string.wallet_netbanking_debit)+"</b></font><br/><br/><br/><br/>"+ getString(R.string.you_will_be_redirected_to_gateway)+ "<br/><br/><font color=\"#35B04B\">"+ getString(R.string.total_amt_to_be_paid) + " " + total +"</font><br/><br/>" +getString(R.string.by_placing_order_you_agree) +"<br/>"+"<a href=" + "\"https://www.docs-portal.example/mobileweb/tc/tc.html\""
                + "><font color='green'> "+getString(R.string.terms_of_use)+"</font></a>"
                + " "+getString(R.string.of_driefcase)+""), TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the terms link would render but not open when tapped.
        paymentDetails.setMovementMethod(LinkMovementMethod.getInstance());
        Button getSubmitButton = rootView.findViewById(R.id.btnPlaceOrder);
        getSubmitButton.setOnClickListener(view -> onPlaceOrder(view));
    }

    /**
     * An empty entry shows the warning with its layout text; a malformed entry swaps in the
     * valid-email message. Only a valid address closes the dialog, is kept in userMail and
     * restarts the payment, which then takes the branch that uses userMail.
     */
    private void validateEmail(EditText userEmail, TextView emailWarning, Dialog dialog, View view) {
        if (userEmail.getText().toString().trim().isEmpty()) {
            emailWarning.setVisibility(View.VISIBLE);
        } else if (!EmailValidator.isValid(userEmail.getText().toString().trim())) {
            emailWarning.setText(getString(R.string.Please_enter_valid_Email_ID));
            emailWarning.setVisibility(View.VISIBLE);
        } else {
            emailWarning.setVisibility(View.GONE);
            userMail = userEmail.getText().toString().trim();
            dialog.dismiss();
            startPayment();
        }
    }

    private void onPlaceOrder(View view) {

        startPayment();
    }

    /**
     * Runs when SessionRequest delivers a token; only the token is used here. The call runs
     * asynchronously and OrderCallback hides the loading dialog and shows the result.
     */
    private void sendOrderRequest(AddDocumentServiceRequestModel orderModel,
                                  String token, int errorCode, String errorMessage) {
        /* calling document service api */
        Call<String> call = AbhaApiService.getInstance("").getApi("").addDocumentService(token, orderModel);
        call.enqueue(new OrderCallback(this));
    }

    /**
     * Builds the order from the argument fields plus the payment fields set in onActivityResult,
     * and marks it as paid. For example "Rs.100.00".split("Rs.") gives ["", "100.00"], so the
     * subtotal sent is 100.0f.
     */
    private void submitOrder(String email) {

        AddDocumentServiceRequestModel orderRequestModel = new AddDocumentServiceRequestModel();
        orderRequestModel.UserId = DriefCaseApplication.getAppUserId();
        orderRequestModel.DocumentServiceDate = documentServiceDate;
        orderRequestModel.FirstName = firstName;
        orderRequestModel.LastName = lastName;
        orderRequestModel.Address = address;
        orderRequestModel.CityId = cityId;
        orderRequestModel.Pincode = pinCode;
        if (customerNote == null)
            customerNote=" ";
        orderRequestModel.Email = email;
        orderRequestModel.MobileNo= MobNo;
        orderRequestModel.CourierVendorId = couriorVenderId;
        orderRequestModel.CTModeOfPayment ="3";
        orderRequestModel.SubTotal = Float.parseFloat(String.valueOf(subTotal.split("Rs.")[1]));
        String[] taxPart = taxes.split("Rs.");
        // ServiceTax is filled from the tax percent argument, not from the tax amount shown to the
        // user.
        orderRequestModel.ServiceTax =Float.parseFloat(serviceTaxPercent);
        orderRequestModel.AmountToBePaid = Float.parseFloat(String.valueOf(total.split("Rs.")[1]));
        orderRequestModel.CTDocumentServiceType = "2";
        orderRequestModel.DocumentServiceTimeSlotId =documentServiceTimeSlotId;
        orderRequestModel.TransactionId = transactionId;
        orderRequestModel.IsPaymentSuccess = true;
        orderRequestModel.PaymentReferenceNo = paymentReferenceNo;
        orderRequestModel.IsSaveAddress =isSaveAddress;
        orderRequestModel.TrackingId =trackingId;
        orderRequestModel.OrderId =orderId;
        // Stays visible until OrderCallback hides it on success or failure.
        LoadingDialog.getInstance().show();
        // A session token is fetched first, and the order request is sent only from its callback.
        new SessionRequest(getContext(), (token, errorCode, errorMessage) ->
                sendOrderRequest(orderRequestModel, token, errorCode, errorMessage)).execute();
    }

    /**
     * The dialog cannot be dismissed without pressing OK. On a successful payment, OK submits the
     * order with the login email, falling back to userMail when the login email is null or empty;
     * otherwise OK only closes it.
     */
    private void showPaymentStatus(String msg, Boolean isTransactionSuccess) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.payment_status));
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isTransactionSuccess) {
                    dialog.dismiss();
                    String loginEmail = DriefCaseApplication.getLoginEmail();
                    submitOrder(loginEmail == null || loginEmail.isEmpty() ? userMail : loginEmail);
                } else
                    dialog.dismiss();
            }
        });
        builder.show();
    }

    private void startPayment() {
        if (DriefCaseApplication.getLoginEmail() == null && (userMail.isEmpty()))
            showEmailDialog();
        else if ((DriefCaseApplication.getLoginEmail() != null) && (userMail.isEmpty())) {
            if ((DriefCaseApplication.getLoginEmail().isEmpty()) && (userMail.isEmpty())) {
                showEmailDialog();
            } else {
                String emailId = DriefCaseApplication.getLoginEmail();
                if (DriefCaseApplication.getLoginEmail() == null) {
                    emailId = userMail;
                } else if (DriefCaseApplication.getLoginEmail().isEmpty())
                    emailId = userMail;
                // "Rs.250.00" splits into ["", "250.00"], so the gateway gets "250.00".
                String[] values = total.split("Rs.");
                PaymentGateway paymentHelper = new PaymentGateway(getActivity(), values[1]);
                paymentHelper.startPayment(firstName+" "+lastName,address, MobNo, emailId, "Document_Service");
            }
        } else {
            String emailId = DriefCaseApplication.getLoginEmail();
            if (DriefCaseApplication.getLoginEmail() == null) {
                emailId = userMail;
            } else if (DriefCaseApplication.getLoginEmail().isEmpty())
                emailId = userMail;
            String[] values = total.split("Rs.");


            PaymentGateway paymentHelper = new PaymentGateway(getActivity(), values[1]);
            paymentHelper.startPayment(firstName+" "+lastName,address, MobNo, emailId, "Document_Service");
        }
    }

    /**
     * Marks the app visible while this screen is in the foreground; onPause clears it.
     */
    @Override
    public void onResume() {
        super.onResume();
        DriefCaseApplication.setActivityVisible(true);
    }


    @Override
    public void onPause() {
        super.onPause();
        DriefCaseApplication.setActivityVisible(false);
    }


    @Override
    public void onRequestFailed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results with request code 900 are handled, and a null intent is ignored.
        if (requestCode == 900) {
            if (data != null) {
                String message = data.getStringExtra("jsonresponse");
                String status = data.getStringExtra("result");
                // A status other than these four strings shows no dialog and leaves the payment
                // fields unchanged.
                if (status.equals("success")) {
                    // The reference number is a random UUID made here, not a value returned by the
                    // gateway.
                    paymentReferenceNo = UUID.randomUUID().toString();

                    orderId = data.getStringExtra("order_id");
                    transactionId = data.getStringExtra("bank_ref_no");
                    trackingId = data.getStringExtra("tracking_id");
                    // Only this branch passes true, so only a success leads on to submitOrder when
                    // OK is pressed.
                    showPaymentStatus("" + getString(R.string.payment_successfully_done) + transactionId, true);
                } else if (status.equals("failure")) {
                    showPaymentStatus("" + getString(R.string.transaction_declined), false);
                } else if (status.equals("aborted")) {
                    showPaymentStatus("" + getString(R.string.transaction_cancelled), false);
                } else if (status.equals("unknown")) {
                    showPaymentStatus("" + getString(R.string.status_not_known), false);
                }
            }
        }
    }


    @Override
    public void onResponse(String responseText) {
        // Handles a hash reply once: the flag is cleared before parsing, so a later reply is
        // ignored. Only an error reply is shown to the user, and a parse failure is logged.
        if (hashRequestPending) {
            hashRequestPending = false;
            try {
                GetHashResponseModel authTokenResponse = new GetHashResponseModel();
                authTokenResponse = new Gson()
                        .fromJson(responseText, authTokenResponse.getClass());
                if (authTokenResponse.isError())
                    AlertHelper.getInstance().showError(getActivity(), authTokenResponse.getMessage());

            } catch (Exception e) {

                AppLogger.log(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.activity_pick_up_drop_payment, container, false);
        moduleButton= rootView.findViewById(R.id.moduleLayout);
        reviewIcon = rootView.findViewById(R.id.review);
        addressIcon = rootView.findViewById(R.id.address);
        reviewIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The review icon and the module button both go back one step.
                getActivity().onBackPressed();
            }
        });
        addressIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The address icon pops two back-stack entries, skipping the screen in between and
                // returning two screens back.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        moduleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // The host context is set before initPaymentView runs.
        DriefCaseApplication.setHostContext(getContext());
        parentLayout = rootView.findViewById(R.id.parent);
        // Tapping outside an input field on the parent layout hides the keyboard, also through
        // onClick below.
        AppUtils.setupHideKeyboard(parentLayout);
        ((RelativeLayout) parentLayout).setOnClickListener(this);
        // Must run after the layout is inflated, because it finds views in rootView and reads the
        // arguments.
        initPaymentView();
        return rootView;

    }

    @Override
    public void onClick(View view) {
        if (view.getId()== R.id.parent) {
            AppConstants.hideKeyboardForActivity(getActivity());
        }
    }

    @Override
    public void onStop() {
        // Asks for the keyboard to stay hidden when the host window returns, set before the
        // fragment stops.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onStop();
    }
}
