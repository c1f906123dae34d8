/*
 * Runs one order status check each time the fragment's handler fires it, and reposts itself so the
 * checks repeat every 30 seconds until the fragment removes it. Each run builds a request from the
 * application HIP id and the fragment's order number and request id, and captures log stamps. It
 * then asks AuthTokenManager to refresh the token, and the refresh callback enqueues the Retrofit
 * call whose reply goes to OrderStatusCallback.
 */
package unnamed;

import com.google.gson.Gson;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.model.CheckOrderStatusRequest;

class OrderStatusPoller implements Runnable {
    final ScanAndPayV3WebViewFragment fragment;
    OrderStatusPoller(ScanAndPayV3WebViewFragment fragment) {
        this.fragment = fragment;
    }

    private void requestOrderStatus(CheckOrderStatusRequest request, String sessionKey, String timeStamp,
                                    String dateStamp, String token, int errorCode, String errorMessage) {
        // Sends the refreshed token together with the x-auth token taken from the fragment's
        // arguments, tagged with API version v3.
        ApiClient.getClient("").getService("").checkOrderStatus(token, ScanAndPayV3WebViewFragment.getXAuthToken(fragment), request, "v3").enqueue(new OrderStatusCallback(this, sessionKey, request, timeStamp, dateStamp));
    }

    @Override
    public void run() {
        // Removing before posting leaves a single pending copy. The repost comes before the
        // request, so the 30-second schedule holds even when the request fails.
        ScanAndPayV3WebViewFragment.getHandler(fragment).removeCallbacks(fragment.orderStatusPoller);
        ScanAndPayV3WebViewFragment.getHandler(fragment).postDelayed(fragment.orderStatusPoller, 30000);

        CheckOrderStatusRequest checkOrderStatusRequest = new CheckOrderStatusRequest();
        checkOrderStatusRequest.setHipId(DriefCaseApplication.getHipId());
        checkOrderStatusRequest.setOrderNo(ScanAndPayV3WebViewFragment.getOrderNumber(fragment));
        checkOrderStatusRequest.setInit_request_Id(ScanAndPayV3WebViewFragment.getRequestId(fragment));
        checkOrderStatusRequest.setReciepentId(DriefCaseApplication.getHipId());

        AppUtils.log("ScanAndPayV3WebViewFragment", "Get order status request: " + new Gson().toJson(checkOrderStatusRequest));
        String sessionKey = DriefCaseApplication.userId + "_" + DriefCaseApplication.getSessionId();
        String dateStamp = DriefCaseApplication.userId + "_" + DateUtils.getCurrentTime("ddMM");
        String timeStamp = DateUtils.getCurrentTime("HH:mm:ss");
        new AuthTokenManager(fragment.getContext(), (token, errorCode, errorMessage) -> requestOrderStatus(checkOrderStatusRequest, sessionKey, timeStamp, dateStamp, token, errorCode, errorMessage)).refreshToken();
    }

}
