/*
 * Collects payment parameters typed into a form and opens WebViewActivity with them as intent
 * extras. onStart fills the order id with a new random value each time the screen starts. onClick
 * refuses to go on unless access code, merchant id, currency and amount are non-empty after
 * trimming, while the order id and the three URLs may be empty.
 */
package apps.driefcase.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import apps.driefcase.com.R;

import java.util.UUID;

import java.util.Objects;

public class InitialScreenActivity extends AppBaseAppCompatActivity {
    private EditText accessCode;
    private EditText amount;
    private EditText cancelUrl;
    private EditText currency;
    private EditText merchantId;
    private EditText orderId;
    private EditText redirectUrl;
    private EditText rsaUrl;

    private void bindViews() {
        this.accessCode = findViewById(R.id.accessCode);
        this.merchantId = findViewById(R.id.merchantId);
        this.orderId = findViewById(R.id.orderId);
        this.currency = findViewById(R.id.currency);
        this.amount = findViewById(R.id.amount);
        this.rsaUrl = findViewById(R.id.rsaUrl);
        this.redirectUrl = findViewById(R.id.redirectUrl);
        this.cancelUrl = findViewById(R.id.cancelUrl);
    }

    /**
     * Prefixes every message with "Toast: " and shows it for the long duration.
     */
    public void showToast(String msg) {
        Toast.makeText(this, "Toast: " + msg, Toast.LENGTH_LONG).show();
    }

    public void onClick(View view) {
        // Each value is trimmed before the check, so an amount of only spaces counts as empty and
        // shows the mandatory-fields toast.
        String access_code = Objects.requireNonNull(this.accessCode.getText()).toString().trim();
        String merchant_id = Objects.requireNonNull(this.merchantId.getText()).toString().trim();
        String currency = Objects.requireNonNull(this.currency.getText()).toString().trim();
        String amount = Objects.requireNonNull(this.amount.getText()).toString().trim();
        if (access_code.isEmpty() || merchant_id.isEmpty() || currency.isEmpty() || amount.isEmpty()) {
            showToast("All parameters are mandatory.");
            return;
        }
        // The extras are read again from the fields, trimmed the same way, and stored under fixed
        // key names.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("access_code", Objects.requireNonNull(this.accessCode.getText()).toString().trim());
        intent.putExtra("merchant_id", Objects.requireNonNull(this.merchantId.getText()).toString().trim());
        intent.putExtra("order_id", Objects.requireNonNull(this.orderId.getText()).toString().trim());
        intent.putExtra("currency", Objects.requireNonNull(this.currency.getText()).toString().trim());
        intent.putExtra("amount", Objects.requireNonNull(this.amount.getText()).toString().trim());
        intent.putExtra("redirect_url", Objects.requireNonNull(this.redirectUrl.getText()).toString().trim());
        intent.putExtra("cancel_url", Objects.requireNonNull(this.cancelUrl.getText()).toString().trim());
        intent.putExtra("rsa_key_url", Objects.requireNonNull(this.rsaUrl.getText()).toString().trim());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_initial_screen);
        bindViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A UUID string has 32 hex digits once its four hyphens are removed; the first 30 are
        // kept, so the 36-character UUID becomes a 30-character order id. Because this runs in
        // onStart, it replaces any edited value each time the screen returns.
        this.orderId.setText(UUID.randomUUID().toString().replaceAll("-", "").substring(0, 30));
    }
}
