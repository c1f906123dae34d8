package apps.driefcase.com.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import apps.driefcase.com.R;

/**
 * Asks the user for the OTP sent to the mobile of their ABHA address and hands what was typed to
 * the callback; the dialog stays until an OTP is given.
 */
public class OtpRequester {

    private final Context context;
    private final OtpEntryCallback callback;

    public OtpRequester(Context context, OtpEntryCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void show() {
        EditText otpInput = new EditText(context);
        otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        otpInput.setHint(R.string.enter_otp);
        AlertDialog otpDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.enter_otp)
                .setView(otpInput)
                .setCancelable(false)
                .setPositiveButton(R.string.verify_otp, null)
                .show();
        otpDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String otp = otpInput.getText().toString().trim();
            if (otp.isEmpty()) {
                return;
            }
            otpDialog.dismiss();
            callback.onOtpEntered(otp);
        });
    }
}
