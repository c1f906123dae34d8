package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the payment gateway checkout (a billing service the app cannot reach here). It
 * opens no checkout: it answers the screen at once, the way the gateway's result comes back, with
 * request code 900 and a "result" extra. The answer is "aborted" (nothing paid) unless a test has
 * set another outcome through setOutcome.
 */
public class PaymentGateway {

    public static final int REQUEST_CODE = 900;

    private static String outcome = "aborted";

    private final Activity activity;
    private final String amount;

    public PaymentGateway(Activity activity, String amount) {
        this.activity = activity;
        this.amount = amount;
    }

    /** For tests: "success", "failure", "aborted" or "unknown" for the next payments. */
    public static void setOutcome(String result) {
        outcome = result;
    }

    public void startPayment(String name, String address, String mobile, String email, String productInfo) {
        Intent data = new Intent();
        data.putExtra("result", outcome);
        data.putExtra("amount", amount);
        if ("success".equals(outcome)) {
            data.putExtra("order_id", "ORD" + System.currentTimeMillis());
            data.putExtra("bank_ref_no", "BRN" + System.currentTimeMillis());
            data.putExtra("tracking_id", "TRK" + System.currentTimeMillis());
        }
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data);
                }
            }
        }
    }
}
