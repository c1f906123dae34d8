package unnamed;

import apps.driefcase.com.model.GetPhrAbhaCardRequest;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit service for the PHR card screen (DisplayHealthIdCardActivity): the full ABHA card of an
 * address and the token regeneration. The base URL defaults to the consent manager.
 */
public class PhrApiClient {

    /** The PHR endpoints the card screen calls. */
    public interface PhrApi {
        @POST("/v3/phr/profile/phrcard")
        Call<String> getPhrCard(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetPhrAbhaCardRequest request, @Header("PHRID") String phrId);

        @POST("/v3/phr/profile/regenerateToken")
        Call<String> regenerateToken(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body RegenerateAbhaTokenRequest request);
    }

    private final String baseUrl;

    private PhrApiClient(String baseUrl) {
        this.baseUrl = baseUrl == null || baseUrl.isEmpty() ? "https://cm.service.example/" : baseUrl;
    }

    public static PhrApiClient getClient(String baseUrl) {
        return new PhrApiClient(baseUrl);
    }

    public PhrApi getApi(String unused) {
        return RetrofitClient.createService(baseUrl, PhrApi.class);
    }
}
