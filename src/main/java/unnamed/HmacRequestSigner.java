/*
 * Sends a JSON body as a signed form POST and accepts the reply only if its signature matches.
 * post2 hashes the body and joins method, content type, body hash, path and a UTC timestamp with
 * newlines. It signs that string with HMAC-SHA1 and sends the signature, timestamp and hash as
 * headers. Response headers with the same names go into the shared static fields. verifyResponse
 * rebuilds the string from the response body and those fields, then checks clock skew and the
 * signature. On any failure it restarts the app at its launch screen. The static fields are shared
 * by every call, so each post2 relies on them between its header read and its verification.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import apps.driefcase.com.DriefCaseApplication;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public abstract class HmacRequestSigner {
    /**
     * Response header values written by post2 and read by verifyResponse; verifyResponse resets
     * contentDate and authentication to null on every path.
     */
    static String contentDate;
    static String authentication;
    static String contentHash;


    /**
     * Kept in rotated form; hmacSha1Base64 applies rot13 before using it as the key bytes.
     */
    static String secretKey = "";

    /**
     * Signs message with HMAC-SHA1 keyed by rot13(secretKey) and returns Base64 text, which ends
     * in a newline under Android's DEFAULT flag, so callers strip newlines. A crypto failure
     * returns the empty string instead of throwing.
     */
    static String hmacSha1Base64(String message) {
        String result = "";

        try {
            SecretKeySpec signingKey = new SecretKeySpec(rot13(secretKey).getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            result = new String(Base64.encode(rawHmac, Base64.DEFAULT));

            return result;
        } catch (GeneralSecurityException e) {
            return result;
        }
    }


    /**
     * Digests the UTF-8 bytes of msg and Base64-encodes the digest with Android line breaks.
     * Returns null if MessageDigest cannot supply the algorithm.
     */
    static String digestBase64(String msg) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            digest.update(msg.getBytes(StandardCharsets.UTF_8));
            return new String(Base64.encode(digest.digest(), Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Rotates ASCII letters by 13 within their case and leaves every other char alone, so two
     * passes restore the input. For example, 'a' becomes 'n', 'N' becomes 'A', and '5' stays '5'.
     */
    public static String rot13(String s)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'm') || (c >= 'A' && c <= 'M')) c+=13;
            else if ((c >= 'n' && c <= 'z') || (c >= 'N' && c <= 'Z')) c-=13;
            b.append(c);
        }
        return b.toString();
    }
   /**
    * The toast is posted to the main looper because Toast needs a Looper thread and callers do
    * network I/O. Stored preferences except ads are then cleared, and the launch activity is
    * restarted.
    */
   private static void logoutAndRestart() {
       new Handler(Looper.getMainLooper()).post(new Runnable() {
           @Override
           public void run () {
               Toast.makeText(DriefCaseApplication.getAppContext(), "Something went wrong, please login again", Toast.LENGTH_SHORT).show();
           }
       });

        DriefCaseApplication.clearPrefsExceptAds();
        Intent mStartActivity = DriefCaseApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(DriefCaseApplication.getAppContext().getPackageName());
        // NEW_TASK is required when starting an activity from the application context; CLEAR_TOP
        // removes activities above the relaunched one.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        DriefCaseApplication.getAppContext().startActivity(mStartActivity);
    }


    /**
     * Makes a fresh HTTP/1.1 client for each request, with 60-second connect and read timeouts and
     * Nagle's algorithm disabled. post2 shuts down its connection manager after reading the
     * response.
     */
    static HttpClient createHttpClient()
    {
        BasicHttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        HttpConnectionParams.setTcpNoDelay(params, true);

        return new DefaultHttpClient(params);

    }

    /**
     * Formats the current time in UTC with a US locale, so the output does not follow the device
     * locale. Any formatting exception yields an empty string.
     */
    static String utcTimestamp()
    {
        try
        {
            Date date = Calendar.getInstance().getTime();
            DateFormat formatter = new SimpleDateFormat("", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            return formatter.format(date);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * True when the two times are at most 300 seconds apart in either direction. The millisecond
     * difference is truncated to whole seconds before abs, so 300900 ms becomes 300 and passes,
     * while 301000 ms fails.
     */
    static boolean isWithinSkew(String requestDateTime, String reponseDateTime)
    {
        long skew;

        Date r = parseDate(requestDateTime);
        Date s = parseDate(reponseDateTime);

        skew = Math.abs((s.getTime() - r.getTime()) / 1000);

        return skew <= 300;
    }


    /**
     * Returns the verified response body, or null if sending throws, times out, or verification
     * rejects the reply.
     */
    static String post2(String jsonString) {

        String verifiedBody = null;
        String body = "";

        try {

            // One timestamp feeds both the signed string and the ContentDate header, so the
            // receiver can rebuild the exact signed message.
            String utcTimestamp = utcTimestamp();
            HttpPost request = new HttpPost(RetrofitClient.serverUrl(AppConstants.apiBaseUrl));

            StringEntity entity = new StringEntity(jsonString,"UTF-8");
            entity.setContentType("application/x-www-form-urlencoded");
            request.setEntity(entity);

            String httpMethod = request.getMethod();
            String hashedContentBody = digestBase64(jsonString);
            // Android Base64 line breaks are removed so the hash fits in a header and matches the
            // signed string.
            hashedContentBody = hashedContentBody.replace("\n", "");
            String contentType = entity.getContentType().getValue();
            String requestResource = request.getURI().getPath();
            // Produces POST\napplication/x-www-form-urlencoded\n<hash>\n<path>\n<timestamp>; the
            // other side must join the same fields in this order.
            String requestMessage = httpMethod + "\n" + contentType + "\n" + hashedContentBody + "\n" + requestResource + "\n" + utcTimestamp;
            String hmac = hmacSha1Base64(requestMessage);
            hmac = hmac.replace("\n", "");
            request.addHeader("Authentication", hmac);
            request.addHeader("ContentDate", utcTimestamp);
            request.addHeader("ContentHash", hashedContentBody);
            request.setHeader("Content-Type", "application/x-www-form-urlencoded");
            HttpClient client = HmacRequestSigner.createHttpClient();
            HttpResponse response = FirebasePerfHttpClient.execute(client, request);
            // Header names match case-insensitively; if a header repeats, its last value wins.
            for (int i = 0; i < response.getAllHeaders().length; i++) {
                if (response.getAllHeaders()[i].getName().equalsIgnoreCase("ContentDate")) {
                    HmacRequestSigner.contentDate = response.getAllHeaders()[i].getValue();
                } else if (response.getAllHeaders()[i].getName().equalsIgnoreCase("ContentHash")) {
                    HmacRequestSigner.contentHash = response.getAllHeaders()[i].getValue();
                } else if (response.getAllHeaders()[i].getName().equalsIgnoreCase("Authentication")) {
                    HmacRequestSigner.authentication = response.getAllHeaders()[i].getValue();
                }
            }
            body = EntityUtils.toString(response.getEntity());

            // The path of the URI actually requested is passed in, so the rebuilt message uses the
            // same resource the request used.
            verifiedBody = HmacRequestSigner.verifyResponse(body, request.getURI().getPath());
            client.getConnectionManager().shutdown();

            return verifiedBody;

        } catch (final SocketTimeoutException e) {
            AppLogger.logMessage("SEQ", "SocketTimeoutException " + e.fillInStackTrace());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run () {
                }
            });
        } catch (Exception e) {
            AppLogger.logError("MACC", "Msg==", e.fillInStackTrace());

        }
        return verifiedBody;
    }

    /**
     * Accepts response only when a ContentDate header was received, it is within 300 seconds of
     * the current UTC time, and the recomputed HMAC equals the Authentication header. The stored
     * date and signature are cleared on every path, so one response's headers cannot verify
     * another. Each rejection calls logoutAndRestart and returns null.
     */
    static String verifyResponse(String response, String path) {
        if (contentDate != null) {
            //Verify date skew
            if (isWithinSkew(contentDate, utcTimestamp())) {

                String hmacCalculated = "";

                // Method and content type are fixed to what post2 sends rather than read from the
                // response.
                String httpMethod = "POST";
                String contentType = "application/x-www-form-urlencoded";
                String requestResource = null;
                try {
                    URL url = new URL(AppConstants.apiBaseUrl);
                    requestResource = url.getPath();
                } catch (MalformedURLException e) {
                }
                String hashedContentBody = digestBase64(response);
                hashedContentBody = hashedContentBody.replace("\n", "");

                String requestMessage = httpMethod + "\n" + contentType + "\n" + hashedContentBody + "\n" + path + "\n" + HmacRequestSigner.contentDate;
                hmacCalculated = hmacSha1Base64(requestMessage);
                hmacCalculated = hmacCalculated.replace("\n", "");
                // If no Authentication header arrived, authentication is null, equals returns
                // false, and the reply is rejected.
                if (hmacCalculated.equals(HmacRequestSigner.authentication)) {
                    authentication = null;
                    contentDate = null;
                    return response;
                } else {
                    AppLogger.logMessage("MACC","Msg== hmacCalculated.equals(hmacFromRequest ");
                    AppLogger.logMessage("MACC","hmacCalculated "+hmacCalculated);
                    AppLogger.logMessage("MACC","hmacFromRequest "+authentication);
                    authentication = null;
                    contentDate = null;
                    logoutAndRestart();
                }
            } else {
                AppLogger.logMessage("MACC","hmacFromRequest "+authentication);
                AppLogger.logMessage("MACC", "Msg== isvalidtime diff ");
                authentication = null;
                contentDate = null;
                logoutAndRestart();
            }

        } else {
            AppLogger.logMessage("MACC","hmacFromRequest "+authentication);
            AppLogger.logMessage("MACC", "Msg== req==null ");
            authentication = null;
            contentDate = null;
            logoutAndRestart();
        }
        return null;
    }

    /**
     * Returns null when the text does not match the formatter's pattern.
     */
    private static Date parseDate(String dateToParse)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        try
        {
            Date date = sdf.parse(dateToParse);
            return date;
        }
        catch (ParseException e)
        {
            return null;
        }
    }

}
