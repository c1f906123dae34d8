/*
 * Declares the Retrofit HTTP endpoints that the app calls on its API host. Each method is a POST,
 * except for one GET, and Retrofit builds the implementation from the annotations. The
 * Authorization token and, on many calls, a corelationid value are sent as headers, and a request
 * model is serialized as the body. Every method returns an unexecuted Call whose reply body is
 * handed back as a String (or Object for fetch), so the caller does the parsing. Several paths are
 * declared more than once, with different method names or body types.
 */
package unnamed;

import apps.driefcase.com.model.GetAllMenusRequest;
import apps.driefcase.com.model.GetAllServicesRequest;
import apps.driefcase.com.model.GetHipApiVersionRequest;
import apps.driefcase.com.model.GetMemberListRequest;
import apps.driefcase.com.model.GetReelsLikesCountRequest;
import apps.driefcase.com.model.GetReelsRequest;
import apps.driefcase.com.model.GetServiceUrlRequest;
import apps.driefcase.com.model.GetStepCountReportRequest;
import apps.driefcase.com.model.HeartBeatActivityRequest;
import apps.driefcase.com.model.HeartBeatInsertRequest;
import apps.driefcase.com.model.HeartBeatLastReadingRequest;
import apps.driefcase.com.model.HeartBeatReportRequest;
import apps.driefcase.com.model.RequestSearchDocument;
import apps.driefcase.com.model.SaveStepsRequest;
import apps.driefcase.com.model.SaveUserStatusRequest;
import apps.driefcase.com.model.UpdateReelLikesRequest;
import apps.driefcase.com.model.UpdateReelsWatchStatusRequest;
import apps.driefcase.com.requestmodels.AddMemberDetailsRequestModel;
import apps.driefcase.com.requestmodels.AddNotificationRequestModel;
import apps.driefcase.com.requestmodels.AddVaccineRequestModel;
import apps.driefcase.com.requestmodels.CheckPinCodeValidation;
import apps.driefcase.com.requestmodels.CheckVaccineNotificationForMember;
import apps.driefcase.com.requestmodels.DeleteVaccineNotificationRequestModel;
import apps.driefcase.com.requestmodels.DownloadDocumentRequestModel;
import apps.driefcase.com.requestmodels.EditDocRequestModel;
import apps.driefcase.com.requestmodels.GetAWSTokenId;
import apps.driefcase.com.requestmodels.GetAllRelationshipRequestModel;
import apps.driefcase.com.requestmodels.GetAllVeccineList;
import apps.driefcase.com.requestmodels.GetAppUpdateTypeRequestModel;
import apps.driefcase.com.requestmodels.GetDocumentSharedUserListRequestModel;
import apps.driefcase.com.requestmodels.GetMemberDetailsRequestModel;
import apps.driefcase.com.requestmodels.GetMemberDocumentDetailsRequestModel;
import apps.driefcase.com.requestmodels.GetMemberListRequestModel;
import apps.driefcase.com.requestmodels.GetSearchDocumentMemberRequestModel;
import apps.driefcase.com.requestmodels.GetTypeofDocumentRequestModel;
import apps.driefcase.com.requestmodels.GetUserProfileDetailsRequestModel;
import apps.driefcase.com.requestmodels.RequestBaseModel;
import apps.driefcase.com.requestmodels.RequestGetDocumentName;
import apps.driefcase.com.requestmodels.UpdateDocumentDetailsRequestModel;
import apps.driefcase.com.requestmodels.UpdateMemberDetailsRequestModel;
import apps.driefcase.com.requestmodels.UpdateUserProfileDetailsRequestModel;
import apps.driefcase.com.requestmodels.UploadDocumentRequestModel;
import apps.driefcase.com.requestmodels.VaccineRequestModel;
import apps.driefcase.com.model.AutoLinkCareContextRequest;
import apps.driefcase.com.model.CheckOrderStatusRequest;
import apps.driefcase.com.model.CheckPaymentStatusRequest;
import apps.driefcase.com.model.RequestConsentDocumentList;
import apps.driefcase.com.model.UpdateBloodRequestStatus;
import apps.driefcase.com.model.UserIdRequest;
import apps.driefcase.com.model.CreateBloodRequest;
import apps.driefcase.com.model.GetCityRequest;
import apps.driefcase.com.requestmodels.AddDocumentServiceRequestModel;
import apps.driefcase.com.requestmodels.DocumentLevelUnshareRequestModel;
import apps.driefcase.com.appointments.booktoken.model.GetInProcessTokenRequest;
import apps.driefcase.com.appointments.booktoken.model.GetUserBookedTokenRequest;
import apps.driefcase.com.appointments.booktoken.model.GetDoctorTokenRequest;
import apps.driefcase.com.appointments.ListAppointment.model.GetAppointmentListRequestModel;
import apps.driefcase.com.getlists.GetLocationListRequest;
import apps.driefcase.com.appointments.doctors.model.GetUserDoctorsRequest;
import apps.driefcase.com.appointments.doctors.model.SearchDoctorRequest;
import apps.driefcase.com.appointments.BookAppointment.ConfirmBookAppointment.model.BookAppointmentRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.DeleteTempAppointmentSlotRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.GetAppointmentFeesRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.GetDoctorActiveLocationRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.GetOrderIdRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.InsertPaymentDetailRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.IsAppointmentBlockedRequestModel;
import apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model.UpdatePaymentDetailsRequestModel;
import apps.driefcase.com.appointments.BookAppointment.model.GetAllClinicsLocation;
import apps.driefcase.com.appointments.BookAppointment.model.GetListOfDoctorTimingForAppointment;
import apps.driefcase.com.paytm.RequestPaytmChecksum;
import apps.driefcase.com.appointments.booktoken.model.GetClinicTimingRequest;
import apps.driefcase.com.appointments.booktoken.model.GetWalkinAppointmentTokenRequest;
import apps.driefcase.com.model.ConsentListRequest;
import apps.driefcase.com.model.SetupAutoApprovalPolicyRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;
import retrofit2.http.Path;

