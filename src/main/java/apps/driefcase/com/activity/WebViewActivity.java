/*
 * Runs a payment checkout inside a WebView. onCreate caches the launching intent and calls
 * fetchRsaKey, which POSTs the access code and order id to the key URL taken from that intent. A
 * usable key starts TransactionPostTask: it encrypts the amount and currency with the key in the
 * background, then on the main thread posts a form to the gateway in the WebView. When the
 * response-handler page finishes loading, its HTML is passed back to processHTML, which sorts out
 * the outcome and returns it with result code 900. The fields rsaKey, encValue and intent carry
 * state between these steps.
 */
package apps.driefcase.com.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import apps.driefcase.com.R;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppLogger;
import unnamed.EncryptionUtil;
import unnamed.LoadingDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import unnamed.RsaKeyUtil;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.VolleyError;

public class WebViewActivity extends AppBaseAppCompatActivity {

    /**
     * Trimmed body of the key response, written in fetchRsaKey and read by buildEncValue on the
     * task's background thread.
     */
    String rsaKey;
    /**
     * Set only by buildEncValue, and only when rsaKey passes its checks there, then read by
     * postToGateway.
     */
    String encValue;
    /**
     * Launching intent, cached in onCreate before fetchRsaKey runs, because every step reads its
     * extras through this field.
     */
    Intent intent;


