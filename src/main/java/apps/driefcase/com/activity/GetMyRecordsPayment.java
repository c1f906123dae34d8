/*
 * Runs the payment step of a records order. It reads the order details from the fragment arguments
 * and shows the amount. On place order it makes sure an e-mail is known, either the login e-mail
 * or one typed into a dialog, before handing name, address, phone, e-mail and amount to
 * PaymentGateway. onActivityResult only reacts to request code 900; on success it keeps the order,
 * transaction and tracking ids in fields and shows a status dialog. Pressing OK on that dialog
 * builds an AddDocumentServiceRequestModel from the fields, fetches a session token and posts it,
 * and OrderCallback moves to ServicesFragment when the server reports no error.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppConstants;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AlertHelper;
import unnamed.AbhaApiService;
import unnamed.EmailValidator;
import unnamed.DashboardFragment;
import com.google.gson.Gson;
import unnamed.LoadingDialog;
import unnamed.LoginListener;
import unnamed.PaymentGateway;
import unnamed.ServicesFragment;
import unnamed.SessionRequest;

public class GetMyRecordsPayment extends Fragment implements View.OnClickListener, LoginListener {
    View rootView;
    private ViewGroup parentLayout;
    /**
     * Order details are copied from the arguments in bindOrderDetails; subTotal and total are
     * display strings that are later split on "Rs." to get the number.
     */
    private String firstName, lastName, address, city, mobileNo, subTotal, taxes, total, mediaId;
    String cityId;
    String pinCode;
    /**
     * Filled with a random UUID only when the gateway reports success, and sent as
     * PaymentReferenceNo.
     */
    String paymentReferenceNo = "";
    boolean saveAddress;
    ImageButton moduleButton;
    ImageView addressIcon, reviewIcon;
    private String timeSlotId = "";
    private String serviceTaxPercent;
    String transactionId = "";
    String documentServiceDate = "";
    String timeSlot = "";
    String courierVendorId = "";
    private final Boolean valFalse = false;
    private final Boolean defaultHashState = valFalse;
    /**
     * Starts false through valFalse and defaultHashState; onHashReceived does nothing unless it is
     * true, and it sets it back to false.
     */
    private Boolean getHashStarted = defaultHashState;
    private String trackingId = "";
    private String orderId = "";
    private String userEmail = "";
    /**
     * Mode code sent as CTModeOfPayment; it is set to "3" both by the place-order button and by
     * startPaymentGateway.
     */
    private String paymentMode;

    /**
     * Required by LoginListener; cancelling needs no action here.
     */
    @Override
    public void onCancelled() {
    }

    // Handles the result returned by the payment gateway (request code 900)
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // Only results for request code 900 that carry data are handled; a "result" extra other
        // than the four listed values shows no dialog.
        if (i == 900 && intent != null) {
            intent.getStringExtra("jsonresponse");
            if (intent.getStringExtra("result").equals("success")) {
                // The reference number is made on the device, not taken from the gateway extras.
                this.paymentReferenceNo = UUID.randomUUID().toString();
                this.orderId = intent.getStringExtra("order_id");
                // bank_ref_no becomes transactionId, which is appended to the success message and
                // sent with the order.
                this.transactionId = intent.getStringExtra("bank_ref_no");
                this.trackingId = intent.getStringExtra("tracking_id");
                // Passing true makes the OK button of the status dialog submit the order; the
                // other cases pass false and only close the dialog.
                showPaymentStatusDialog(getString(R.string.payment_successfully_done) + this.transactionId, true);
            } else if (intent.getStringExtra("result").equals("failure")) {
                showPaymentStatusDialog(getString(R.string.transaction_declined), false);
            } else if (intent.getStringExtra("result").equals("aborted")) {
                showPaymentStatusDialog(getString(R.string.transaction_cancelled), false);
            } else if (intent.getStringExtra("result").equals("unknown")) {
                showPaymentStatusDialog(getString(R.string.status_not_known), false);
            }
        }
    }

    /**
     * Asks for an e-mail when none is known. The address is trimmed, must be non-empty and must
     * pass EmailValidator; only then is it stored in userEmail and startPaymentGateway called
     * again, which now takes a paying branch because userEmail is not empty.
     */
    private void showEmailDialog() {
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(R.layout.dialog_get_email_from_user);
        dialog.getWindow().setBackgroundDrawableResource(R.color.white_transparent_light);
        EditText emailInput = dialog.findViewById(R.id.et_email_address);
        Button submitButton = dialog.findViewById(R.id.btnSubmit);
        TextView emailWarning = dialog.findViewById(R.id.enterEmailWarning);
        submitButton.setOnClickListener(view -> {
            if (emailInput.getText().toString().trim().isEmpty()) {
                // For the empty case the warning view keeps its layout text; an invalid address
                // replaces that text with the valid-e-mail message.
                emailWarning.setVisibility(View.VISIBLE);
                return;
            }
            if (!EmailValidator.isValid(emailInput.getText().toString().trim())) {
                emailWarning.setText(getString(R.string.Please_enter_valid_Email_ID));
                emailWarning.setVisibility(View.VISIBLE);
            } else {
                emailWarning.setVisibility(View.GONE);
                this.userEmail = emailInput.getText().toString().trim();
                dialog.dismiss();
                startPaymentGateway();
            }
        });
        dialog.show();
    }

    @Override
    public void onHashReceived(String response) {
        // Clearing the flag before parsing means a response is handled at most once; a parse
        // failure is only logged.
        if (getHashStarted) {
            getHashStarted = false;
            try {
                GetHashResponseModel model = new GetHashResponseModel();
                Gson mapper = new Gson();
                model = mapper.fromJson(response, GetHashResponseModel.class);
                // Only an error reply is shown to the user; a success reply leaves the screen
                // unchanged.
                if (model.isError()) {
                    AlertHelper.getInstance().showMessage(getActivity(), model.getMessage());
                }
            } catch (Exception e) {
                AppLogger.logError(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.get_my_records_payment, viewGroup, false);
        this.rootView = inflate;
        this.moduleButton = inflate.findViewById(R.id.moduleLayout);
        addressIcon = this.rootView.findViewById(R.id.address);
        reviewIcon = this.rootView.findViewById(R.id.review);

        reviewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        addressIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping twice leaves this screen and the one before it, while the review icon
                // and module button go back only one step.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        moduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        DriefCaseApplication.setHostContext(requireContext());
        this.parentLayout = this.rootView.findViewById(R.id.parent);
        AppUtils.setupHideKeyboard(this.parentLayout);
        ((RelativeLayout) this.parentLayout).setOnClickListener(this);
        // Must run after rootView is set, since it looks up views inside it.
        bindOrderDetails();
        return this.rootView;
    }

    private void bindOrderDetails() {

        // requireArguments throws if the fragment was created without a bundle; any missing string
        // key below gives null.
        this.firstName = requireArguments().getString("FirstName");
        this.lastName = requireArguments().getString("LastName");
        this.address = requireArguments().getString("ADDRESS");
        this.city = requireArguments().getString("CITY");
        this.cityId = requireArguments().getString("CITYID");
        this.pinCode = requireArguments().getString("PINCode");
        this.mobileNo = requireArguments().getString("MOBNO");
        this.saveAddress = requireArguments().getBoolean("IsSaveAddress");
        this.documentServiceDate = requireArguments().getString("DocumentServiceDate");
        this.courierVendorId = requireArguments().getString("CourierVendorId");
        this.timeSlotId = requireArguments().getString("DocumentServiceTimeSlotId");
        this.subTotal = requireArguments().getString("SUBTOTAL");
        this.taxes = requireArguments().getString("TAXES");
        this.total = requireArguments().getString("TOTAL");
        this.mediaId = requireArguments().getString("MediaID");
        // The service tax percent comes from the CD key when present, else from the flash drive
        // key; submitOrder parses it as a float, so one of them must hold a number by then.
        if (requireArguments().getString("MediaTypeCDServiceTaxPercent") == null) {
            this.serviceTaxPercent = requireArguments().getString("MediaTypeFlashDriveServiceTaxPercent");
        } else {
            this.serviceTaxPercent = requireArguments().getString("MediaTypeCDServiceTaxPercent");
        }

        TextView titleIcon = this.rootView.findViewById(R.id.document_service_title_icon);
        titleIcon.setTypeface(DriefCaseApplication.getIconTypeface());
        TextView walletNbView = this.rootView.findViewById(R.id.get_my_records_payment_text1);
        // The total is shown as received, for example "Rs. 250", in green text together with the
        // terms of use text.
        walletNbView.setText(Html.fromHtml("<font color=\"#35B04B\"><b>" + getString(R.string.wallet_netbanking_debit) + "</b></font><br/><br/><br/><br/>" + getString(R.string.you_will_be_redirected_to_gateway) + "<br/><br/><font color=\"#35B04B\">" + getString(R.string.total_amt_to_be_paid) + " " + this.total + "</font><br/><br/>" + getString(R.string.by_placing_order_you_agree) + "<br/><a href=\"https://www.health-records.example/mobileweb/tc/tc.html\"><font color='green'> " + getString(R.string.terms_of_use) + "</font></a> " + getString(R.string.of_driefcase)), TextView.BufferType.SPANNABLE);
        Button get_my_records_payment_place_order_button = this.rootView.findViewById(R.id.btnPlaceOrder);
        // The button sets the payment mode and goes to startPaymentGateway, which may first ask
        // for an e-mail.
        get_my_records_payment_place_order_button.setOnClickListener(view -> {
            this.paymentMode = "3";
            startPaymentGateway();
        });
    }

    // Asks for an e-mail address first when none is known, otherwise opens the payment gateway
    private void startPaymentGateway() {
        // With login e-mail L and typed e-mail U there are four cases. If L is null and U is
        // empty, it asks for an e-mail. If L is null or U is set, it pays. If L and U are both
        // empty, it asks. Otherwise L is set and U is empty, and it pays. In every paying case the
        // e-mail sent is L unless L is null or empty, in which case it is U, so a set L wins over
        // U.
        this.paymentMode = "3";
        if (DriefCaseApplication.getLoginEmail() == null && this.userEmail.isEmpty()) {
            showEmailDialog();
        } else if (DriefCaseApplication.getLoginEmail() == null || !this.userEmail.isEmpty()) {
            try {
                String email = DriefCaseApplication.getLoginEmail();
                if (DriefCaseApplication.getLoginEmail() == null) {
                    email = this.userEmail;
                } else if (DriefCaseApplication.getLoginEmail().isEmpty()) {
                    email = this.userEmail;
                }
                if (this.total != null) {
                    // The amount is the text after "Rs." in total, so "Rs. 250" gives " 250"; a
                    // total without "Rs." throws, and the catch below logs it and goes to the
                    // dashboard.
                    new PaymentGateway(getActivity(), this.total.split("Rs.")[1]).startPayment(this.firstName + " " + this.lastName, this.address, this.mobileNo, email, "Document_Service");
                } else {
                    AlertHelper.getInstance().showMessage((Activity) requireContext(), requireContext().getString(R.string.something_went_wrong_please_try_again));
                    // A missing total shows the generic message and ends the flow on the
                    // dashboard.
                    AppNavigationActivity.getInstance().replaceFragment(new DashboardFragment());
                }
            } catch (Exception e) {
                AppLogger.log("Exception", "Exception: " + e.getMessage());
                AppNavigationActivity.getInstance().replaceFragment(new DashboardFragment());
            }
        } else if (DriefCaseApplication.getLoginEmail().isEmpty() && this.userEmail.isEmpty()) {
            showEmailDialog();
        } else {
            // Same steps as the first paying branch, reached when a login e-mail is set and
            // nothing was typed.
            try {
                String email = DriefCaseApplication.getLoginEmail();
                if (DriefCaseApplication.getLoginEmail() == null) {
                    email = this.userEmail;
                } else if (DriefCaseApplication.getLoginEmail().isEmpty()) {
                    email = this.userEmail;
                }
                if (this.total != null) {
                    new PaymentGateway(getActivity(), this.total.split("Rs.")[1]).startPayment(this.firstName + " " + this.lastName, this.address, this.mobileNo, email, "Document_Service");
                } else {
                    AlertHelper.getInstance().showMessage((Activity) requireContext(), requireContext().getString(R.string.something_went_wrong_please_try_again));
                    AppNavigationActivity.getInstance().replaceFragment(new DashboardFragment());
                }
            } catch (Exception e) {
                AppLogger.log("Exception", "Exception: " + e.getMessage());
                AppNavigationActivity.getInstance().replaceFragment(new DashboardFragment());
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.parent) {
            AppConstants.hideKeyboardForActivity(getActivity());
        }
    }

    @Override
    public void onResume() {
        // Keeps the keyboard hidden whenever the screen resumes, for example after the gateway
        // returns.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
        AppLogger.log("On Resume", "called");
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so OK is the only way out. With
     * reload true, OK sends the order using the login e-mail, or the typed one when the login
     * e-mail is null or empty.
     */
    private void showPaymentStatusDialog(String message, final Boolean reload) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.payment_status));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
            if (reload) {
                dialogInterface.dismiss();
                String loginEmail = DriefCaseApplication.getLoginEmail();
                submitOrder(loginEmail == null || loginEmail.isEmpty() ? this.userEmail : loginEmail);
            } else {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Builds the request from the stored fields; service date, courier vendor and time slot are
     * sent as empty strings.
     */
    private void submitOrder(String userEmail) {
        AddDocumentServiceRequestModel addDocumentServiceRequestModel = new AddDocumentServiceRequestModel();
        addDocumentServiceRequestModel.UserId = DriefCaseApplication.getAppUserId();
        addDocumentServiceRequestModel.DocumentServiceDate = "";
        addDocumentServiceRequestModel.FirstName = this.firstName;
        addDocumentServiceRequestModel.LastName = this.lastName;
        addDocumentServiceRequestModel.Address = this.address;
        addDocumentServiceRequestModel.CityId = this.cityId;
        addDocumentServiceRequestModel.Pincode = this.pinCode;
        addDocumentServiceRequestModel.Email = userEmail;
        addDocumentServiceRequestModel.MobileNo = this.mobileNo;
        addDocumentServiceRequestModel.CourierVendorId = "";
        addDocumentServiceRequestModel.CTModeOfPayment = this.paymentMode;
        // subTotal and total must contain "Rs." followed by a number: "Rs. 200" splits to " 200",
        // which Float.parseFloat trims and reads as 200.0; any other text throws here.
        addDocumentServiceRequestModel.SubTotal = Float.parseFloat(String.valueOf(this.subTotal.split("Rs.")[1]));
        // ServiceTax carries the percent read from the arguments, not an amount.
        addDocumentServiceRequestModel.ServiceTax = Float.parseFloat(this.serviceTaxPercent);
        addDocumentServiceRequestModel.AmountToBePaid = Float.parseFloat(String.valueOf(this.total.split("Rs.")[1]));
        addDocumentServiceRequestModel.CTDocumentServiceType = "4";
        addDocumentServiceRequestModel.MediaTypeId = this.mediaId;
        addDocumentServiceRequestModel.DocumentServiceTimeSlotId = "";
        addDocumentServiceRequestModel.TransactionId = this.transactionId;
        // Always true, because this method is only reached from the OK button of a success dialog.
        addDocumentServiceRequestModel.IsPaymentSuccess = true;
        addDocumentServiceRequestModel.PaymentReferenceNo = this.paymentReferenceNo;
        addDocumentServiceRequestModel.IsSaveAddress = this.saveAddress;
        addDocumentServiceRequestModel.TrackingId = this.trackingId;
        addDocumentServiceRequestModel.OrderId = this.orderId;
        // The loading dialog stays up until OrderCallback dismisses it on a response or a failure.
        LoadingDialog.getInstance().show();
        // SessionRequest supplies a token first, and the request is then sent with that token
        // through sendDocumentServiceRequest.
        new SessionRequest(requireContext(), (token, errorCode, errorMessage) -> sendDocumentServiceRequest(addDocumentServiceRequestModel, token, errorCode, errorMessage)).execute();
    }

    /**
     * Receives the add-document-service reply as a raw string; every path dismisses the loading
     * dialog first.
     */
    class OrderCallback implements Callback<String> {
        OrderCallback() {
        }

        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            LoadingDialog.getInstance().dismiss();
            // HTTP errors stop here; a successful reply with no body closes the loader and shows
            // nothing.
            if (!response.isSuccessful()) {
                AlertHelper.getInstance().showMessage(getActivity(), getString(R.string.something_went_wrong_please_try_again));
                return;
            }
            if (response.body() != null) {
                ResponseBaseModel objModel = new ResponseBaseModel();
                Gson mapper = new Gson();
                objModel = mapper.fromJson(response.body(), ResponseBaseModel.class);
                // A reply without the error flag moves to the services screen; a reply with it
                // shows the generic message.
                if (!objModel.isError()) {
                    AppNavigationActivity.getInstance().replaceFragment(new ServicesFragment());
                } else {
                    AlertHelper.getInstance().showMessage(getActivity(), getString(R.string.something_went_wrong_please_try_again));
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable th) {
            LoadingDialog.getInstance().dismiss();
            AlertHelper.getInstance().showMessage(getActivity(), getString(R.string.something_went_wrong_please_try_again));
        }
    }

    private void sendDocumentServiceRequest(AddDocumentServiceRequestModel addDocumentServiceRequestModel, String token, int errorCode, String errorMessage) {
        // Only the token is passed on; the call is queued without blocking, and its answer arrives
        // on OrderCallback.
        AbhaApiService.create("").getApi("").addDocumentService(token, addDocumentServiceRequestModel).enqueue(new OrderCallback());
    }
}