/**
 * Retrofit.create turns this interface into a client. Each returned Call can be executed or
 * enqueued only once, so a retry needs clone(). Paths that begin with a slash resolve from the
 * host root and drop any path in the base URL. Paths without one are appended to the base URL's
 * path.
 */
public interface ApiService {

    /// ------------- api update document details

    @POST("update_document_details")
    Call<String> updateDocumentDetails(@Header("Authorization") String token,
                                       @Body UpdateDocumentDetailsRequestModel updateDocumentDetailsRequestModel);

    /**
     * Because of the leading slash this resolves to the host root. It takes the same
     * GetAllServicesRequest type as getAllServices and getNonMonetaryServices, which post to
     * different paths.
     */
    @POST("/services/status")
    Call<String> getServicesStatus(@Header("Authorization") String token, @Header("corelationid") String corelationId, @Body GetAllServicesRequest request);

    /**
     * Sends only the Authorization header, with no corelationid, and the body is the app-update
     * request model.
     */
    @POST("update_app_forcefully")
    Call<String> updateAppForcefully(@Header("Authorization") String token, @Body GetAppUpdateTypeRequestModel getAppUpdateTypeRequestModel);

    /**
     * This path has no leading slash, so it resolves under the base URL's path, unlike the /reels,
     * /menu and /services calls.
     */
    @POST("heartbeat/insert")
    Call<String> insertHeartBeat(@Header("Authorization") String token,
                                 @Header("corelationid") String corelationId,
                                 @Body HeartBeatInsertRequest heartBeatInsertRequest);

    /**
     * Root-relative path that takes the same three arguments (token, corelationid and a request
     * model) as the reels and services calls.
     */
    @POST("/menu/get")
    Call<String> getAllMenus(@Header("Authorization") String token,
                             @Header("corelationid") String corelationId,
                             @Body GetAllMenusRequest getAllMenusRequest);

    /**
     * It is one of four heartbeat calls (insert, reading, activity, report). All four are relative
     * to the base URL and use the same header pair.
     */
    @POST("heartbeat/reading")
    Call<String> getHeartBeatLastReading(@Header("Authorization") String token,
                                         @Header("corelationid") String corelationId,
                                         @Body HeartBeatLastReadingRequest heartBeatLastReadingRequest);

    /**
     * This is the first of four /reels paths. The others read likes, update likes and save the
     * watched status.
     */
    @POST("/reels/getall")
    Call<String> getReels(@Header("Authorization") String token,
                          @Header("corelationid") String corelationId,
                          @Body GetReelsRequest getReelsRequest);

