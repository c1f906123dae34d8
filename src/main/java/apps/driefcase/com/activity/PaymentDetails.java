/*
 * Shows one scan-and-pay payment history entry and lets the user view or share its receipt.
 * onCreate reads the entry's ids and tokens from the intent, creates the handler, and starts the
 * first status check: fetchPaymentStatus refreshes the token, then sendPaymentStatusRequest
 * enqueues it with CheckPaymentStatusCallback. That callback and the two pollers chain further
 * requests by posting orderStatusPoller and paymentStatusPoller to the shared handler. They read
 * and write this activity's package-visible fields, mainly receiptLink and receiptOptionsLayout.
 * Viewing or sharing downloads receiptLink into Invoice.pdf in internal storage; a failed download
 * opens receiptLink in a web page.
 */
package apps.driefcase.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.CheckPaymentStatusRequest;
import apps.driefcase.com.model.ScanAndPayPaymentHistoryDetails;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.AbhaAddressApiFactory;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AuthTokenManager;
import unnamed.DateUtils;
import com.google.gson.Gson;
import unnamed.LoaderManager;
import unnamed.ToastHelper;

public class PaymentDetails extends AppBaseAppCompatActivity {

    Context context;
    private TextView hipNameText;
    private TextView paymentStatusText;
    private TextView dateText;
    private TextView amountText;
    private TextView orderNumberText;
    private TextView counterNumberText;
    private LinearLayout viewReceiptLayout;
    private LinearLayout shareReceiptLayout;
    /**
     * Package-visible so the status callbacks can show or hide the receipt buttons.
     */
    LinearLayout receiptOptionsLayout;
    /**
     * Created in onCreate; both pollers are posted to it and removed from it in onDestroy.
     */
    Handler handler;
    /**
     * -1 means no entry was chosen; onResume then shows a toast and finishes.
     */
    private int clickedIndex = -1;
    String requestId = "";
    String orderNumber = "";
    String hipId = "";
    /**
     * Empty until a status reply supplies a link. The view, share and web-page fallback all read
     * its value at click time.
     */
    String receiptLink = "";
    private int counter = 0;
    /**
     * Read from the intent and sent only with the order-status request.
     */
    String xAuthToken;
    /**
     * Each poller is created once per activity, so removeCallbacks matches the same instance that
     * was posted.
     */
    Runnable orderStatusPoller = new OrderStatusPoller(this);
    Runnable paymentStatusPoller = new PaymentStatusPoller(this);

