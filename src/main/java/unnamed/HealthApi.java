/*
 * Declares a Retrofit service interface. Retrofit builds the implementation at run time, and each
 * abstract method maps to one HTTP endpoint through its verb and path annotations. Every method
 * returns Call<String>, so a caller receives the raw response text and parses it itself; nothing
 * is sent until execute or enqueue is called on the returned Call. The interface keeps no state.
 * Tokens and values such as X-AUTH-TOKEN, X-TOKEN, SearchKey, TransactionID and PHRID come in as
 * arguments on each call, and nothing here produces them. Many paths appear in
 * generateOTP/verifyOTP pairs, and several endpoints are reachable through more than one method.
 */
package unnamed;

import apps.driefcase.com.model.AbhaCardSendAndSavePdfRequest;
import apps.driefcase.com.model.AbhaLoginMobileEmailAuthConfirmRequest;
import apps.driefcase.com.model.AbhaSearchRequest;
import apps.driefcase.com.model.AuthRequestModel;
import apps.driefcase.com.model.ChangeConsentPinRequest;
import apps.driefcase.com.model.CheckHealthIdExists;
import apps.driefcase.com.model.ConsentApprovalRequest;
import apps.driefcase.com.model.ConsentRequestList;
import apps.driefcase.com.model.CreateAadhaarAbhaAddressRequest;
import apps.driefcase.com.model.CreateAbhaUsingAbhaNumber;
import apps.driefcase.com.model.CreateConsentPinRequest;
import apps.driefcase.com.model.DeleteUserAccountRequest;
import apps.driefcase.com.model.DiscoverCareContextRequest;
import apps.driefcase.com.model.EmailVerificationCodeRequest;
import apps.driefcase.com.model.EmailVerifyRequestModel;
import apps.driefcase.com.model.ForgotAbhaNumberRequest;
import apps.driefcase.com.model.ForgotAbhaNumberVerifyOtpRequest;
import apps.driefcase.com.model.ForgotConsentPinValidateOtpRequest;
import apps.driefcase.com.model.GetAadhaarAbhaSuggestion;
import apps.driefcase.com.model.GetAbhaAddressSuggestionRequest;
import apps.driefcase.com.model.GetAbhaAddressTokenRequest;
import apps.driefcase.com.model.GetAbhaNumberAbhaSuggestion;
import apps.driefcase.com.model.GetAbhaProfileRequest;
import apps.driefcase.com.model.GetCurrentRunningTokenRequest;
import apps.driefcase.com.model.GetHipNameRequest;
import apps.driefcase.com.model.GetLinkHeartRateAbhaSettingRequest;
import apps.driefcase.com.model.GetPhrAbhaCardRequest;
import apps.driefcase.com.model.GetPinCodeDetailsRequest;
import apps.driefcase.com.model.GetRunningTokenStatusRequest;
import apps.driefcase.com.model.GetUserAbhaDetailsRequest;
import apps.driefcase.com.model.LinkAbhaAddressRequest;
import apps.driefcase.com.model.LinkAbhaNumberInitRequest;
import apps.driefcase.com.model.LinkAbhaNumberVerifyOtpRequest;
import apps.driefcase.com.model.LinkHeartRateAbhaSettingRequest;
import apps.driefcase.com.model.LinkedDocumentByCareContextRequest;
import apps.driefcase.com.model.LockerApprovalSubscriptionRequest;
import apps.driefcase.com.model.LockerApproveRequest;
import apps.driefcase.com.model.LockerListRequest;
import apps.driefcase.com.model.LoginUserRequestModel;
import apps.driefcase.com.model.LoginWithAbhaNumberRequestModel;
import apps.driefcase.com.model.LoginWithAbhaNumberVerifyRequest;
import apps.driefcase.com.model.LoginWithMobileRequestModel;
import apps.driefcase.com.model.MobileNoVerificationModel;
import apps.driefcase.com.model.MobileNumberRequest;
import apps.driefcase.com.model.MobileNumberUpdateMobileModel;
import apps.driefcase.com.model.MobileNumberVerifyOtpModel;
import apps.driefcase.com.model.PHRLoginABHAAddressInitRequest;
import apps.driefcase.com.model.PHRLoginABHAAddressVerifyRequest;
import apps.driefcase.com.model.PHRLoginUsingMobilePreVerificationRequest;
import apps.driefcase.com.model.PatientLinkConfirm;
import apps.driefcase.com.model.PatientLinkInit;
import apps.driefcase.com.model.PatientLinkRequest;
import apps.driefcase.com.model.ReActivateAbhaGenerateOtpRequest;
import apps.driefcase.com.model.ReActivateAbhaVerifyOtpRequest;
import apps.driefcase.com.model.RegAadhaarCheckMobileGenerateOTPRequest;
import apps.driefcase.com.model.RegAadhaarVerifyMobileOtpRequest;
import apps.driefcase.com.model.RegenerateAbhaTokenRequest;
import apps.driefcase.com.model.RegisterAadhaarGenerateOtpRequest;
import apps.driefcase.com.model.RegisterAadhaarGenerateVerifyOtpRequest;
import apps.driefcase.com.model.RegisterFaceAuthRequest;
import apps.driefcase.com.model.RegisterMobileCreatePHRAddressRequest;
import apps.driefcase.com.model.RegisterMobileEmailGenerateOTPRequest;
import apps.driefcase.com.model.RegisterMobileEmailValidateOTPRequest;
import apps.driefcase.com.model.RekycGenerateOtpRequest;
import apps.driefcase.com.model.RekycVerifyOtpRequest;
import apps.driefcase.com.model.RevokeConsentRequest;
import apps.driefcase.com.model.SubscriptionDenyRequest;
import apps.driefcase.com.model.UpdateHealthIdNumberRequest;
import apps.driefcase.com.model.UpdateMobileNumberRequest;
import apps.driefcase.com.model.UpdateMobileNumberVerifyRequest;
import apps.driefcase.com.model.UpdatePHRProfileRequest;
import apps.driefcase.com.model.UpdateProfileRequestModel;
import apps.driefcase.com.model.UserForgotAbhaAddressRequest;
import apps.driefcase.com.model.UserForgotHealthIdRequest;
import apps.driefcase.com.model.ValidateHealthIdDetailRequest;
import apps.driefcase.com.model.VerifyConsentPinRequest;
import apps.driefcase.com.model.WhatsAppOptInRequestModel;
import apps.driefcase.com.requestmodels.GetAWSTokenId;
import apps.driefcase.com.model.AddCareContextRequest;
import apps.driefcase.com.model.AddHealthIdRequest;
import apps.driefcase.com.model.AutoLinkCareContextRequest;
import apps.driefcase.com.model.CheckAddCareContextStatusRequest;
import apps.driefcase.com.model.CheckOrderStatusRequest;
import apps.driefcase.com.model.CheckPaymentStatusRequest;
import apps.driefcase.com.model.ConsentRequestModel;
import apps.driefcase.com.model.DeleteHealthIdRequest;
import apps.driefcase.com.model.GenerateTokenRequest;
import apps.driefcase.com.model.GetCareContextRefNumberRequest;
import apps.driefcase.com.model.GetScanAndPayDetailsRequest;
import apps.driefcase.com.model.GetScanAndPayPaidRequest;
import apps.driefcase.com.model.GetScanAndPayPaymentDetailsRequest;
import apps.driefcase.com.model.GetScanAndPayV3PaidRequest;
import apps.driefcase.com.model.GetScanAndPayRequest;
import apps.driefcase.com.model.GetSelectedOrderPaymentDetailsRequest;
import apps.driefcase.com.model.GetUserAbhaAddressListRequest;
import apps.driefcase.com.model.MainUserIdRequest;
import apps.driefcase.com.model.GetStateDistrctCodeRequest;
import apps.driefcase.com.model.GetSubscriptionDetailsRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface HealthApi {
    /**
     * GET request without a body. The patient is picked only through the three headers. If
     * xAuthToken is null, the request goes out with just Authorization and corelationid.
     */
    @GET("/get/patientInfo")
    Call<String> getPatientInfo(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken);

    /**
     * The limit travels as a request header named limit, not as a query parameter, so the caller
     * passes it as text, for example "10". There is no corelationid header on this call.
     */
    @GET("/get/user/appointment/token-history")
    Call<String> getAppointmentTokenHistory(@Header("Authorization") String authorization, @Header("limit") String limit, @Header("X-AUTH-TOKEN") String xAuthToken);

    /**
     * Sends the same LockerListRequest body type and the same two headers as getLockerDetails. The
     * two requests differ only in their path.
     */
    @POST("/GetLockerList")
    Call<String> getLockerList(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body LockerListRequest lockerRequest);

    @POST("/GetLockerDetails")
    Call<String> getLockerDetails(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body LockerListRequest lockerRequest);

    /**
     * The user is named twice, by the UserID and HealthID headers, on top of X-AUTH-TOKEN. The
     * subscription approve and deny methods below repeat this header set and add request-id.
     */
    @POST("/locker/requests/approve")
    Call<String> approveLockerRequest(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("UserID") String userId, @Header("HealthID") String healthId, @Body LockerApproveRequest lockerApproveRequest);

    /**
     * Takes the same six headers as denySubscriptionRequest. Only the path and the body type
     * differ: LockerApprovalSubscriptionRequest here, SubscriptionDenyRequest there.
     */
    @POST("/subscription/request/approve")
    Call<String> approveSubscriptionRequest(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("request-id") String requestId, @Header("UserID") String userId, @Header("HealthID") String healthId, @Body LockerApprovalSubscriptionRequest lockerApproveRequest);

    @POST("/subscription/request/deny")
    Call<String> denySubscriptionRequest(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("request-id") String requestId, @Header("UserID") String userId, @Header("HealthID") String healthId, @Body SubscriptionDenyRequest suscriptionReq);

    /**
     * The consent request is named by the consentRequestID header, not in the body.
     * denyConsentRequest sends the same header with no body at all.
     */
    @POST("/consentRequest/approve")
    Call<String> approveConsentRequest(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("consentRequestID") String consentRequestId, @Header("UserID") String userId, @Header("HealthID") String healthId, @Body ConsentApprovalRequest consentApprovalRequest);

    /**
     * The /v1 discover, link/init and link/confirm calls share the same header set: Authorization,
     * corelationid and X-AUTH-TOKEN. Each takes its own body type.
     */
    @POST("/v1/care-contexts/discover")
    Call<String> discoverCareContexts(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Body DiscoverCareContextRequest discoverCareContextRequest);

    /**
     * PatientLinkInit is the only input besides the shared headers. Any value the confirm step
     * needs must be carried over from this response by the caller.
     */
    @POST("/v1/links/link/init")
    Call<String> initPatientLink(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Body PatientLinkInit patientLinkInit);

    /**
     * Uses the same headers as initPatientLink. The caller fills PatientLinkConfirm, and nothing
     * in this interface links the two calls.
     */
    @POST("/v1/links/link/confirm")
    Call<String> confirmPatientLink(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Body PatientLinkConfirm patientLinkConfirm);

    /**
     * Needs no X-AUTH-TOKEN, so it can be called before the user holds a session token.
     */
    @POST("/CheckMobile")
    Call<String> checkMobile(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body MobileNoVerificationModel mobileNoModel);

    /**
     * Sends the same body type as getPinCodeSuggestions but to a different path.
     */
    @POST("/GetPincodeDetails")
    Call<String> getPinCodeDetails(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetPinCodeDetailsRequest getPinCodeDetail);

    /** The state and district of a pin code, as pincode_details. */
    @POST("/v3/user/profile/pincode/suggestions")
    Call<String> getPinCodeSuggestions(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetPinCodeDetailsRequest getPinCodeDetail);

    @POST("/LoadStates")
    Call<String> loadStates(@Header("Authorization") String authorization);

    /**
     * The state is chosen by the StateCode header, and the POST carries an empty body. The value
     * is used exactly as the caller passes it.
     */
    @POST("/LoadDistricts")
    Call<String> loadDistricts(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("StateCode") String stateCode);

    /**
     * The caller supplies the whole target. An absolute URL replaces the Retrofit base URL, and a
     * relative one is resolved against it. The header names UserId and HealthId differ in case
     * from the UserID and HealthID used elsewhere. HTTP header names are case-insensitive, so a
     * server reads them as the same headers.
     */
    @POST
    Call<String> fetchByUrlWithTokens(@Url String url, @Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("T-token") String tToken, @Header("UserId") String userId, @Header("HealthId") String healthId);

    /**
     * Uses a caller-supplied URL and sends only Authorization and the body, with no corelationid.
     */
    @POST
    Call<String> forgotHealthId(@Url String url, @Header("Authorization") String authorization, @Body UserForgotHealthIdRequest sendParams);

    /**
     * Follows the same pattern as forgotHealthId, with its own body type and no corelationid.
     */
    @POST
    Call<String> forgotAbhaAddress(@Url String url, @Header("Authorization") String authorization, @Body UserForgotAbhaAddressRequest sendParams);

    /**
     * /UpdateMobile has two entry points. This one hands a model object to the converter.
     * updateMobileNumberEncrypted instead sends a prepared String together with an encKey header.
     */
    @POST("/UpdateMobile")
    Call<String> updateMobileNumber(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body MobileNumberUpdateMobileModel mobileNoModel);

    /**
     * The body is a String the caller has already built. It still passes through the configured
     * converter, so its form on the wire depends on that converter. The encKey header goes with
     * it.
     */
    @POST("/UpdateMobile")
    Call<String> updateMobileNumberEncrypted(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("encKey") String encKey, @Body String encryptedBody);

    /**
     * /LoginUser with a model body and only the two common headers, unlike loginUserEncrypted.
     */
    @POST("/LoginUser")
    Call<String> loginUser(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body LoginUserRequestModel loginRequest);

    /**
     * The String body is prepared by the caller. encKey, AppVersion and AppType headers are added,
     * and the same three appear on setAccountDeleteRequest and getAccountDeleteRequest.
     */
    @POST("/LoginUser")
    Call<String> loginUserEncrypted(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("encKey") String encKey, @Header("AppVersion") String appVersion, @Header("AppType") String appType, @Body String encryptedBody);

    /**
     * Both deleteUserAccount and setAccountDeleteRequest post to /SetAccountDeleteRequest. This
     * one sends a model body without the encKey and app headers.
     */
    @POST("/SetAccountDeleteRequest")
    Call<String> deleteUserAccount(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body DeleteUserAccountRequest deleteUser);

    /**
     * The String-body form of /SetAccountDeleteRequest, with the encKey, AppVersion and AppType
     * headers.
     */
    @POST("/SetAccountDeleteRequest")
    Call<String> setAccountDeleteRequest(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("encKey") String encKey, @Header("AppVersion") String appVersion, @Header("AppType") String appType, @Body String encryptedBody);

    /**
     * Sends only a body and the two common headers.
     */
    @POST("/get/user/AbhaList")
    Call<String> getUserAbhaList(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetUserAbhaDetailsRequest getUserAbhaDetailsRequest);

    /**
     * The body type comes from the requestmodels package, not from model like the others. The
     * plain and String-body forms of /GetAccountDeleteRequest mirror the /SetAccountDeleteRequest
     * pair.
     */
    @POST("/GetAccountDeleteRequest")
    Call<String> getAwsTokenIdForAccountDelete(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetAWSTokenId awsToken);

    /**
     * Uses the same encKey, AppVersion and AppType header trio as loginUserEncrypted, in the same
     * parameter order.
     */
    @POST("/GetAccountDeleteRequest")
    Call<String> getAccountDeleteRequest(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("encKey") String encKey, @Header("AppVersion") String appVersion, @Header("AppType") String appType, @Body String encryptedBody);

    /**
     * Takes only the mobile number model and the two common headers.
     */
    @POST("/GenerateMobileOTP")
    Call<String> generateMobileOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body MobileNumberRequest mobileNumberRequest);

    /**
     * The SearchKey header comes from the caller; this interface does not produce it.
     */
    @POST("/VerifyMobileOTP")
    Call<String> verifyMobileOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("SearchKey") String searchKey, @Body MobileNumberVerifyOtpModel mobileNumberVerifyOtpModel);

    @POST("/VerifyMobileOTP")
    Call<String> verifyMobileOtpEncrypted(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("SearchKey") String searchKey, @Header("encKey") String encKey, @Body String encryptedBody, @Header("apptype") String appType, @Header("appversion") String appVersion);

    /**
     * Sends only the two common headers and a RegenerateAbhaTokenRequest body, with no X-TOKEN.
     */
    @POST("/v3/phr/profile/regenerateToken")
    Call<String> regenerateAbhaToken(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body RegenerateAbhaTokenRequest RegenerateAbhaToken);

    /**
     * sendEmailVerificationCode and verifyEmailVerificationCode take different body types, and
     * neither carries an auth token header.
     */
    @POST("/verify/email/VerificationCode")
    Call<String> verifyEmailVerificationCode(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body EmailVerifyRequestModel verifyEmailVerificationCode);

    @POST("/send/email/VerificationCode")
    Call<String> sendEmailVerificationCode(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body EmailVerificationCodeRequest verifyEmailVerificationCode);

    /**
     * Each consent PIN call (create, reset, verify, change and the forgot-PIN pair) sends
     * X-AUTH-TOKEN besides the two common headers.
     */
    @POST("/create/consentPin")
    Call<String> createConsentPin(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Body CreateConsentPinRequest createConsentPinRequest);

    /**
     * Uses the same ChangeConsentPinRequest body type as changeConsentPin, but posts to /ResetPin
     * instead of /ChangePin.
     */
    @POST("/ResetPin")
    Call<String> resetConsentPin(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Body ChangeConsentPinRequest createConsentPinRequest);

    @POST("/verify/consentPin")
    Call<String> verifyConsentPin(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Body VerifyConsentPinRequest verifyConsentPin);

    /**
     * Shares its body type with resetConsentPin. The path alone selects which endpoint handles it.
     */
    @POST("/ChangePin")
    Call<String> changeConsentPin(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Body ChangeConsentPinRequest createConsentPinRequest);

    @POST("/ForgotPinGenerateOTP")
    Call<String> generateForgotPinOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken);

    /**
     * The OTP and related fields travel in ForgotConsentPinValidateOtpRequest.
     */
    @POST("/ForgotPinVerifyOTP")
    Call<String> verifyForgotPinOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Body ForgotConsentPinValidateOtpRequest forgotConsentPinValidateOtpRequest);

    /**
     * Unlike approveConsentRequest, this call sends no body and no UserID or HealthID headers.
     * Only consentRequestID names the request.
     */
    @POST("/consentRequest/deny")
    Call<String> denyConsentRequest(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("consentRequestID") String consentRequestId);

    /**
     * Deny and approve share the same header set and the AuthRequestModel body. Only the path
     * differs.
     */
    @POST("/authorization/requests/deny")
    Call<String> denyAuthorizationRequest(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("request-id") String requestId, @Body AuthRequestModel authRequestModel);

    @POST("/authorization/requests/approve")
    Call<String> approveAuthorizationRequest(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("request-id") String requestId, @Body AuthRequestModel authRequestModel);

    /**
     * Revoke sends request-id but no body, so the POST goes out with an empty body.
     */
    @POST("/authorization/requests/revoke")
    Call<String> revokeAuthorizationRequest(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("request-id") String requestId);

    /**
     * Uses X-TOKEN, not X-AUTH-TOKEN. The body type is the same one saveAbhaCardPdf sends.
     */
    @POST("/ShareABHAProfileImage")
    Call<String> shareAbhaProfileImage(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-TOKEN") String xToken, @Body AbhaCardSendAndSavePdfRequest abhaCardSendAndSavePdfRequest);

    /**
     * The status filter travels in a header named status, while paging or other fields go in
     * ConsentRequestList.
     */
    @POST("/PatientsRequestList")
    Call<String> getPatientsRequestList(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("status") String status, @Body ConsentRequestList consentRequestBody);

    /**
     * Sends only the two common headers and the profile model.
     */
    @POST("/update/user/profile")
    Call<String> updateUserProfile(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body UpdateProfileRequestModel updatepatientProfile);

    @POST("/WhatsAppOptIn")
    Call<String> whatsAppOptIn(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body WhatsAppOptInRequestModel whatsAppOptInRequestModel);

    /**
     * Sends no X-TOKEN header, unlike saveAbhaCardPdf.
     */
    @POST("/v3/phr/profile/update")
    Call<String> updatePhrProfile(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body UpdatePHRProfileRequest updateProfile);

    @POST("/v3/phr/profile/saveabhacardpdf")
    Call<String> saveAbhaCardPdf(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-TOKEN") String xToken, @Body AbhaCardSendAndSavePdfRequest abhaCardSendAndSavePdfRequest);

    /**
     * A GET without a body. The request id goes in a ConsentRequestId header, whose casing differs
     * from consentRequestID but which is the same kind of case-insensitive header name.
     */
    @GET("/consent-request/consent-artefact")
    Call<String> getConsentArtefact(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("ConsentRequestId") String consentRequestId);

    /**
     * Sends only the body and the two common headers, with no X-AUTH-TOKEN.
     */
    @POST("/provider/linked/documents")
    Call<String> getLinkedDocumentsByCareContext(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body LinkedDocumentByCareContextRequest linkedDocumentByCareContextRequest);

    /**
     * getPhrProfile and getAadhaarProfile add SearchKey and TransactionID headers to the same
     * GetAbhaProfileRequest body type. getAbhaProfile sends that body type without them.
     */
    @POST("/v3/phr/profile")
    Call<String> getPhrProfile(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("SearchKey") String searchKey, @Header("TransactionID") String transactionId, @Body GetAbhaProfileRequest getAbhaProfileRequest);

    /**
     * The PHRID header is declared after the body. Arguments must follow that order, even though
     * it has no effect on the request.
     */
    @POST("/v3/phr/profile/phrcardcropped")
    Call<String> getPhrAbhaCard(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetPhrAbhaCardRequest GetPhrAbhaCardRequest, @Header("PHRID") String phrId);

    /**
     * Takes the same parameter list as getPhrProfile but posts to the aadhaar profile path.
     */
    @POST("/v3/register/aadhaar/profile")
    Call<String> getAadhaarProfile(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("SearchKey") String searchKey, @Header("TransactionID") String transactionId, @Body GetAbhaProfileRequest getAbhaProfileRequest);

    /**
     * Sends only the two common headers and the GetAbhaProfileRequest body.
     */
    @POST("/v3/abha/profile")
    Call<String> getAbhaProfile(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetAbhaProfileRequest getAbhaProfileRequest);

    /**
     * Starts the mobile registration pair. The verify step has a typed form and a String-body
     * form.
     */
    @POST("/v3/register/mobile/generateOTP")
    Call<String> generateMobileRegistrationOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body RegisterMobileEmailGenerateOTPRequest registerMobileEmailGenerateOTPRequest);

    /**
     * The encrypted form of /v3/register/mobile/verifyOTP. It sends SearchKey and encKey with a
     * caller-prepared String body.
     */
    @POST("/v3/register/mobile/verifyOTP")
    Call<String> verifyMobileRegistrationOtpEncrypted(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("SearchKey") String searchKey, @Header("encKey") String encKey, @Body String encryptedBody);

    /**
     * The typed form of the same path. It sends SearchKey but no encKey.
     */
    @POST("/v3/register/mobile/verifyOTP")
    Call<String> validateMobileRegistrationOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("SearchKey") String searchKey, @Body RegisterMobileEmailValidateOTPRequest registerMobileEmailValidateOTPRequest);

    @POST("/v3/register/aadhaar/generateOTP")
    Call<String> generateAadhaarRegistrationOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body RegisterAadhaarGenerateOtpRequest registerAadhaarGenerateOtpRequest);

    /**
     * SearchKey is the only extra header on the Aadhaar verify step.
     */
    @POST("/v3/register/aadhaar/verifyOTP")
    Call<String> verifyAadhaarRegistrationOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("SearchKey") String searchKey, @Body RegisterAadhaarGenerateVerifyOtpRequest registerAadhaarGenerateVerifyOtpRequest);

    /**
     * Sends only Authorization, with no corelationid and an empty POST body.
     */
    @POST("/v3/register/aadhaar/faceauth/generatetxn")
    Call<String> generateFaceAuthTxn(@Header("Authorization") String authorization);

    /**
     * Like generateFaceAuthTxn, it omits corelationid. Any transaction value from the previous
     * call must be put into RegisterFaceAuthRequest by the caller.
     */
    @POST("/v3/register/aadhaar/faceauth")
    Call<String> registerFaceAuth(@Header("Authorization") String authorization, @Body RegisterFaceAuthRequest registerAadhaarFaceAuthRequest);

    /**
     * Reuses LoginWithAbhaNumberRequestModel, the same body type as generateAbhaNumberLoginOtp,
     * for a registration path.
     */
    @POST("/v3/register/abhanumber/generateOTP")
    Call<String> generateAbhaNumberRegistrationOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body LoginWithAbhaNumberRequestModel abhaNumberBody);

    /**
     * Shares the LoginWithAbhaNumberVerifyRequest body type with verifyAbhaNumberLoginOtp. A built
     * body can be sent to either path.
     */
    @POST("/v3/register/abhanumber/verifyOTP")
    Call<String> verifyAbhaNumberRegistrationOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body LoginWithAbhaNumberVerifyRequest abhaNumberBody);

    @POST("/v3/register/abhanumber/suggestion")
    Call<String> getAbhaNumberSuggestion(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetAbhaNumberAbhaSuggestion getAbhaNumberAbhaSuggestion);

    /**
     * Sends only the two common headers and the body, with no X-TOKEN.
     */
    @POST("/v3/register/mobile/createABHA")
    Call<String> createPhrAddressFromMobile(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body RegisterMobileCreatePHRAddressRequest registerMobileCreatePHRAddressRequest);

    @POST("/v3/register/aadhaar/suggestion")
    Call<String> getAadhaarAbhaSuggestion(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetAadhaarAbhaSuggestion getAadhaarAbhaSuggestion);

    @POST("/v3/register/abhanumber/createABHA")
    Call<String> createAbhaFromAbhaNumber(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body CreateAbhaUsingAbhaNumber createAbhaUsingAbhaNumber);

    /**
     * The only registration call that adds UserID and X-TOKEN headers to the body.
     */
    @POST("/v3/register/aadhaar/linkABHAAddress")
    Call<String> linkAadhaarAbhaAddress(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("UserID") String userId, @Header("X-TOKEN") String xToken, @Body CreateAadhaarAbhaAddressRequest createAadhaarAbhaAddress);

    @POST("/v3/register/aadhaar/verifyMobile/generateOTP")
    Call<String> generateAadhaarMobileOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body RegAadhaarCheckMobileGenerateOTPRequest regAadhaarCheckMobileModel);

    /**
     * SearchKey accompanies the OTP body, as in the other verify steps that declare it.
     */
    @POST("/v3/register/aadhaar/verifyMobile/verifyOTP")
    Call<String> verifyAadhaarMobileOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("SearchKey") String searchKey, @Body RegAadhaarVerifyMobileOtpRequest regAadhaarVerifyMobileOtpRequest);

    /**
     * The rekyc and reactivate pairs each send only the two common headers and a typed body.
     */
    @POST("/v3/abha/profile/rekyc/generateOTP")
    Call<String> generateRekycOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body RekycGenerateOtpRequest rekycGenerateOtpRequest);

    @POST("/v3/abha/profile/rekyc/verifyOTP")
    Call<String> verifyRekycOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body RekycVerifyOtpRequest rekycVerifyOtpRequest);

    @POST("/v3/abha/profile/reactivate/generateOTP")
    Call<String> generateReactivateAbhaOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body ReActivateAbhaGenerateOtpRequest reActivateAbhaGenerateOtpRequest);

    @POST("/v3/abha/profile/reactivate/verifyOTP")
    Call<String> verifyReactivateAbhaOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body ReActivateAbhaVerifyOtpRequest reActivateAbhaVerifyOtpRequest);

    /**
     * Uses the ForgotAbhaNumber request types for the mobile login path, so those models serve
     * both uses.
     */
    @POST("/v3/abha/login/mobile/generateOTP")
    Call<String> generateMobileLoginOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body ForgotAbhaNumberRequest forgotAbhaNumberRequest);

    /**
     * The verify step adds SearchKey to the body.
     */
    @POST("/v3/abha/login/mobile/verifyOTP")
    Call<String> verifyAbhaMobileLoginOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("SearchKey") String searchKey, @Body ForgotAbhaNumberVerifyOtpRequest forgotAbhaNumberVerifyOtpRequest);

    /**
     * Declared before its generate counterpart. The order of declarations here has no effect on
     * when calls are made.
     */
    @POST("/v3/abha/login/abhanumber/verifyOTP")
    Call<String> verifyAbhaNumberLoginOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body LoginWithAbhaNumberVerifyRequest loginWithAbhaNumberVerifyRequest);

    @POST("/v3/abha/login/abhanumber/generateOTP")
    Call<String> generateAbhaNumberLoginOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body LoginWithAbhaNumberRequestModel abhaNumberBody);

    /**
     * The PHR mobile login has three endpoints: generateOTP, verifyOTP with SearchKey, and
     * verifyABHA. Each takes its own body type.
     */
    @POST("/v3/phr/login/mobile/generateOTP")
    Call<String> generatePhrMobileLoginOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body LoginWithMobileRequestModel phrLoginBody);

    @POST("/v3/phr/login/mobile/verifyOTP")
    Call<String> verifyPhrMobileLoginOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("SearchKey") String searchKey, @Body PHRLoginUsingMobilePreVerificationRequest phrLoginModel);

    /**
     * Sends no SearchKey. Whatever links it to the earlier OTP step must be inside
     * AbhaLoginMobileEmailAuthConfirmRequest.
     */
    @POST("/v3/phr/login/mobile/verifyABHA")
    Call<String> verifyPhrMobileLoginAbha(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body AbhaLoginMobileEmailAuthConfirmRequest phrLoginModel);

    /**
     * The PHR address login pair sends no SearchKey on either step.
     */
    @POST("/v3/phr/login/abha/generateOTP")
    Call<String> generatePhrAbhaLoginOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body PHRLoginABHAAddressInitRequest phrLoginModel);

    @POST("/v3/phr/login/abha/verifyOTP")
    Call<String> verifyPhrAbhaLoginOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body PHRLoginABHAAddressVerifyRequest phrLoginBody);

    /**
     * Sends only the AbhaSearchRequest body and the two common headers.
     */
    @POST("/v3/phr/login/abha/searchAuth")
    Call<String> searchAbhaAuth(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body AbhaSearchRequest abhaSearchModel);

    /**
     * Sends only the GetAbhaAddressTokenRequest body and the two common headers, with no X-TOKEN.
     */
    @POST("/v3/phr/profile/switchABHA")
    Call<String> switchAbhaAddress(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetAbhaAddressTokenRequest getAbhaAddressTokenModel);

    @POST("/v3/register/mobile/suggestion")
    Call<String> getAbhaAddressSuggestion(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetAbhaAddressSuggestionRequest authModel);

    /**
     * The three linkdelink calls send the token in a header named X-Token. HTTP treats it as the
     * same header as X-TOKEN. Here it is declared after the body.
     */
    @POST("/v3/phr/profile/linkdelink/generateOTP")
    Call<String> generateAbhaNumberLinkOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body LinkAbhaNumberInitRequest linkAbhaNumberInitRequest, @Header("X-Token") String xToken);

    /**
     * Adds SearchKey ahead of the body. X-Token still comes last in the parameter list.
     */
    @POST("/v3/phr/profile/linkdelink/verifyOTP")
    Call<String> verifyAbhaNumberLinkOtp(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("SearchKey") String searchKey, @Body LinkAbhaNumberVerifyOtpRequest linkAbhaNumberVerifyOtpRequest, @Header("X-Token") String xToken);

    @POST("/v3/phr/profile/linkdelink/verify")
    Call<String> verifyAbhaAddressLink(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body LinkAbhaAddressRequest linkAbhaAddressRequest, @Header("X-Token") String xToken);

    /**
     * The updatemobile pair sends only Authorization and the body, with no corelationid.
     */
    @POST("/v3/phr/profile/updatemobile/generateOTP")
    Call<String> generateUpdateMobileOtp(@Header("Authorization") String authorization, @Body UpdateMobileNumberRequest linkAbhaNumberInitRequest);

    @POST("/v3/phr/profile/updatemobile/verifyOTP")
    Call<String> verifyUpdateMobileOtp(@Header("Authorization") String authorization, @Body UpdateMobileNumberVerifyRequest updateMobileNumberVerifyRequest);

    /**
     * Sends only the two common headers and the body.
     */
    @POST("/v3/phr/profile/updatehealthidnumber")
    Call<String> updateHealthIdNumber(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body UpdateHealthIdNumberRequest UpdateHealthIdVerifyModel);

    /**
     * Sends no X-AUTH-TOKEN, unlike getRunningToken.
     */
    @POST("/check/running-token/status")
    Call<String> getRunningTokenStatus(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetRunningTokenStatusRequest getRunningTokenStatusRequest);

    /**
     * Here X-AUTH-TOKEN is declared before corelationid, the reverse of most methods, so
     * positional arguments must follow this order.
     */
    @POST("/api/v3/get/patient-share/running-token")
    Call<String> getRunningToken(@Header("Authorization") String authorization, @Header("X-AUTH-TOKEN") String xtoken, @Header("corelationid") String corelationid, @Body GetCurrentRunningTokenRequest getCurrentRunningTokenRequest);

    /**
     * Provider and address travel in the PHRID and HIPID headers. There is no body, so Retrofit
     * posts an empty one.
     */
    @POST("/patient/care-contexts/discover")
    Call<String> discoverPatientCareContexts(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("PHRID") String xPhrId, @Header("HIPID") String xHipId);

    /**
     * Setting and reading the heart-rate option use different body types and paths with the same
     * two headers.
     */
    @POST("/setting/user/heartRate")
    Call<String> setHeartRateSetting(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body LinkHeartRateAbhaSettingRequest linkHeartRateAbhaSettingRequest);

    @POST("/get/user/heartRateSetting")
    Call<String> getHeartRateSetting(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetLinkHeartRateAbhaSettingRequest getLinkHeartRateAbhaSettingRequest);

    /**
     * Sends the X-AUTH-TOKEN header with the PatientLinkRequest body.
     */
    @POST("/patients/links")
    Call<String> createPatientLink(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Body PatientLinkRequest patientLinkRequest);

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path.
     * With a base path of /api/, it becomes /api/user/consent/revoke. Paths that start with a
     * slash replace the base path from the host root. The TempToken header goes alongside
     * X-AUTH-TOKEN.
     */
    @POST("user/consent/revoke")
    Call<String> revokeConsent(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("TempToken") String tempToken, @Body RevokeConsentRequest revokeConsentRequest);

    /**
     * Sends the X-AUTH-TOKEN header with the GetHipNameRequest body.
     */
    @POST("/get/hipName/byHipId")
    Call<String> getHipName(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String X_token, @Body GetHipNameRequest getHipNameRequest);

    /**
     * A GET with only Authorization and corelationid, and nothing else identifying the user.
     */
    @GET("/get/awsUserId")
    Call<String> getAwsUserId(@Header("Authorization") String authorization, @Header("corelationid") String corelationid);

    /**
     * Sends only the two common headers and the body.
     */
    @POST("/patient/profile/validate")
    Call<String> validateHealthIdDetail(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body ValidateHealthIdDetailRequest CMmodel);

    /**
     * A GET whose only inputs are the three headers.
     */
    @GET("/user/govt-programs")
    Call<String> getGovtPrograms(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xToken);

    /**
     * name and requestId are sent as headers. There is no body, so an empty POST body goes out.
     */
    @POST("/cm/providers")
    Call<String> getCareManagerProviders(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("X-AUTH-TOKEN") String xToken, @Header("name") String name, @Header("requestId") String requestId);

    /**
     * Sends only the two common headers and the CheckHealthIdExists body.
     */
    @POST("/v3/register/mobile/isexists")
    Call<String> checkMobileHealthIdExists(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body CheckHealthIdExists mobileno);

    // ABHA addresses (health ids) of the user and its family members

    @POST("/ndhm/get/user/abha-list")
    Call<String> getAbhaList(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body MainUserIdRequest mainUserIdRequest);

    /**
     * Builds exactly the same request as getAbhaList: same path, headers and body type. The next
     * two methods do the same, so any of the four gives the same request.
     */
    @POST("/ndhm/get/user/abha-list")
    Call<String> fetchFamilyAbhaList(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body MainUserIdRequest mainUserIdRequest);

    @POST("/ndhm/get/user/abha-list")
    Call<String> getUserHealthIdList(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body MainUserIdRequest mainUserIdRequest);

    @POST("/ndhm/get/user/abha-list")
    Call<String> getHealthIdList(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body MainUserIdRequest mainUserIdRequest);

    /**
     * Five methods, from this one down to fetch, all post GetUserAbhaAddressListRequest with the
     * same two headers to /ndhm/get/user/abha-address-list.
     */
    @POST("/ndhm/get/user/abha-address-list")
    Call<String> getAbhaAddressList(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetUserAbhaAddressListRequest getUserAbhaAddressListRequest);

    @POST("/ndhm/get/user/abha-address-list")
    Call<String> fetchAbhaAddressList(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetUserAbhaAddressListRequest getUserAbhaAddressListRequest);

    @POST("/ndhm/get/user/abha-address-list")
    Call<String> getUserAbhaAddressList(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetUserAbhaAddressListRequest getUserAbhaAddressListRequest);

    @POST("/ndhm/get/user/abha-address-list")
    Call<String> getHealthIds(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetUserAbhaAddressListRequest getUserAbhaAddressListRequest);

    @POST("/ndhm/get/user/abha-address-list")
    Call<String> fetch(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetUserAbhaAddressListRequest getUserAbhaAddressListRequest);

    /**
     * assignHealthIdToUser, assignHealthId and the three-argument addHealthId build the same
     * request to /ndhm/assign/healtId/toUser.
     */
    @POST("/ndhm/assign/healtId/toUser")
    Call<String> assignHealthIdToUser(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body AddHealthIdRequest addHealthIdRequest);

    @POST("/ndhm/assign/healtId/toUser")
    Call<String> assignHealthId(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body AddHealthIdRequest addHealthIdRequest);

    @POST("/ndhm/assign/healtId/toUser")
    Call<String> addHealthId(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body AddHealthIdRequest addHealthIdRequest);

    /**
     * Overloads addHealthId. A call with two arguments (authorization and body) picks this method
     * and posts to /ndhm/add/healthId without corelationid. A call with three arguments picks the
     * assign path.
     */
    @POST("/ndhm/add/healthId")
    Call<String> addHealthId(@Header("Authorization") String authorization, @Body AddHealthIdRequest addHealthIdRequest);

    /**
     * Sends only Authorization and the body.
     */
    @POST("/ndhm/delete/healthId")
    Call<String> deleteHealthId(@Header("Authorization") String authorization, @Body DeleteHealthIdRequest deleteHealthIdRequest);

    /**
     * A long-term token for the ABHA address named in the PHRID header.
     */
    @POST("/ndhm/generate/longTermToken")
    Call<String> generateLongTermToken(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("PHRID") String phrId, @Body GenerateTokenRequest generateTokenRequest);

    /**
     * Builds the same request as generateLongTermToken, including the PHRID header.
     */
    @POST("/ndhm/generate/longTermToken")
    Call<String> generateToken(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Header("PHRID") String phrId, @Body GenerateTokenRequest generateTokenRequest);

    // Care contexts: automatic linking, document references and their status

    @POST("/ndhm/careContext/AutoLink")
    Call<String> autoLinkCareContext(@Header("Authorization") String authorization, @Header("AppVersion") String appVersion, @Body AutoLinkCareContextRequest autoLinkCareContextRequest);

    /**
     * Builds the same request as autoLinkCareContext. AppVersion is sent instead of corelationid.
     */
    @POST("/ndhm/careContext/AutoLink")
    Call<String> setAutoLinkCareContext(@Header("Authorization") String authorization, @Header("AppVersion") String appVersion, @Body AutoLinkCareContextRequest autoLinkCareContextRequest);

    /**
     * Sends only Authorization and the body.
     */
    @POST("/ndhm/careContext/referenceNumber")
    Call<String> getCareContextRefNumber(@Header("Authorization") String authorization, @Body GetCareContextRefNumberRequest getCareContextRefNumberRequest);

    /**
     * Declares the body first and then the two headers, so callers pass the request object before
     * the authorization string.
     */
    @POST("/ndhm/careContext/referenceNumber/healthIdList")
    Call<String> getHealthIdListWithCareContextRefNumber(@Body GetCareContextRefNumberRequest getCareContextRefNumberRequest, @Header("Authorization") String authorization, @Header("AppVersion") String appVersion);

    /**
     * addCareContext and checkAddCareContextStatus each send only Authorization and a typed body.
     */
    @POST("/ndhm/careContext/add")
    Call<String> addCareContext(@Header("Authorization") String authorization, @Body AddCareContextRequest addCareContextRequest);

    @POST("/ndhm/careContext/status")
    Call<String> checkAddCareContextStatus(@Header("Authorization") String authorization, @Body CheckAddCareContextStatusRequest checkAddCareContextStatusRequest);

    /**
     * Sends only Authorization and the ConsentRequestModel body.
     */
    @POST("/consent-requests/init")
    Call<String> createConsentRequest(@Header("Authorization") String authorization, @Body ConsentRequestModel consentRequestModel);

    // Scan and pay: hospital details, payment details and order/payment status; the version
    // ("v3", "V2") is the first path segment.

    @POST("/{version}/scanandpay/details")
    Call<String> getScanAndPayDetails(@Header("Authorization") String authorization, @Header("X-AUTH-TOKEN") String xAuthToken, @Body GetScanAndPayRequest getScanAndPayRequest, @Path("version") String version);

    /**
     * Has a fixed path, with no version segment and no X-AUTH-TOKEN.
     */
    @POST("/ndhm/get/patient/scanandpay/response")
    Call<String> getScanAndPayResponse(@Header("Authorization") String authorization, @Body GetScanAndPayDetailsRequest getScanAndPayDetailsRequest);

    /**
     * Here {version} is the last path segment, not the first: "v3" gives
     * /ndhm/get/patient/open-order/response/v3. A null version throws before sending.
     */
    @POST("/ndhm/get/patient/open-order/response/{version}")
    Call<String> getOpenOrderResponse(@Header("Authorization") String authorization, @Header("X-AUTH-TOKEN") String xAuthToken, @Body GetScanAndPayDetailsRequest getScanAndPayDetailsRequest, @Path("version") String version);

    /**
     * The two-argument getPaidHistory posts to a fixed path. The four-argument overload below
     * posts to a versioned path.
     */
    @POST("/ndhm/get/scanandpay/payment/history")
    Call<String> getPaidHistory(@Header("Authorization") String authorization, @Body GetScanAndPayPaidRequest getScanAndPayPaidRequest);

    /**
     * The version sits in the middle of this path: "v3" gives /ndhm/v3/patient/scan-pay/history.
     * The body type also differs from the other overload.
     */
    @POST("/ndhm/{version}/patient/scan-pay/history")
    Call<String> getPaidHistory(@Header("Authorization") String authorization, @Header("X-AUTH-TOKEN") String xAuthToken, @Body GetScanAndPayV3PaidRequest getScanAndPayV3PaidRequest, @Path("version") String version);

    /**
     * Sends X-AUTH-TOKEN and corelationid. The version comes last in the parameter list and fills
     * the first path segment.
     */
    @POST("/{version}/scanandpay/payment/details")
    Call<String> getPaymentDetails(@Header("Authorization") String authorization, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("corelationid") String corelationid, @Body GetScanAndPayPaymentDetailsRequest getScanAndPayPaymentDetailsRequest, @Path("version") String version);

    /**
     * Sends no X-AUTH-TOKEN, only the two common headers and the version.
     */
    @POST("/{version}/scanandpay/order/payment/details")
    Call<String> getSelectedPaymentDetail(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body GetSelectedOrderPaymentDetailsRequest getSelectedOrderPaymentDetailsRequest, @Path("version") String version);

    /**
     * Both getOrderStatus overloads target the same path. Calling this one with a null xAuthToken
     * yields the same request as the three-argument overload, because Retrofit drops null headers.
     */
    @POST("/{version}/order/status")
    Call<String> getOrderStatus(@Header("Authorization") String authorization, @Header("X-AUTH-TOKEN") String xAuthToken, @Body CheckOrderStatusRequest checkOrderStatusRequest, @Path("version") String version);

    /**
     * The overload without X-AUTH-TOKEN. Calls with three arguments select it.
     */
    @POST("/{version}/order/status")
    Call<String> getOrderStatus(@Header("Authorization") String authorization, @Body CheckOrderStatusRequest checkOrderStatusRequest, @Path("version") String version);

    /**
     * getPaymentStatus and getPaymentOrderStatus share the path and body type. They differ only in
     * whether corelationid is sent.
     */
    @POST("/{version}/payment/status")
    Call<String> getPaymentStatus(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body CheckPaymentStatusRequest checkPaymentStatusRequest, @Path("version") String version);

    /**
     * The same payment status request as getPaymentStatus, without the corelationid header.
     */
    @POST("/{version}/payment/status")
    Call<String> getPaymentOrderStatus(@Header("Authorization") String authorization, @Body CheckPaymentStatusRequest checkPaymentStatusRequest, @Path("version") String version);

    /**
     * The details of one subscription request (the callers' log names it
     * ndhm/get/subscription-requests/details).
     */
    @POST("/ndhm/get/subscription-requests/details")
    Call<String> getSubscriptionDetails(@Header("Authorization") String authorization, @Header("X-AUTH-TOKEN") String xAuthToken, @Body GetSubscriptionDetailsRequest getSubscriptionDetailsRequest);

    /**
     * State and district codes of a pin code, at the full URL the caller gives.
     */
    @POST
    Call<String> getStateDistrict(@Url String url, @Header("Authorization") String authorization, @Body GetStateDistrctCodeRequest getStateDistrctCodeRequest);

    /** Queue token of one ABHA address, shown on the home card. */
    @POST("/get/user/appointment/token")
    Call<String> getAppointmentToken(@Header("Authorization") String authorization, @Header("corelationid") String corelationid, @Body apps.driefcase.com.model.GetUserAppointmentTokenRequest request);

    /** Health blog posts; the path carries platform, app version and language. */
    @GET
    Call<String> getPosts(@Url String url);
}