    /**
     * getFilterTypeOfDocument posts to this same path with a GetTypeofDocumentRequestModel, so the
     * server sees only whichever fields that type serializes.
     */
    @POST("get_type_of_document")
    Call<String> getTypeOfDocument(@Header("Authorization") String token,
                                   @Body RequestBaseModel requestBaseModel);

    /**
     * getMemberDetailsEncrypted posts to this same path with a String body and an encKey header
     * instead of this model.
     */
    @POST("get_member_details")
    Call<String> getMemberDetails(@Header("Authorization") String token,
                                  @Header("corelationid") String corelationId,
                                  @Body GetMemberDetailsRequestModel getMemberDetailsRequestModel);

    /**
     * Sends the Authorization header only; no corelationid is passed.
     */
    @POST("get_shared_document_user_list")
    Call<String> getSharedDocumentUserList(@Header("Authorization") String token,
                                   @Body GetDocumentSharedUserListRequestModel getDocumentSharedUserListRequestModel);

    /**
     * Sends the Authorization header only, with a RequestGetDocumentName body.
     */
    @POST("get_documentname_by_id")
    Call<String> getDocumentNameById(@Header("Authorization") String token,
                                   @Body RequestGetDocumentName requestGetDocumentName);

    //Steps count
    @POST("/stepcounter/save")
    Call<String> saveSteps(@Header("Authorization") String token, @Header("corelationid") String corelationId,
                           @Body SaveStepsRequest saveStepsRequest);
    //upload document api
    @POST("upload_document")
    Call<String> uploadDocument(@Header("Authorization") String token,
                                @Header("corelationid") String corelationId,
                                @Body UploadDocumentRequestModel uploadDocumentRequestModel);

    /**
     * The parameter is named authorization rather than token, but it fills the same Authorization
     * header as the other calls.
     */
    @POST("get_all_relationship")
    Call<String> getAllRelationship(@Header("Authorization") String authorization,
                                    @Header("corelationid") String corelationId,
                                    @Body GetAllRelationshipRequestModel getAllRelationshipRequestModel);


    /**
     * Relative heartbeat path; it sends the same headers as heartbeat/reading and
     * heartbeat/report.
     */
    @POST("heartbeat/activity")
    Call<String> getHeartBeatActivity(@Header("Authorization") String token,
                                 @Header("corelationid") String corelationId,
                                 @Body HeartBeatActivityRequest heartBeatActivityRequest);

    /**
     * The parameter is named xApiKey, but its value is sent as the Authorization header. The same
     * holds for every xApiKey or xAPIKEY parameter here.
     */
    @POST("api_edit_document_data")
    Call<String> editDocumentData(@Header("Authorization") String xApiKey,
            @Body EditDocRequestModel editDocumentData);

    /**
     * Same body type as getServicesStatus and getNonMonetaryServices; only the path differs.
     */
    @POST("/services/getall")
    Call<String> getAllServices(@Header("Authorization") String token, @Header("corelationid") String corelationId,
                                @Body GetAllServicesRequest getAllServicesRequest);

    /**
     * Reads the like counts. Changing a like goes through /reels/update/likes with a different
     * request type.
     */
    @POST("/reels/likes")
    Call<String> getReelsLikes(@Header("Authorization") String token,
                   @Header("corelationid") String corelationId,
                   @Body GetReelsLikesCountRequest getReelsLikesRequest);

    /**
     * Root-relative save call that sends token, corelationid and the watch-status model.
     */
    @POST("/reels/watched/save")
    Call<String> saveReelsWatchStatus(@Header("Authorization") String token, @Header("corelationid") String corelationId,
                                      @Body UpdateReelsWatchStatusRequest updateReelsWatchStatusRequest);

    /**
     * Root-relative, like /stepcounter/save. The body is the report request rather than the save
     * request.
     */
    @POST("/stepcounter/report")
    Call<String> getStepCountReport(@Header("Authorization") String token, @Header("corelationid") String corelationId,
                                    @Body GetStepCountReportRequest stepCountReportRequest);

    /**
     * The parameter is named heartBeatSummaryRequest, but its type is HeartBeatReportRequest and
     * the path is heartbeat/report.
     */
    @POST("heartbeat/report")
    Call<String> getHeartBeatReport(@Header("Authorization") String token,
                                 @Header("corelationid") String corelationId,
                                 @Body HeartBeatReportRequest heartBeatSummaryRequest);

    //tagging

