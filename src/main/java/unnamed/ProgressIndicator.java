package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import apps.driefcase.com.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The OTP entry dialog of the ABHA steps: the user types the OTP (or it is taken from the SMS)
 * and OK hands it to the listener's onAuthTokenReceived; Cancel reports onOtpCancelled. With
 * auto retrieve on, an OTP read from an SMS is submitted at once.
 */
public class ProgressIndicator {

    private static final Pattern OTP_IN_SMS = Pattern.compile("\\b(\\d{4,8})\\b");

    private final Context context;
    private final AbhaLoadListener listener;
    private final Dialog dialog;
    private final TextView messageView;
    private final EditText otpInput;
    private boolean autoRetrieve;

    public ProgressIndicator(Context context, AbhaLoadListener listener) {
        this.context = context;
        this.listener = listener;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.otp_dialog);
        messageView = dialog.findViewById(R.id.tvTitle);
        otpInput = dialog.findViewById(R.id.etOTP);
        dialog.findViewById(R.id.tvTimer).setVisibility(View.GONE);
        dialog.findViewById(R.id.tvResendOtp).setVisibility(View.GONE);
        dialog.findViewById(R.id.tv_ok).setOnClickListener(v -> submit());
        dialog.findViewById(R.id.tv_Cancel).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onOtpCancelled("");
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setDismissible(boolean dismissible) {
        dialog.setCancelable(dismissible);
    }

    public void setAutoRetrieve(boolean autoRetrieve) {
        this.autoRetrieve = autoRetrieve;
    }

    public void show() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    public void start() {
        show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void stop() {
        dismiss();
    }

    /** Puts the OTP found in the SMS text into the field; with auto retrieve it is submitted. */
    public void setOtpFromSms(String sms) {
        if (sms == null) {
            return;
        }
        Matcher matcher = OTP_IN_SMS.matcher(sms);
        if (!matcher.find()) {
            return;
        }
        otpInput.setText(matcher.group(1));
        if (autoRetrieve && dialog.isShowing()) {
            submit();
        }
    }

    public void onSmsReceived(String sms) {
        setOtpFromSms(sms);
    }

    private void submit() {
        listener.onAuthTokenReceived(otpInput.getText().toString().trim());
    }
}
