/*
 * Retrofit interface for two payment gateway calls, each returning the raw reply as a String.
 */
package apps.driefcase.com.paytm;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PaytmAPI {
    String BASE_URL = "https://securegw.paytm.in";

    @POST("order/status")
    Call<String> getTransactionStatus(@Body RequestTransactionStatus transactionStatus);

    @POST("theia/api/v1/initiateTransaction")
    Call<String> getTransactionToken(@Query("mid") String mid, @Query("orderId") String orderId, @Body RequestInitiateTransaction initiateTransaction);
}