    @POST("get_document_tag_list")
    Call<String> getDocumentTagList(@Header("Authorization") String token, @Body GetMemberListRequestModel getMemberListRequestModel);


   /**
    * Uses GetMemberListRequest from the model package. The tag-list calls use
    * GetMemberListRequestModel from requestmodels instead; the two types are separate despite the
    * similar names.
    */
   @POST("get_member_list")
    Call<String> getMemberList(@Header("Authorization") String token,
                               @Header("corelationid") String corelationId,
                               @Body GetMemberListRequest getMemberListRequest);
    /**
     * The parameter is named getUserStatusRequest, but its type is SaveUserStatusRequest. The path
     * begins with a slash, so it resolves from the host root.
     */
    @POST("/userstatus/save")
    Call<String> saveUserStatus( @Header("Authorization") String token, @Header("corelationid") String corelationId,
                                 @Body SaveUserStatusRequest getUserStatusRequest );


    //download document api

    @POST("download_document")
    Call<String> downloadDocument(@Header("Authorization") String xApiKey,
                                  @Body DownloadDocumentRequestModel downloadDocumentRequestModel);

    /**
     * Sends only Authorization, with the vaccine-notification delete model as body.
     */
    @POST("delete_notification_by_member")
    Call<String> deleteNotificationByMember(@Header("Authorization") String xApiKey,
                                @Body DeleteVaccineNotificationRequestModel deleteVaccineNotificationRequestModel);
    /**
     * Writes a like change. Reading the counts goes through /reels/likes.
     */
    @POST("/reels/update/likes")
    Call<String> updateReelLikes(@Header("Authorization") String token,
                                 @Header("corelationid") String corelationId,
                                 @Body UpdateReelLikesRequest updateReelLikesRequest);

    /**
     * Same path as getTypeOfDocument, with a more specific request type as the body.
     */
    @POST("get_type_of_document")
    Call<String> getFilterTypeOfDocument(@Header("Authorization") String token,
                                   @Body GetTypeofDocumentRequestModel getTypeofDocumentRequestModel);

    /**
     * The parameter name mentions a type-of-document model, but the body type is
     * RequestSearchDocument.
     */
    @POST("basic_search_in_user_documents")
    Call<String> searchUserDocuments(@Header("Authorization") String token,
                                     @Body RequestSearchDocument getTypeofDocumentRequestModel );


    //get member document details
    @POST("get_member_document_details")
    Call<String> getMemberDocumentDetails(@Header("Authorization") String token,
                                          @Header("corelationid") String corelationId,
                                          @Body GetMemberDocumentDetailsRequestModel getMemberDocumentDetailsRequestModel);
    //get user profile details
    @POST("get_user_profile_details")
    Call<String> getUserProfileDetails(@Header("Authorization") String token,
                                       @Header("corelationid") String corelationId,
                                       @Body GetUserProfileDetailsRequestModel getUserProfileDetailsRequestModel);

    //tagging

    @POST("get_document_tag_by_id")
    Call<String> getDocumentTagById(@Header("Authorization") String token, @Body GetMemberListRequestModel getMemberListRequestModel);


    /**
     * Looks a city up by PIN code on its own path. searchCities posts a GetCityRequest to
     * search_city instead.
     */
    @POST("api_get_city_by_pincode")
    Call<String> getCityByPincode(@Header("Authorization") String xAPIKEY,
                                  @Header("corelationid") String corelationId,
                                  @Body CheckPinCodeValidation checkPinCodeValidation);
    /**
     * The body is a prebuilt String, so Retrofit writes it with whichever converter is registered
     * for String rather than serializing a model. Retrofit maps each parameter by its annotation,
     * so the order of the headers in the signature has no effect.
     */
    @POST("get_member_details")
    Call<String> getMemberDetailsEncrypted(@Header("Authorization") String xAPIKEY,
                                           @Header("corelationid") String corelationId,
                                           @Header("encKey")           String encKey,
                                           @Body            String encryptedPayloadString);

    /**
     * Sends the Authorization header only, with no corelationid.
     */
    @POST("add_vaccine_by_user")
    Call<String> addVaccineByUser(@Header("Authorization") String xAPIKEY,
                                 @Body AddVaccineRequestModel addVaccineRequestModel);
    //add member details

