package unnamed;

import java.util.ArrayList;

/**
 * What ScanAndPayDetailsImpl reports back to the payment history screen.
 */
public interface ScanAndPayDetailsView {

    void closeScreen();

    void onFetchFailed(boolean sessionExpired);

    void onPaymentsFetched(ArrayList payments, String type);
}
