package unnamed;

import apps.driefcase.com.model.GetScanAndPayPaymentDetailsRequest;

/**
 * Scan and pay presenter as the screens drive it: authenticate with the scanned facility and counter,
 * start the open-order request with a token, hand over an SMS code, load the paid history and fetch
 * the selected order.
 */
public interface ScanAndPayFlow {

    void authenticate(String hipId, String counterId, String hipName);

    void startScanAndPay(String hipId, String counterId, String hipName, String token);

    void submitCode(String code);

    void fetchHistory();

    void fetchSelectedOrder(GetScanAndPayPaymentDetailsRequest selectedOrderRequest);
}