    @POST("add_member_details")
    Call<String> addMemberDetails(@Header("Authorization") String token,
                                  @Header("corelationid") String corelationId,
                                  @Body AddMemberDetailsRequestModel addMemberDetailsRequestModel);

    /**
     * Third call that takes GetAllServicesRequest, here at /services/nonmonetory.
     */
    @POST("/services/nonmonetory")
    Call<String> getNonMonetaryServices(@Header("Authorization") String token,
                                        @Header("corelationid") String corelationId,
                                        @Body GetAllServicesRequest getAllServicesRequest);
    /**
     * Sends Authorization only, with the member search model.
     */
    @POST("search_document_by_member")
    Call<String> searchDocumentByMember(@Header("Authorization") String xApiKey,
                                        @Body GetSearchDocumentMemberRequestModel getSearchDocumentMemberRequestModel);

    /**
     * Sends Authorization and corelationid, like getMemberDetails.
     */
    @POST("update_member_details")
    Call<String> updateMemberDetails(@Header("Authorization") String xApiKey,
                                     @Header("corelationid") String corelationId,
                                     @Body UpdateMemberDetailsRequestModel updateMemberDetailsRequestModel);

    //vaccination
    @POST("get_all_vaccine_by_member")
    Call<String> getAllVaccineByMember(@Header("Authorization") String xApiKey,
                                       @Body VaccineRequestModel vaccineRequestModel);

    //token for aws
    @POST("api_get_openid_token_for_aws")
    Call<String> getAwsOpenIdToken(@Header("Authorization") String xApiKey,
                                   @Body GetAWSTokenId getAwsTokenId);

    //get vaccine notifications by member

    @POST("get_notification_by_member")
    Call<String> getNotificationByMember(@Header("Authorization") String xApiKey,
                                         @Body CheckVaccineNotificationForMember checkVaccineNotificationForMember);


    ///update user profile details
    @POST("update_user_profile_details")
    Call<String> updateUserProfileDetails(@Header("Authorization") String token,
                                             @Header("corelationid") String corelationId,
                                             @Body UpdateUserProfileDetailsRequestModel updateUserProfileDetailsRequestModel);


    // Service details
    @POST("/services/getdetails")
    Call<String> getServiceDetails(@Header("Authorization") String token,
                                      @Header("corelationid") String corelationId,
                                   @Body GetServiceUrlRequest savedServiceId);

    //add notification of vaccination
    @POST("add_notification")
    Call<String> addNotification(@Header("Authorization") String xApiKey,
                                 @Body AddNotificationRequestModel addNotificationRequestModel);

    //get all vaccine list
    @POST("get_all_vaccine_common")
    Call<String> getAllVaccineCommon(@Header("Authorization") String xApiKey,
                                     @Body GetAllVeccineList getAllVeccineList);

    // Portal commands named by the request's CommandType

    @POST("get_inprocess_tokenno")
    Call<String> getInProcessToken(@Body GetInProcessTokenRequest getInProcessTokenRequest);

    /**
     * Like every call up to getWalkinAppointmentToken, this declares no header parameter, so the
     * request carries only its body and whatever the client itself adds.
     */
    @POST("get_user_booked_token")
    Call<String> getUserBookedToken(@Body GetUserBookedTokenRequest getUserBookedTokenRequest);

    /**
     * The method name says appointment list, but the path is get_user_booked_appointment.
     */
    @POST("get_user_booked_appointment")
    Call<String> getAppointmentList(@Body GetAppointmentListRequestModel getAppointmentListRequestModel);

    /**
     * Body-only call that takes a GetDoctorTokenRequest.
     */
    @POST("get_doctor_token")
    Call<String> getDoctorToken(@Body GetDoctorTokenRequest getDoctorTokenRequest);

    /**
     * getListLocation posts to this same path with a GetAllClinicsLocation body.
     */
    @POST("get_list_location")
    Call<String> getLocationList(@Body GetLocationListRequest getLocationListRequest);

    /**
     * Body-only call that takes a GetUserDoctorsRequest.
     */
    @POST("get_user_doctor_list")
    Call<String> getUserDoctorList(@Body GetUserDoctorsRequest getUserDoctorsRequest);

    /**
     * Body-only search by name that takes a SearchDoctorRequest.
     */
    @POST("search_doctor_by_name")
    Call<String> searchDoctorByName(@Body SearchDoctorRequest searchDoctorRequest);