    /**
     * Shows the loading dialog and queues a form POST. A non-empty body without "!ERROR!" starts
     * TransactionPostTask, and any other body ends in showError.
     */
    public void fetchRsaKey(final String accessKey, final String orderID) {
        LoadingDialog.getInstance().show(this);

        Log.v("WebViewActivity", "RSA_KEY_URL = " + intent.getStringExtra("rsa_key_url"));
        // 1 = POST
        Request stringRequest = new StringRequest(1, intent.getStringExtra("rsa_key_url"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LoadingDialog.getInstance().hide();
                Log.v("WebViewActivity", "response ====> " + response);

                if (response != null && !response.isEmpty()) {
                    Log.v("WebViewActivity", "response ==000==> " + response);
                    // Trimming matters because this exact string becomes the encryption key.
                    rsaKey = response.trim();
                    if (rsaKey.contains("!ERROR!"))
                        showError(rsaKey);
                    else
                        new TransactionPostTask().execute();

                } else
                    showError("No response");
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the dialog, so no alert appears, no result is set
                // and the activity stays open.
                LoadingDialog.getInstance().hide();
            }
        }) {

            // Volley form-encodes this map as the POST body, because the request method is POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_code", accessKey);
                params.put("order_id", orderID);
                return params;
            }
        };

        // A 30000 ms timeout, 0 retries and a 1.0 backoff multiplier give exactly one attempt of
        // up to 30 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        RequestQueue queue = Volley.newRequestQueue(this);
        Log.v("WebViewActivity", "stringRequest.toString() = " + stringRequest);
        queue.add(stringRequest);
    }

    /**
     * The OK button finishes the activity without calling setResult, so every error path closes
     * the checkout with the default result.
     */
    public void showError(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(WebViewActivity.this).create();
        alertDialog.setTitle("Error!!!");
        // Newline characters are stripped from the message, so text such as "a\nb" is shown as
        // "ab".
        alertDialog.setMessage(message.contains("\n") ? message.replaceAll("\\\n", "") : message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * AsyncTask runs doInBackground and then onPostExecute in that order, so encValue is written
     * before postToGateway reads it.
     */
    private class TransactionPostTask extends AsyncTask<Void, Void, Void> {

        /**
         * Volatile because WebViewClient callbacks write it on the UI thread, while
         * JavascriptInterface methods read it on the WebView's bridge thread.
         */
        private volatile boolean responsePageLoaded;

        protected void onPreExecute() {
            super.onPreExecute();
            LoadingDialog.getInstance().show(WebViewActivity.this);
        }

        protected Void buildEncValue(Void... params) {
            // This check rejects any key containing "ERROR", which is wider than the "!ERROR!"
            // test in fetchRsaKey. If it fails, encValue keeps its previous value.
            if (!RsaKeyUtil.chkNull(rsaKey).toString().isEmpty() && !RsaKeyUtil.chkNull(rsaKey).toString().contains("ERROR")) {

                StringBuffer vEncVal = new StringBuffer();
                vEncVal.append(RsaKeyUtil.addToPostParams("amount", intent.getStringExtra("amount")));
                vEncVal.append(RsaKeyUtil.addToPostParams("currency", intent.getStringExtra("currency")));

                Log.v("WebViewActivity", "vEncVal = " + vEncVal);
                Log.v("WebViewActivity", "vResponse <===> " + rsaKey);

                // The final character of the built parameter string is dropped before encryption.
                encValue = EncryptionUtil.encrypt(vEncVal.substring(0, vEncVal.length() - 1), rsaKey);
            }
            return null;
        }

        /**
         * Enables JavaScript, installs the HTML bridge and the page client, and only then posts
         * the form, so the first page load is already observed.
         */
        protected void postToGateway(Void result) {
            super.onPostExecute(result);
            LoadingDialog.getInstance().hide();

            WebView mWebView = findViewById(R.id.webview);
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            class MyJavaScriptInterface {
                @JavascriptInterface
                public void processHTML(String html) {
                    // The flag admits only a call that follows a response-page load. Calls from
                    // any other page, or with null HTML, are ignored.
                    if (!responsePageLoaded || html == null) {
                        return;
                    }
                    // The flag is cleared at once, so a second call for the same page does
                    // nothing.
                    responsePageLoaded = false;
                    Log.v("WebViewActivity", "html = " + html);

                    String status = null;
                    String sResult = "";
                    String bank_ref_num = "";
                    String order_id = "";
                    String tracking_id = "";
                    String jsonResponse = html;
                    // Failure is tested before Success, so a page that contains both words counts
                    // as declined.
                    if (html.indexOf("Failure") != -1) {
                        status = "Transaction Declined!";
                        sResult = "failure";
                    } else if (html.indexOf("Success") != -1) {
                        status = "Transaction Successful!";
                        // The offsets are the marker lengths: "order_id = " is 11 characters, and
                        // "tracking_id = " and "bank_ref_no = " are 14 each. For example,
                        // "order_id = 42<br>tracking_id" yields "42". Each end marker must be
                        // present, or substring throws.
                        order_id = html.substring(html.indexOf("order_id = ") + 11, html.indexOf("<br>tracking_id"));
                        tracking_id = html.substring(html.indexOf("tracking_id = ") + 14, html.indexOf("<br>bank_ref_no"));
                        bank_ref_num = html.substring(html.indexOf("bank_ref_no = ") + 14, html.indexOf("<br>order_status = "));
                        sResult = "success";
                    } else if (html.indexOf("Aborted") != -1) {
                        status = "Transaction Cancelled!";
                        sResult = "aborted";
                    } else {
                        status = "Status Not Known!";
                        sResult = "unknown";
                    }
                    Log.v("WebViewActivity", "status = " + status + " | sResult = " + sResult);

                    // This local intent shadows the field and carries the result back to the
                    // caller.
                    Intent intent = new Intent();
                    intent.putExtra("order_id", order_id.trim());
                    intent.putExtra("tracking_id", tracking_id.trim());
                    intent.putExtra("result", sResult);
                    intent.putExtra("bank_ref_no", bank_ref_num.trim());
                    intent.putExtra("jsonresponse", jsonResponse);
                    // The caller must check for result code 900, not RESULT_OK.
                    setResult(900, intent);
                    finish();
                }
            }

            /* An instance of this class will be registered as a JavaScript interface */
            mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

            // onPageStarted clears the flag for every new page, and onPageFinished sets it only on
            // the handler page.
            mWebView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(mWebView, url);
                    LoadingDialog.getInstance().hide();
                    // Matching on this path fires the extraction only for the gateway's response
                    // handler.
                    if (url.indexOf("/ccavResponseHandler.aspx") != -1) {
                        responsePageLoaded = true;
                        // Calls the bridge object registered above as "HTMLOUT", passing the
                        // document's inner HTML wrapped in head tags.
                        mWebView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    responsePageLoaded = false;
                    super.onPageStarted(view, url, favicon);
                    LoadingDialog.getInstance().show(WebViewActivity.this);
                }
            });

            /* Post the parameters */
            String postData = "access_code=" + URLEncoder.encode(intent.getStringExtra("access_code"), StandardCharsets.UTF_8);
            postData += "&merchant_id=" + URLEncoder.encode(intent.getStringExtra("merchant_id"), StandardCharsets.UTF_8);
            postData += "&order_id=" + URLEncoder.encode(intent.getStringExtra("order_id"), StandardCharsets.UTF_8);
            postData += "&redirect_url=" + URLEncoder.encode(intent.getStringExtra("redirect_url"), StandardCharsets.UTF_8);
            postData += "&cancel_url=" + URLEncoder.encode(intent.getStringExtra("cancel_url"), StandardCharsets.UTF_8);
            postData += "&enc_val=" + URLEncoder.encode(encValue, StandardCharsets.UTF_8);
            // The first six values are URL-encoded in UTF-8. From this field on, values are
            // appended exactly as given.
            postData += "&currency=" + intent.getStringExtra("currency");

            postData += "&billing_name=" + intent.getStringExtra("billing_name");
            postData += "&email=" + intent.getStringExtra("email");
            postData += "&phone=" + intent.getStringExtra("phone");
            postData += "&productinfo=" + intent.getStringExtra("productinfo");

            postData += "&billing_email=" + intent.getStringExtra("billing_email");
            postData += "&billing_tel=" + intent.getStringExtra("billing_tel");

            postData += "&billing_address=" + intent.getStringExtra("billing_address");
            // The billing country is fixed and never read from the intent.
            postData += "&billing_country=" + "India";

            Log.v("WebViewActivity", "TRANS_URL =====> https://secure.ccavenue.com/transaction/initTrans");
            Log.v("WebViewActivity", "postData =====> " + postData);

            // The form body is posted as bytes in the platform's default charset.
            mWebView.postUrl("https://secure.ccavenue.com/transaction/initTrans", postData.getBytes());
        }

        protected Void doInBackground(Void... params) {
            buildEncValue(params);
            return null;
        }


        protected void onPostExecute(Void result) {
            postToGateway(result);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        intent = getIntent();

        try {
            // Any exception, such as a null action bar, is logged and ignored, so checkout still
            // starts.
            this.getActionBar().hide();
        } catch (Exception ignored) {
            AppLogger.m("Exception", "Exception: " + ignored.getMessage());
        }


        // Both values are sent to the key URL, and both are read again later for the gateway form.
        fetchRsaKey(intent.getStringExtra("access_code"), intent.getStringExtra("order_id"));
    }


}