    /**
     * Downloads the receipt at url and opens it in PdfViewerActivity. A network failure or non-2xx
     * reply opens the payment details web page instead, and the loader is hidden on both paths.
     */
    private void viewInvoice(String url) {
        LoaderManager.getInstance().showLoader();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build()
           ;


        FirebasePerfOkHttpClient.enqueue(client.newCall(request),new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoaderManager.getInstance().hideLoader();
                e.printStackTrace();
                openPaymentDetailsWebPage();
            }
            /**
             * Saves the downloaded invoice and opens it in the PDF viewer;
             * opens the payment details page when the download was not successful.
             * @param call
             * @param response
             * @throws IOException
             */
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LoaderManager.getInstance().hideLoader();
                if (response.isSuccessful()) {
                    // The fixed name means each download overwrites the last one, and viewing and
                    // sharing use the same file.
                    String internalDirectoryPath = context.getFilesDir().getAbsolutePath();
                    File pdfFile = new File(internalDirectoryPath, "Invoice.pdf");

                    InputStream inputStream = response.body().byteStream();
                    // The body is copied in 4 KB chunks. try-with-resources closes the file, and
                    // finally closes the input even if a read or write throws; such an IOException
                    // leaves onResponse without opening the viewer.
                    try (OutputStream outputStream = new FileOutputStream(pdfFile)) {
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        inputStream.close();
                    }

                    // The viewer receives the file path and an isInvoice flag, and the
                    // application's default document type is set to "Invoice" first.
                    Intent intent = new Intent(context, PdfViewerActivity.class);
                    intent.putExtra("pdfFilePath", pdfFile.getPath());
                    intent.putExtra("isInvoice", true);
                    DriefCaseApplication.setDefaultDocumentType("Invoice");
                    context.startActivity(intent);

                } else {
                    // The failed response is closed before falling back to the web page for
                    // receiptLink.
                    response.close();
                    openPaymentDetailsWebPage();
                }
            }
        });
    }


    /**
     * method that downloads and share invoice pdf
     * @param url invoice url
     */
    private void shareInvoice(String url) {
        // The loader is shown for the download and hidden as soon as either callback runs.
        LoaderManager.getInstance().showLoader();

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request),new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                LoaderManager.getInstance().hideLoader();
                // Unlike viewing, a network failure here shows a toast rather than opening the web
                // page.
                ToastHelper.getInstance().showToast((Activity) context, "Sorry, receipt can't be shared at the moment. Please try later.");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LoaderManager.getInstance().hideLoader();
                if (response.isSuccessful()) {
                    String internalDirectoryPath = context.getFilesDir().getAbsolutePath();
                    File pdfFile = new File(internalDirectoryPath, "Invoice.pdf");

                    InputStream inputStream = response.body().byteStream();
                    try (OutputStream outputStream = new FileOutputStream(pdfFile)) {
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        inputStream.close();
                    }

                    // The authority is the package name plus ".provider", which must match a
                    // FileProvider declared for this app that covers the files directory.
                    Uri pdfUri = FileProvider.getUriForFile(context, getPackageName() + ".provider", pdfFile);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                    // Read permission is granted so the app the user picks can open the content
                    // URI.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Invoice");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Please find the invoice attached.");

                    startActivity(Intent.createChooser(shareIntent, "Share PDF via"));
                } else {
                    response.close();
                    // A non-2xx reply falls back to the web page, the same as viewing does.
                    openPaymentDetailsWebPage();
                }
            }
        });
    }
    /**
     * Builds the payment status request and sends it once the auth token is validated.
     */
    private void fetchPaymentStatus() {
        // Sends the first status check, and only for requestId and orderNumber; the log key, date
        // and start time are captured before the token refresh.
        CheckPaymentStatusRequest cpsrequest = new CheckPaymentStatusRequest();
        cpsrequest.setRequestId(requestId);
        cpsrequest.setOrderNumber(orderNumber);
        AppUtils.logMessage("PaymentDetails", "Check payment status request: " +new Gson().toJson(cpsrequest));
        String logKey = DriefCaseApplication.mobileNumber + "_" + DriefCaseApplication.getClientId();
        String logDate = DriefCaseApplication.mobileNumber + "_" + DateUtils.formatNow("ddMM");
        String logStartTime = DateUtils.formatNow("HH:mm:ss");

        // The token is refreshed first, and the request is sent only from the token callback.
        new AuthTokenManager(context, (validatedToken, errorCode, errorMessage) -> {
            sendPaymentStatusRequest(cpsrequest, logKey, logStartTime, logDate, validatedToken, errorCode, errorMessage);
        }).refreshToken();
    }

    /**
     * Sends the payment status request; the callback shows the receipt options
     * or starts polling the order status.
     * @param request  payment status request
     * @param logKey  log key
     * @param logStartTime request time for the log
     * @param logDate log date
     * @param token  auth token
     * @param errorCode  error code of the token reply
     * @param errorMessage  error message of the token reply
     */
    private void sendPaymentStatusRequest(
            CheckPaymentStatusRequest request,
            String logKey,
            String logStartTime,
            String logDate,
            String token,
            int errorCode,
            String errorMessage
    ) {
        // This uses the payment-order-status endpoint, while PaymentStatusPoller uses a different
        // payment-status call; the callback gets this activity so it can update the receipt state.
        AbhaAddressApiFactory.getClient("")
                .getApiService("")
                .getPaymentOrderStatus(token, request, "v3")
                .enqueue(new CheckPaymentStatusCallback(this, logKey, request, logStartTime, logDate));
    }

    /**
     * share invoice button click handler
     * @param view share button
     */
    private void onShareReceiptClicked(View view) {
        shareInvoice(receiptLink);
    }

    /**
     * Opens the payment details page in a web view.
     */
    private void openPaymentDetailsWebPage() {
        // The extras ask AppNavigationActivity to open receiptLink as a web page titled "Payment
        // Details" without showing a review prompt.
        Intent intent = new Intent(context, AppNavigationActivity.class);
        intent.putExtra("DontShowReview", true);
        intent.putExtra("webViewUrl", receiptLink);
        intent.putExtra("webPageTitle", "Payment Details");
        intent.putExtra("OpenWebPage", true);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_and_pay_payment_details);
        context = this;
        DriefCaseApplication.setHostContext(PaymentDetails.this);
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));

        ImageView imageView = findViewById(R.id.backBtn);
        imageView.setOnClickListener(v -> finish());

        hipNameText = findViewById(R.id.tvHipName);
        paymentStatusText = findViewById(R.id.tvPaymentStatus);
        TextView abhaAddress = findViewById(R.id.tvAbhaAddress);
        dateText = findViewById(R.id.tvDate);
        amountText = findViewById(R.id.tvAmount);
        orderNumberText = findViewById(R.id.tvOrderNumber);
        counterNumberText = findViewById(R.id.tvCounterNumber);
        viewReceiptLayout = findViewById(R.id.viewReceiptLayout);
        shareReceiptLayout = findViewById(R.id.shareReceiptLayout);
        receiptOptionsLayout = findViewById(R.id.receiptOptionsLayout);

        abhaAddress.setText(getIntent().getStringExtra("abhaAddress"));
        // getIntExtra falls back to -1, and getStringExtra returns null for a missing extra, which
        // replaces the "" defaults of the fields below.
        clickedIndex = getIntent().getIntExtra("clickedIndex", -1);
        requestId = getIntent().getStringExtra("requestId");
        orderNumber = getIntent().getStringExtra("orderNumber");
        hipId = getIntent().getStringExtra("hipId");


        hipNameText.setTypeface(DriefCaseApplication.getBoldTypeface());
        paymentStatusText.setTypeface(DriefCaseApplication.getBoldTypeface());
        abhaAddress.setTypeface(DriefCaseApplication.getBoldTypeface());
        dateText.setTypeface(DriefCaseApplication.getBoldTypeface());
        amountText.setTypeface(DriefCaseApplication.getBoldTypeface());
        orderNumberText.setTypeface(DriefCaseApplication.getBoldTypeface());
        counterNumberText.setTypeface(DriefCaseApplication.getBoldTypeface());


        // The handler must exist before fetchPaymentStatus, because its callback posts to it.
        if (handler == null) {
            handler = new Handler();
        }

        // xAuthToken is read before the first status check because OrderStatusPoller sends it.
        xAuthToken = getIntent().getStringExtra("xAuthToken");

        // Runs once per creation of the activity; later checks are chained through the handler.
        fetchPaymentStatus();
        /*
         * view or share the receipt; the payment details page opens when the download fails
         */
        viewReceiptLayout.setOnClickListener(view -> viewInvoice(receiptLink));
        shareReceiptLayout.setOnClickListener(this::onShareReceiptClicked);

    }

    /**
     * Removes the pending status polls.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Only queued runs are removed; a request already in flight still delivers its
            // callback, which may post again.
            handler.removeCallbacks(orderStatusPoller);
            handler.removeCallbacks(paymentStatusPoller);
        }
    }

    /**
     * Shows the details of the clicked payment history entry.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<ScanAndPayPaymentHistoryDetails> listData = DriefCaseApplication.getLinkedAccounts();
        // Without an index no details can be shown, so the activity closes. This runs before the
        // list is used.
        if (clickedIndex == -1) {
            ToastHelper.getInstance().showToast((Activity) context, "Unable to show details");
            finish();
            return;
        }
        // Fills the views from the entry at clickedIndex. If the index is past the end of the
        // list, for example 5 in a list of 3, nothing is filled and the activity stays open.
        for (int i = 0; i < listData.size(); i++) {
            if (i == clickedIndex) {
                hipNameText.setText(listData.get(i).getHipName());
                paymentStatusText.setText(listData.get(i).getPaymentStatus());
                dateText.setText(listData.get(i).getDateCreated());
                amountText.setText("₹ " + listData.get(i).getPaymentAmount());
                orderNumberText.setText(listData.get(i).getOrderNumber());
                counterNumberText.setText(listData.get(i).getCounterId());
                break;
            }
        }
    }
}