    /**
     * This method and bookAppointment are declared identically, so they send the same request. If
     * the path of one changes, the other still posts to the old one.
     */
    @POST("api_book_user_appointment")
    Call<String> call(@Body BookAppointmentRequestModel bookAppointmentRequestModel);

    /**
     * Same path and body type as the method named call.
     */
    @POST("api_book_user_appointment")
    Call<String> bookAppointment(@Body BookAppointmentRequestModel bookAppointmentRequestModel);

    /**
     * Same path as getLocationList, with a different body type.
     */
    @POST("get_list_location")
    Call<String> getListLocation(@Body GetAllClinicsLocation getAllClinicsLocation);

    /**
     * getDoctorTimings has the same path and parameter type, so the two build identical requests.
     */
    @POST("api_list_doctor_timings")
    Call<String> getListDoctorTimings(@Body GetListOfDoctorTimingForAppointment getListOfDoctorTimingForAppointment);

    /**
     * Identical to getListDoctorTimings apart from the name.
     */
    @POST("api_list_doctor_timings")
    Call<String> getDoctorTimings(@Body GetListOfDoctorTimingForAppointment getListOfDoctorTimingForAppointment);

    /**
     * Body-only call that takes a GetDoctorActiveLocationRequestModel.
     */
    @POST("get_doctor_active_location")
    Call<String> getDoctorActiveLocation(@Body GetDoctorActiveLocationRequestModel getDoctorActiveLocationRequestModel);

    /**
     * Body-only call that takes a GetAppointmentFeesRequestModel.
     */
    @POST("get_doctor_appointment_fees")
    Call<String> getAppointmentFees(@Body GetAppointmentFeesRequestModel getAppointmentFeesRequestModel);

    /**
     * Body-only check that takes an IsAppointmentBlockedRequestModel.
     */
    @POST("check_appointmentslot_is_blocked")
    Call<String> checkAppointmentSlotBlocked(@Body IsAppointmentBlockedRequestModel isAppointmentBlockedRequestModel);

    /**
     * Body-only call that takes a DeleteTempAppointmentSlotRequestModel.
     */
    @POST("delete_temp_appointment_slot")
    Call<String> deleteTempAppointmentSlot(@Body DeleteTempAppointmentSlotRequestModel deleteTempAppointmentSlotRequestModel);

    /**
     * getOrderNo posts the same GetOrderIdRequestModel to this same path.
     */
    @POST("get_orderno_by_type")
    Call<String> getOrderId(@Body GetOrderIdRequestModel getOrderIdRequestModel);

    /**
     * Body-only call; no Authorization header is declared here.
     */
    @POST("generate_paytm_checksum")
    Call<String> generatePaytmChecksum(@Body RequestPaytmChecksum requestPaytmChecksum);

    /**
     * insertUserPaymentDetail is declared identically apart from its name.
     */
    @POST("insert_user_payment_detail")
    Call<String> insertPaymentDetail(@Body InsertPaymentDetailRequestModel insertPaymentDetailRequestModel);

    /**
     * updateUserPaymentDetail is declared identically apart from its name.
     */
    @POST("update_user_payment_detail")
    Call<String> updatePaymentDetail(@Body UpdatePaymentDetailsRequestModel updatePaymentDetailsRequestModel);

    /**
     * Same request as updatePaymentDetail.
     */
    @POST("update_user_payment_detail")
    Call<String> updateUserPaymentDetail(@Body UpdatePaymentDetailsRequestModel updatePaymentDetailsRequestModel);

    /**
     * Same request as insertPaymentDetail.
     */
    @POST("insert_user_payment_detail")
    Call<String> insertUserPaymentDetail(@Body InsertPaymentDetailRequestModel insertPaymentDetailRequestModel);

    /**
     * Same request as getOrderId.
     */
    @POST("get_orderno_by_type")
    Call<String> getOrderNo(@Body GetOrderIdRequestModel getOrderIdRequestModel);

    /**
     * The method name says clinic timings; the path is get_doctor_clinic_time.
     */
    @POST("get_doctor_clinic_time")
    Call<String> getClinicTimings(@Body GetClinicTimingRequest getClinicTimingRequest);

    /**
     * This is the last of the calls that declare no headers.
     */
    @POST("get_walkin_appointment_token")
    Call<String> getWalkinAppointmentToken(@Body GetWalkinAppointmentTokenRequest getWalkinAppointmentTokenRequest);

