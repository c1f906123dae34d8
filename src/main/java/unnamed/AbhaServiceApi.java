package unnamed;

import apps.driefcase.com.model.AddCareContextDocumentUploadRequest;
import apps.driefcase.com.model.CheckAddCareContextStatusRequest;
import apps.driefcase.com.model.GetCareContextReferenceNumberReq;
import apps.driefcase.com.model.MainUserIdRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * ABHA address service calls of the upload screen: the user's ABHA addresses, a new care-context
 * reference number, linking uploaded documents as a care context and the link status.
 */
public interface AbhaServiceApi {
    @POST("ndhm/get/user/abha-list")
    Call<String> getAbhaAddressList(@Header("Authorization") String token, @Header("corelationid") String corelationId,
                                    @Body MainUserIdRequest mainUserIdRequest);

    @POST("ndhm/careContext/referenceNumber")
    Call<String> getCareContextReferenceNumber(@Header("Authorization") String token,
                                               @Body GetCareContextReferenceNumberReq request);

    @POST("ndhm/careContext/add")
    Call<String> addCareContext(@Header("Authorization") String token, @Body AddCareContextDocumentUploadRequest request);

    @POST("ndhm/careContext/status")
    Call<String> checkAddCareContextStatus(@Header("Authorization") String token, @Body CheckAddCareContextStatusRequest request);
}
