/*
 * Declares the Retrofit endpoints for sign-up, API tokens, app logging, scan-and-share history,
 * profile sharing, WhatsApp opt-in and blood SOS replies. Every path begins with a slash, so each
 * resolves from the host root. /register/user and /GetAuthenticationToken each have an encrypted
 * String-body form alongside a plain-model form.
 */
package unnamed;

import apps.driefcase.com.model.GetAbhaTokenRequest;
import apps.driefcase.com.model.GetAuthTokenRequest;
import apps.driefcase.com.model.ScanAndShareTokenHistoryRequest;
import apps.driefcase.com.model.SharePatientProfileRequest;
import apps.driefcase.com.model.UpdateWhatsAppOptInRequest;
import apps.driefcase.com.requestmodels.BloodSOSResponseRequestModel;
import apps.driefcase.com.requestmodels.RegisterUserMobileRequestModel;
import apps.driefcase.com.requestmodels.RegisterUserRequestModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit generates the implementation, and each returned Call runs only once.
 */
public interface RegisterApi {

    /**
     * This overload sends a prebuilt String body with encKey, AppVersion and AppType headers. Java
     * picks between the registerUser overloads by their argument types.
     */
    @POST("/register/user")
    Call<String> registerUser(@Header("Authorization") String token,
                              @Header("encKey") String encKey,
                              @Header("AppVersion") String appVersion,
                              @Header("AppType") String appType,
                              @Body String encryptedPayloadString);

    /** Sign-up from the terms screen and the health-locker form: the plain request model as body. */
    @POST("/register/user")
    Call<String> registerUser(@Body RegisterUserRequestModel registerUserRequestModel);

    /**
     * This is a third declaration on /register/user; it sends the token and a mobile-registration
     * model.
     */
    @POST("/register/user")
    Call<String> registerUserMobile(@Header("Authorization") String token,
                              @Body RegisterUserMobileRequestModel registerUserMobileRequestModel);


    /**
     * The body parameter comes before a header in the signature. Retrofit maps each parameter by
     * its annotation, not by its position.
     */
    @POST("/print/app/log")
    Call<String> printAppLog(@Header("Authorization") String token,
                             @Header("encKey") String encKey,
                             @Body String encryptedPayloadString,
                             @Header("corelationid") String corelationId);
    //Get abha token
    @POST("/AbhaToken/Get")
    Call<String> getAbhaToken(@Body GetAbhaTokenRequest getAbhaTokenRequest);


    /**
     * Sends Authorization only, with the history request model.
     */
    @POST("/get/scanAndShareToken/history")
    Call<String> getScanAndShareTokenHistory(@Header("Authorization") String token,
                             @Body ScanAndShareTokenHistoryRequest scanAndShareTokenHistoryRequest);

    /**
     * HTTP header names are case-insensitive, so x-auth-token is the same header as the
     * X-AUTH-TOKEN used elsewhere.
     */
    @POST("/share/patient/profile")
    Call<String> sharePatientProfile(@Header("Authorization") String token,
                                     @Header("x-auth-token") String xAuthToken,
                                     @Body SharePatientProfileRequest sharePatientProfileRequest);

    /**
     * Sends Authorization only, with the opt-in model.
     */
    @POST("/user/whatsApp/optIn")
    Call<String> updateWhatsAppOptIn(@Header("Authorization") String token,
                                     @Body UpdateWhatsAppOptInRequest updateWhatsAppOptInRequest);

    /**
     * A new API token for the user id AuthTokenManager sends ("userId|ddMMyyyyHHmmss" in Base64),
     * the request RSA-encrypted as a String body or, when encryption failed, as the plain model.
     */
    @POST("/GetAuthenticationToken")
    Call<String> requestTokenEncrypted(@Header("AppVersion") String appVersion,
                                       @Header("AppType") String appType,
                                       @Body String encryptedPayloadString);

    /**
     * Has the same headers as requestTokenEncrypted and no Authorization header; the
     * GetAuthTokenRequest is serialized by the converter.
     */
    @POST("/GetAuthenticationToken")
    Call<String> requestTokenPlain(@Header("AppVersion") String appVersion,
                                   @Header("AppType") String appType,
                                   @Body GetAuthTokenRequest getAuthTokenRequest);

    /**
     * A fresh token for the (expired) one sent as Authorization; no body.
     */
    @POST("/RefreshAuthenticationToken")
    Call<String> refreshToken(@Header("Authorization") String token,
                              @Header("AppVersion") String appVersion,
                              @Header("AppType") String appType);

    /**
     * Declares no headers; only the model body is sent.
     */
    @POST("/blood/sos/response")
    Call<String> bloodSOSResponse(@Body BloodSOSResponseRequestModel bloodSOSResponseRequestModel);
}