    /**
     * From here on, calls send the Authorization token but no corelationid.
     */
    @POST("add_document_service")
    Call<String> addDocumentService(@Header("Authorization") String token, @Body AddDocumentServiceRequestModel addDocumentServiceRequestModel);

    /**
     * Sends Authorization only, with the unshare model as body.
     */
    @POST("document_level_unshare")
    Call<String> documentLevelUnshare(@Header("Authorization") String token, @Body DocumentLevelUnshareRequestModel documentLevelUnshareRequestModel);

    /**
     * The only parameter besides the token is a UserIdRequest body.
     */
    @POST("get_blood_requests")
    Call<String> getBloodRequests(@Header("Authorization") String token, @Body UserIdRequest userIdRequest);

    /**
     * Sends Authorization only, with an UpdateBloodRequestStatus body.
     */
    @POST("update_blood_request_status")
    Call<String> updateBloodRequestStatus(@Header("Authorization") String token, @Body UpdateBloodRequestStatus updateBloodRequestStatus);

    /**
     * Searches cities by a GetCityRequest. The PIN-code lookup uses a separate path.
     */
    @POST("search_city")
    Call<String> searchCities(@Header("Authorization") String token, @Body GetCityRequest getCityRequest);

    /**
     * The body is the RSA-encrypted (or "basedfc" Base64) request string; encKey names the encoding.
     */
    @POST("create_blood_request")
    Call<String> submitBloodRequest(@Header("Authorization") String token, @Header("encKey") String encKey, @Body String encryptedRequest);

    /**
     * Plain form of submitBloodRequest on the same path. The CreateBloodRequest model is
     * serialized by the converter, and no encKey header is sent.
     */
    @POST("create_blood_request")
    Call<String> submitPlainRequest(@Header("Authorization") String token, @Body CreateBloodRequest createBloodRequest);

    /**
     * Sends Authorization only, with a RequestConsentDocumentList body.
     */
    @POST("get_consent_document_list")
    Call<String> getConsentDocumentList(@Header("Authorization") String token, @Body RequestConsentDocumentList requestConsentDocumentList);

    /**
     * Root-relative path; the caller supplies the AppVersion header value alongside the token.
     */
    @POST("/ndhm/careContext/AutoLink")
    Call<String> sendAutoLink(@Header("Authorization") String token, @Header("AppVersion") String appVersion, @Body AutoLinkCareContextRequest autoLinkCareContextRequest);

    // Order and payment status; the version ("v3") is the first path segment.

    @POST("/{version}/order/status")
    Call<String> checkOrderStatus(@Header("Authorization") String token, @Header("X-AUTH-TOKEN") String xAuthToken, @Body CheckOrderStatusRequest checkOrderStatusRequest, @Path("version") String version);

    /**
     * Retrofit substitutes the version argument into the path and URL-encodes it, and a null value
     * makes it throw IllegalArgumentException. Unlike checkOrderStatus, this call sends no
     * X-AUTH-TOKEN header.
     */
    @POST("/{version}/payment/status")
    Call<String> checkPaymentStatus(@Header("Authorization") String token, @Body CheckPaymentStatusRequest checkPaymentStatusRequest, @Path("version") String version);

    // Which scan-and-pay flow ("V2" or "V3") the hospital supports; the reply carries scanPayVersion.
    @POST("get_hip_api_version")
    Call<String> getHipApiVersion(@Header("Authorization") String token, @Header("X-AUTH-TOKEN") String xAuthToken, @Header("version") String version, @Body GetHipApiVersionRequest getHipApiVersionRequest);

    /**
     * The consent artefacts of one ABHA address, a page at a time.
     */
    @POST("/ndhm/consent/list")
    Call<String> getConsentList(@Header("Authorization") String token, @Header("corelationid") String corelationId, @Body ConsentListRequest consentListRequest);

    /**
     * The auto-approval policy, at the full URL the caller gives, with the consent PIN token.
     */
    @POST
    Call<String> setupAutoApprovalPolicy(@Url String url, @Header("X-AUTH-TOKEN") String pinToken, @Body SetupAutoApprovalPolicyRequest setupAutoApprovalPolicyRequest);

    /**
     * A health quiz page, at a path relative to the API host (HealthQuizQuestionActivity); the body is read as JSON.
     */
    @GET
    Call<Object> fetch(@Url String path);
}
