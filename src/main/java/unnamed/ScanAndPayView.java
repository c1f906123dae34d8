package unnamed;

import java.util.ArrayList;

/**
 * What ScanAndPayController reports back to the scan and pay screen.
 */
public interface ScanAndPayView {

    void showMessage(boolean isError, String message);

    void closeScreen();

    void showUnpaidDetails(ArrayList records);

    void setOpenOrderRequestId(String openOrderRequestId);

    void showPaidDetails(ArrayList records);
}
