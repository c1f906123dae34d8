/*
 * Describes, as a Retrofit interface, the HTTP calls a client makes for doctor search,
 * appointments, chat history, file upload and blood banks; Retrofit generates the implementation.
 * Every method returns an unexecuted Call<String>, so nothing is sent until the caller executes or
 * enqueues it. Each Call can run only once unless it is cloned. Most methods take authToken as the
 * Authorization header value. Six result and status lookups share EuaSearchResultSecondRequest as
 * their body type.
 */
package unnamed;

import apps.driefcase.com.bloodbank.SearchBloodBankRequest;
import apps.driefcase.com.model.CancelAppointmentRequest;
import apps.driefcase.com.model.ChatHistoryRequest;
import apps.driefcase.com.model.CheckVideoCallStatusRequest;
import apps.driefcase.com.model.ConfirmAppointmentRequest;
import apps.driefcase.com.model.DoctorBookSlot;
import apps.driefcase.com.model.EuaAuthLoginRequestModel;
import apps.driefcase.com.model.EuaSearchDoctorRequest;
import apps.driefcase.com.model.EuaSearchResultSecondRequest;
import apps.driefcase.com.model.FetchAppointmentListRequest;
import apps.driefcase.com.model.GetCityRequestModel;
import apps.driefcase.com.model.GetDoctorSlotListRequestModel;
import apps.driefcase.com.model.PMJAYHospitalSearchResultRequest;
import apps.driefcase.com.model.SearchPMJAYHospitalRequest;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface EuaApiService {
    /**
     * Paths start with a slash, so Retrofit resolves them from the host root of the base URL and
     * drops any path segment the base URL carries.
     */
    @POST("/eua/searchDoctor")
    Call<String> searchDoctor(@Header("Authorization") String authToken, @Body EuaSearchDoctorRequest request);

    /**
     * Sends no Authorization header, unlike most calls here.
     */
    @POST("/eua/pmjay/facility/search")
    Call<String> searchPmjayFacility(@Body SearchPMJAYHospitalRequest request);

    @POST("/eua/init/bookSlot")
    Call<String> bookSlot(@Header("Authorization") String authToken, @Body DoctorBookSlot request);

    @POST("/eua/get/result/doctorSearch")
    Call<String> searchResultDoctor(@Header("Authorization") String authToken, @Body EuaSearchResultSecondRequest request);

    /**
     * GET with only the Authorization header. Retrofit leaves the header out when authToken is
     * null.
     */
    @GET("/eua/get/blood-group")
    Call<String> fetchBloodGroups(@Header("Authorization") String authToken);

    /**
     * Sends only the login body, with no Authorization header.
     */
    @POST("/auth/login")
    Call<String> login(@Body EuaAuthLoginRequestModel request);

    @POST("/eua/get/patient/chat")
    Call<String> chatHistory(@Header("Authorization") String authToken, @Body ChatHistoryRequest request);

    @POST("/eua/get/city")
    Call<String> city(@Header("Authorization") String authToken, @Body GetCityRequestModel request);

    @POST("/eua/get/init/appointmentStatus")
    Call<String> appointmentStatus(@Header("Authorization") String authToken, @Body EuaSearchResultSecondRequest request);

    @POST("/eua/get/order/state")
    Call<String> orderState(@Header("Authorization") String authToken, @Body CheckVideoCallStatusRequest request);

    @POST("/eua/confirm/appointment")
    Call<String> confirmAppointment(@Header("Authorization") String authToken, @Body ConfirmAppointmentRequest request);

    @POST("/eua/cancel/appointment")
    Call<String> cancelAppointment(@Header("Authorization") String authToken, @Body CancelAppointmentRequest request);

    @Multipart
    @POST("/upload/file")
    Call<String> uploadFile(@Header("Authorization") String authToken, @Part("transactionId") RequestBody transactionId, @Part("contentId") RequestBody contentId, @Part("messageId") RequestBody messageId, @Part MultipartBody.Part file);

    @POST("/eua/get/cancel/appointmentStatus")
    Call<String> cancelAppointmentStatus(@Header("Authorization") String authToken, @Body EuaSearchResultSecondRequest request);

    @POST("/eua/get/doctorDetail")
    Call<String> doctorDetail(@Header("Authorization") String authToken, @Body EuaSearchResultSecondRequest request);

    @POST("/eua/detail/searchDoctor")
    Call<String> detailSearchDoctor(@Header("Authorization") String authToken, @Body GetDoctorSlotListRequestModel request);

    @POST("/eua/get/user/booked/appointmentList")
    Call<String> bookedAppointmentList(@Header("Authorization") String authToken, @Body FetchAppointmentListRequest request);

    /**
     * Uses a consultation_type header instead of Authorization. A null consultationType leaves
     * that header out, because Retrofit skips null header values.
     */
    @POST("/eua/pmjay/facility/search/result")
    Call<String> pmjayFacilitySearchResult(@Header("consultation_type") String consultationType, @Body PMJAYHospitalSearchResultRequest request);

    @POST("/eua/get/confirm/appointmentStatus")
    Call<String> confirmAppointmentStatus(@Header("Authorization") String authToken, @Body EuaSearchResultSecondRequest request);

    @GET("/eua/get/blood-type")
    Call<String> bloodTypes(@Header("Authorization") String authToken);

    /**
     * A POST with no body, unlike the two blood lookups, which are GETs.
     */
    @POST("/eua/get/medicalSpeciality")
    Call<String> medicalSpecialities(@Header("Authorization") String authToken);

    @POST("/eua/search/bloodbank")
    Call<String> searchBloodBank(@Header("Authorization") String authToken, @Body SearchBloodBankRequest request);

    @POST("/eua/get/bloodbank/search/result")
    Call<String> bloodBankSearchResult(@Header("Authorization") String authToken, @Body EuaSearchResultSecondRequest request);
}
