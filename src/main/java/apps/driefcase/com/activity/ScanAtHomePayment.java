/*
 * Final checkout screen for an at-home document service: it reads the order details passed in its
 * arguments, lets the user expand either a cash-on-delivery or an online-payment panel, and then
 * books the order on the server. Both paths first make sure an email is known, asking for one in a
 * dialog when the login email is missing or empty. Online payment goes through PaymentGateway; a
 * successful result in onActivityResult stores the returned ids and, once the user confirms,
 * reaches the same placeOrder call as cash on delivery. placeOrder fetches a session token and
 * sends the request, whose reply AddDocumentServiceCallback handles.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.requestmodels.AddDocumentServiceRequestModel;
import apps.driefcase.com.responsemodels.GetHashResponseModel;

import java.util.UUID;

import retrofit2.Call;

import unnamed.AppConstants;
import unnamed.AbhaApiService;
import unnamed.AlertHelper;
import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.EmailValidator;
import com.google.gson.Gson;
import unnamed.LoadingDialog;
import unnamed.LoginListener;
import unnamed.PaymentGateway;
import unnamed.SessionRequest;

public class ScanAtHomePayment extends Fragment implements View.OnClickListener, LoginListener {

    View rootView;
    /**
     * orderId stays empty unless an online payment succeeds, so a cash-on-delivery order sends an
     * empty order id.
     */
    String orderId = "", userEmail = "";
    String cityId, pincode, paymentReferenceNo, serviceDate;
    boolean saveAddress;
    private String firstName, lastName, address, city, mobileNo, serviceTaxPercent;
    private String total, subTotal, taxes;
    /**
     * paymentMode is "1" after the cash-on-delivery button and "3" on the online path; placeOrder
     * reads it to set IsPaymentSuccess.
     */
    private String timeSlotId, timeValue, paymentMode;
    /**
     * bankRefNo and trackingId stay null unless an online payment succeeds; bankRefNo is sent as
     * the transaction id.
     */
    String bankRefNo, trackingId;

    private ViewGroup parentLayout;

    private LinearLayout cashOnDeliveryBtnContainer, walletsBtnContainer;
    private TextView cashOnDeliveryText, walletText;

    ImageButton moduleButton;
    ImageView addressButton, reviewButton;

    private final Boolean defaultFlag = Boolean.TRUE;
    private final Boolean initialHashFlag = defaultFlag;
    /**
     * Starts true through the two constants above and is cleared by the first onHashResponse, so
     * later hash responses are ignored.
     */
    private Boolean awaitingHash = initialHashFlag;
    /**
     * Empty means the user has not typed an email; it is set only by a valid dialog submission and
     * is used only when the login email is null or empty.
     */
    private String enteredEmail = "";
    /**
     * Remember which payment button was pressed, so onEmailSubmit can resume that path after the
     * dialog closes.
     */
    private boolean cashOnDeliverySelected = false, walletSelected = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.scan_at_home_payment, container, false);
        moduleButton = rootView.findViewById(R.id.moduleLayout);
        addressButton = rootView.findViewById(R.id.address);
        reviewButton = rootView.findViewById(R.id.review);
        // Pops two back-stack entries at once, while the review and module buttons go back only
        // one.
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        moduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });


        DriefCaseApplication.setHostContext(requireContext());

        parentLayout = rootView.findViewById(R.id.parent);
        AppUtils.setupHideKeyboard(parentLayout);
        parentLayout.setOnClickListener(this);

        initViews();
        return rootView;
    }

    /**
     * Copies the order details from the fragment arguments; requireArguments throws
     * IllegalStateException if none were set, and a missing key yields null (false for
     * IsSaveAddress). SUBTOTAL and TOTAL must carry the "Rs." prefix that placeOrder and
     * startOnlinePayment split off.
     */
    private void initViews() {
        firstName = requireArguments().getString("FirstName");
        lastName = requireArguments().getString("LastName");
        address = requireArguments().getString("ADDRESS");
        city = requireArguments().getString("CITY");
        cityId = requireArguments().getString("CITYID");
        pincode = requireArguments().getString("PINCode");
        mobileNo = requireArguments().getString("MOBNO");
        saveAddress = requireArguments().getBoolean("IsSaveAddress");
        serviceDate = requireArguments().getString("DocumentServiceDate");
        timeSlotId = requireArguments().getString("DocumentServiceTimeSlotId");
        subTotal = requireArguments().getString("SUBTOTAL");
        taxes = requireArguments().getString("TAXES");
        total = requireArguments().getString("TOTAL");
        timeValue = requireArguments().getString("Timevalue");

        serviceTaxPercent = requireArguments().getString("ServiceTaxPercent");

        ((TextView) rootView.findViewById(R.id.document_service_title_icon)).setTypeface(DriefCaseApplication.getIconTypeface());

        ((RelativeLayout) rootView.findViewById(R.id.cash_on_delivery_container)).setOnClickListener(this);
        ((RelativeLayout) rootView.findViewById(R.id.wallet_container)).setOnClickListener(this);

        // The two containers above route taps to onClick, which expands one panel and collapses
        // the other.
        cashOnDeliveryText = rootView.findViewById(R.id.scan_at_home_payment_text1);
        cashOnDeliveryBtnContainer = rootView.findViewById(R.id.cash_on_delivery_btn_container);

        walletText = rootView.findViewById(R.id.scan_at_home_payment_wallet_text1);
        walletsBtnContainer = rootView.findViewById(R.id.wallets_btn_container);

    }

    /**
     * Places the order unless no usable email is known. Login email null with enteredEmail ""
     * shows the dialog, and so does login email "" with enteredEmail "". A non-empty login email
     * places the order. Once the dialog has set enteredEmail, the final else places it whatever
     * the login email is.
     */
    private void checkEmailAndPlaceOrder() {

        if (DriefCaseApplication.getLoginEmail() == null && enteredEmail.isEmpty())
            showEmailDialog();
        else if (DriefCaseApplication.getLoginEmail() != null && enteredEmail.isEmpty())
            if (DriefCaseApplication.getLoginEmail().isEmpty() && enteredEmail.isEmpty())
                showEmailDialog();
            else
                placeOrder();
        else
            placeOrder();
    }

    /**
     * Same email check as checkEmailAndPlaceOrder, but a known email starts the gateway instead of
     * booking directly. The booking happens only when a successful result reaches onActivityResult
     * and the user confirms its dialog.
     */
    private void startOnlinePayment() {

        if (DriefCaseApplication.getLoginEmail() == null && enteredEmail.isEmpty())
            showEmailDialog();
        else if (DriefCaseApplication.getLoginEmail() != null && enteredEmail.isEmpty()) {
            if (DriefCaseApplication.getLoginEmail().isEmpty() && enteredEmail.isEmpty())
                showEmailDialog();
            else {
                paymentMode = "3";
                // The login email wins unless it is null or empty, in which case the email typed
                // into the dialog is used.
                String email = DriefCaseApplication.getLoginEmail();
                if (DriefCaseApplication.getLoginEmail() == null)
                    email = enteredEmail;
                else if (DriefCaseApplication.getLoginEmail().isEmpty())
                    email = enteredEmail;
                // String.split takes a regular expression, so the dot matches any character;
                // "Rs.500" splits into ["", "500"] and amt[1] is "500". Without the prefix the
                // array has one element, and reading index 1 throws.
                String[] amt = total.split("Rs.");
                PaymentGateway gateway = new PaymentGateway(getActivity(), amt[1]);
                gateway.startPayment(firstName + " " + lastName, address, mobileNo, email, "Document_Service");
            }
        } else {
            paymentMode = "3";
            String email = DriefCaseApplication.getLoginEmail();
            if (DriefCaseApplication.getLoginEmail() == null)
                email = enteredEmail;
            else if (DriefCaseApplication.getLoginEmail().isEmpty())
                email = enteredEmail;
            String[] amt = total.split("Rs.");
            PaymentGateway gateway = new PaymentGateway(getActivity(), amt[1]);
            gateway.startPayment(firstName + " " + lastName, address, mobileNo, email, "Document_Service");
        }
    }

    /**
     * Shows a modal email form; Dialog.show does not block, so callers return at once and
     * onEmailSubmit continues the flow when the user submits.
     */
    private void showEmailDialog() {
        final Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(R.layout.dialog_get_email_from_user);
        dialog.getWindow().setBackgroundDrawableResource(R.color.white_transparent_light);
        EditText etEmail = dialog.findViewById(R.id.et_email_address);
        Button btnSubmit = dialog.findViewById(R.id.btnSubmit);
        TextView enterEmailWarning = dialog.findViewById(R.id.enterEmailWarning);

        btnSubmit.setOnClickListener(view -> onEmailSubmit(etEmail, enterEmailWarning, dialog, view));
        dialog.show();
    }

    private void onEmailSubmit(EditText etEmail, TextView enterEmailWarning, Dialog dialog, View view) {
        // Empty input only reveals the warning with whatever text it already has; an invalid
        // address replaces that text first.
        if (etEmail.getText().toString().trim().isEmpty()) {
            enterEmailWarning.setVisibility(View.VISIBLE);
        } else if (!EmailValidator.isValid(etEmail.getText().toString().trim())) {
            enterEmailWarning.setText(getString(R.string.Please_enter_valid_Email_ID));
            enterEmailWarning.setVisibility(View.VISIBLE);
        } else {
            enterEmailWarning.setVisibility(View.GONE);
            enteredEmail = etEmail.getText().toString().trim();
            dialog.dismiss();

            // Resumes whichever path opened the dialog; with enteredEmail now non-empty, the email
            // check passes and the order or payment proceeds.
            if (cashOnDeliverySelected) {
                checkEmailAndPlaceOrder();
            } else if (walletSelected) {
                startOnlinePayment();
            }
        }
    }

    /**
     * Builds the booking request from the arguments, the chosen email and any gateway results,
     * then shows the loading spinner that AddDocumentServiceCallback dismisses.
     */
    private void placeOrder() {
        AddDocumentServiceRequestModel model = new AddDocumentServiceRequestModel();
        model.UserId = DriefCaseApplication.getAppUserId();
        model.DocumentServiceDate = serviceDate;
        model.FirstName = firstName;
        model.LastName = lastName;
        model.Address = address;
        model.CityId = cityId;
        model.Pincode = pincode;
        if (DriefCaseApplication.getLoginEmail() == null)
            model.Email = enteredEmail;
        else if (DriefCaseApplication.getLoginEmail().isEmpty())
            model.Email = enteredEmail;
        else
            model.Email = DriefCaseApplication.getLoginEmail();
        model.MobileNo = mobileNo;
        model.CTModeOfPayment = paymentMode;
        // For example, a subtotal of "Rs.450" splits to "450" and parses to 450.0; ServiceTax is
        // the percent string parsed as is, with no prefix.
        model.SubTotal = Float.parseFloat(subTotal.split("Rs.")[1]);
        model.ServiceTax = Float.parseFloat(serviceTaxPercent);
        model.AmountToBePaid = Float.parseFloat(total.split("Rs.")[1]);
        model.CTDocumentServiceType = "1";
        model.DocumentServiceTimeSlotId = timeSlotId;
        model.TransactionId = bankRefNo;
        // Cash on delivery (mode "1") is not paid at booking time
        if (!paymentMode.equalsIgnoreCase("1"))
            model.IsPaymentSuccess = Boolean.TRUE;
        else model.IsPaymentSuccess = Boolean.FALSE;
        model.PaymentReferenceNo = paymentReferenceNo;
        model.IsSaveAddress = saveAddress;
        model.TrackingId = trackingId;
        model.OrderId = orderId;

        LoadingDialog.getInstance().show();
        // The session request supplies an access token before the API call, and the order is sent
        // only from its callback.
        new SessionRequest(requireContext(), (token, errorCode, errorMessage) -> addDocumentService(model, token, errorCode, errorMessage)).execute();
    }

    private void addDocumentService(AddDocumentServiceRequestModel model, String accessToken, int errorCode, String errorMessage) {
        Call<String> call = AbhaApiService.getInstance("").getApi("").addDocumentService(accessToken, model);
        // The callback keeps this fragment to show errors, and checks isAdded first because the
        // reply may arrive after the screen is gone.
        call.enqueue(new AddDocumentServiceCallback(this));
    }

    @Override
    public void onClick(View v) {
        // Handles taps on the background, the two payment containers and the two place-order
        // buttons; each button gets this listener only after its container is expanded.
        switch (v.getId()) {
            case R.id.parent:
                AppConstants.hideKeyboardForActivity(getActivity());
                break;
            case R.id.btnPlaceOrder: {
                paymentMode = "1";
                // The flags are set after the call, and this still works: the email dialog is only
                // shown here, and onEmailSubmit runs on a later tap, by which time
                // cashOnDeliverySelected is true.
                checkEmailAndPlaceOrder();
                cashOnDeliverySelected = true;
                walletSelected = false;
                break;
            }
            case R.id.btnPlaceOrder1: {
                paymentMode = "3";
                cashOnDeliverySelected = false;
                walletSelected = true;
                startOnlinePayment();
                break;
            }
            case R.id.cash_on_delivery_container: {
                walletText.setVisibility(View.GONE);
                walletsBtnContainer.setVisibility(View.GONE);
                // The HTML shows the total in green with the terms link; Html.fromHtml turns it
                // into spans, and LinkMovementMethod makes the link tappable.
                String amtToBePaid = "<font color=\"#35B04B\">" + getString(R.string.total_amt_to_be_paid) + " " + total + "</font><br/><br/>" + getString(R.string.by_placing_order_you_agree) +
                        "<br/><a href=\"https://www.terms-site.example/mobileweb/tc/tc.html\"><font color=\"#35B04B\"> " + getString(R.string.terms_of_use) + "</font></a> " + getString(R.string.of_driefcase);
                cashOnDeliveryText.setText(Html.fromHtml(amtToBePaid), TextView.BufferType.SPANNABLE);
                cashOnDeliveryText.setMovementMethod(LinkMovementMethod.getInstance());
                cashOnDeliveryText.setVisibility(View.VISIBLE);
                cashOnDeliveryBtnContainer.setVisibility(View.VISIBLE);
                ((Button) rootView.findViewById(R.id.btnPlaceOrder)).setOnClickListener(this);
                break;
            }
            case R.id.wallet_container: {
                // Collapses the cash-on-delivery panel so only one payment panel is open at a
                // time.
                cashOnDeliveryText.setVisibility(View.GONE);
                cashOnDeliveryBtnContainer.setVisibility(View.GONE);
                String amtToBePaid = "<br/>" + getString(R.string.you_will_be_redirected_to_gateway) + "<br/><<br/>" +
                        "<font color=\"#35B04B\">" + getString(R.string.total_amt_to_be_paid) + " " + total + "</font><br/><br/>" + getString(R.string.by_placing_order_you_agree) +
                        "<br/><a href=\"https://www.terms-site.example/mobileweb/tc/tc.html\"><font color=\"#35B04B\"> " + getString(R.string.terms_of_use) + "</font></a> " + getString(R.string.of_driefcase);
                walletText.setText(Html.fromHtml(amtToBePaid), TextView.BufferType.SPANNABLE);
                walletText.setMovementMethod(LinkMovementMethod.getInstance());
                walletText.setVisibility(View.VISIBLE);
                walletsBtnContainer.setVisibility(View.VISIBLE);
                ((Button) rootView.findViewById(R.id.btnPlaceOrder1)).setOnClickListener(this);
                break;
            }
        }

    }

    @Override
    public void onResume() {
        // Keeps the soft keyboard hidden whenever the screen returns to the foreground.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 900 with result data is handled; a result value other than the four
        // below shows nothing.
        if (requestCode == 900 && data != null) {
            data.getStringExtra("jsonresponse");
            if (data.getStringExtra("result").equals("success")) {
                // The payment reference is a random UUID made on the device, not a value from the
                // gateway; the gateway's order, bank reference and tracking ids are stored for
                // placeOrder.
                paymentReferenceNo = UUID.randomUUID().toString();
                orderId = data.getStringExtra("order_id");
                bankRefNo = data.getStringExtra("bank_ref_no");
                trackingId = data.getStringExtra("tracking_id");
                showPaymentStatusDialog(getString(R.string.payment_successfully_done) + bankRefNo, true);
            } else if (data.getStringExtra("result").equals("failure")) {
                showPaymentStatusDialog(getString(R.string.transaction_declined), false);
            } else if (data.getStringExtra("result").equals("aborted")) {
                showPaymentStatusDialog(getString(R.string.transaction_cancelled), false);
            } else if (data.getStringExtra("result").equals("unknown")) {
                showPaymentStatusDialog(getString(R.string.status_not_known), false);
            }
        }
    }

    /**
     * Non-cancelable, so the user must press OK; only on success does OK go on to the email check
     * and booking.
     */
    private void showPaymentStatusDialog(String message, final Boolean success) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.payment_status));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (success) {
                            dialog.dismiss();
                            checkEmailAndPlaceOrder();
                        } else
                            dialog.dismiss();

                    }
                });
        builder.show();
    }

    @Override
    public void onHashResponse(String s) {
        // Only the first hash response is handled
        if (!awaitingHash) {
            return;
        }
        awaitingHash = Boolean.FALSE;
        // A parse failure is only logged, while a parsed error flag shows the server's message.
        try {
            GetHashResponseModel model = new GetHashResponseModel();
            model = new Gson().fromJson(s, GetHashResponseModel.class);
            if (model.isError()) {
                AlertHelper.getInstance().showMessage(getActivity(), model.getMessage());
            }
        } catch (Exception e) {
            AppLogger.error(getClass().getSimpleName(), "Msg==", e.fillInStackTrace());
        }
    }

}
