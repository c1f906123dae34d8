/*
 * Loads a doctor's bookable slots in two phases and then opens the slot selection screen.
 * requestSlots stores the doctor and patient details, sends one search through Retrofit and keeps
 * the message and transaction ids it returns. pollRunnable then asks for results with those ids,
 * once after one second and again every four seconds while the server returns a uniqueId other
 * than "0", up to two requests after each resetCounter. Each poll response is parsed by hand from
 * JSON into DoctorSlotAllDetails entries that build up in slotDetails. openSlotSelection groups
 * the collected slots by start date and passes them, with the stored doctor fields, to
 * DoctorSlotSelectActivity, or shows a toast when none were found.
 */
package unnamed;

import com.google.gson.Gson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.DoctorSlotSelectActivity;
import apps.driefcase.com.model.DoctorSearchResultContextClass;
import apps.driefcase.com.model.DoctorSearchResultDescriptorClass;
import apps.driefcase.com.model.DoctorSlotAgentClass;
import apps.driefcase.com.model.DoctorSlotAllDetails;
import apps.driefcase.com.model.DoctorSlotEndClass;
import apps.driefcase.com.model.DoctorSlotEndTimeClass;
import apps.driefcase.com.model.DoctorSlotQuoteClass;
import apps.driefcase.com.model.DoctorSlotQuotePriceClass;
import apps.driefcase.com.model.DoctorSlotStartClass;
import apps.driefcase.com.model.DoctorSlotStartTimeClass;
import apps.driefcase.com.model.EuaSearchResponse;
import apps.driefcase.com.model.EuaSearchResultSecondRequest;
import apps.driefcase.com.model.GetDoctorSlotListRequestModel;
import apps.driefcase.com.model.PatientDetailClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All search state lives in fields shared by the two Retrofit callbacks and the posted runnable.
 * requestSlots resets the slot list and uniqueId, while counter goes back to zero only through
 * resetCounter.
 */
public class DoctorSlotLoader implements SlotLoader {
    private final Context context;
    private final ArrayList slotList;
    /**
     * Number of follow-up polls scheduled since the last resetCounter; pollRunnable sends a
     * request only while it is below 2.
     */
    private int counter = 0;
    /**
     * Raw list of DoctorSlotAllDetails gathered from every poll response of the current search;
     * requestSlots replaces it and openSlotSelection hands it to the application object.
     */
    private ArrayList slotDetails;
    /**
     * Doctor and provider details from the last requestSlots call, kept only so openSlotSelection
     * can pass them on as intent extras.
     */
    private String doctorName, hospitalName, doctorHprId, doctorExperience, doctorLanguages, doctorEducation,
            doctorFees, doctorMaxFees, doctorUpiId, doctorHprIdNumber, doctorFollowUp, doctorFirstConsultation,
            doctorGroupConsultation, doctorImage, hspaLogo, hspaName;
    /**
     * Patient from the last requestSlots call, attached to every collected slot.
     */
    private PatientDetailClass patientDetail;
    /**
     * "0" means the server reports no further results pending; any other value is sent back in the
     * next poll and keeps polling going.
     */
    private String uniqueId = "0";
    /**
     * Created lazily inside a callback; a Handler built with no arguments binds to the looper of
     * the thread that creates it, and every later poll reuses it.
     */
    private Handler pollHandler;
    /**
     * Ids from the first search response, sent with every poll; transactionId is also passed to
     * the slot screen.
     */
    private String messageId, transactionId;
    /**
     * Date parts of the search range with the time cut off; each stays null if the constructor
     * could not parse it.
     */
    private Date searchStartDate, searchEndDate;

    /**
     * Set per result entry when any fulfillment passes the slot filter; it gates the item merge
     * for the providers of that entry.
     */
    private boolean foundSlot = false;

    /**
     * Keeps only the part before "T" of each search string and parses it as yyyy-MM-dd, so a full
     * timestamp and a bare date give the same day. Any failure, including a null string, is only
     * logged; if the start parses and the end fails, only the start is set.
     */
    public DoctorSlotLoader(Context context, ArrayList slotList, String searchStartDate, String searchEndDate) {
        this.context = context;
        this.slotList = slotList;
        try {
            String[] splitStartDateResponse = searchStartDate.split("T");
            String[] splitEndDateResponse = searchEndDate.split("T");
            this.searchStartDate = DateUtils.parseDate(splitStartDateResponse[0], "yyyy-MM-dd");
            this.searchEndDate = DateUtils.parseDate(splitEndDateResponse[0], "yyyy-MM-dd");

        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Stores every doctor and patient argument for the later slot screen, then sends the first
     * search. Nothing is returned: the outcome is the slot screen, a toast, or just a dismissed
     * loader.
     */
    @Override
    public void requestSlots(GetDoctorSlotListRequestModel requestModel, String doctorHospitalName, String dname,
                             String doctorEducation, String doctorHprId, String doctorLanguages, String doctorExperience,
                             String doctorFees, String doctorMaxFees, String doctorUpi, String doctorHprIdNumber,
                             String doctorFollowUp, String doctorFirstConsultation, String doctorGroupConsultation,
                             String doctorImage, String hspaLogo, String hspaName,
                             PatientDetailClass patientDetail) {
        try {
            // The loader shown here is dismissed on each failure path and after the last poll, not
            // when the first call succeeds.
            LoaderManager.getInstance(context).show();
            // A fresh list and uniqueId "0" start this search; counter is left as is, so the
            // caller resets it through resetCounter.
            slotDetails = new ArrayList<>();
            uniqueId = "0";
            this.doctorName = dname;
            this.hospitalName = doctorHospitalName;
            this.doctorExperience = doctorExperience;
            this.doctorEducation = doctorEducation;
            this.doctorHprId = doctorHprId;
            this.doctorLanguages = doctorLanguages;
            this.doctorFees = doctorFees;
            this.doctorMaxFees = doctorMaxFees;
            this.doctorUpiId = doctorUpi;
            this.doctorHprIdNumber = doctorHprIdNumber;
            this.doctorFollowUp = doctorFollowUp;
            this.doctorFirstConsultation = doctorFirstConsultation;
            this.doctorGroupConsultation = doctorGroupConsultation;
            this.patientDetail = patientDetail;
            this.hspaLogo = hspaLogo;
            this.hspaName = hspaName;
            this.doctorImage = doctorImage;

            // Gson serializes the request only for the log line.
            Gson jsonMapper = new Gson();
            AppUtils.logMessage("GetDoctorAppointmentSlotsImpl", "getSlots Request: " + jsonMapper.toJson(requestModel));

            // The call is asynchronous: requestSlots returns at once, and the rest of the flow
            // runs in the callbacks and the posted runnable.
            RetrofitClient.getInstance("").getApiService("").detailSearchDoctor(DriefCaseApplication.getSessionId(), requestModel).
                    enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            String strDate = DateUtils.formatNow("HH:mm:ss");
                            // isSuccessful covers 2xx codes; any other status goes to the else
                            // branch, which dismisses the loader and ends the flow with no poll
                            // and no slot screen.
                            if (response.isSuccessful()) {
                                AppUtils.logMessage("GetDoctorAppointmentSlotsImpl", "getSlots Response: " + response.body());
                                if (response.body() != null) {
                                    EuaSearchResponse euaSearchResponse = new EuaSearchResponse();
                                    Gson jsonMapper = new Gson();
                                    // The body is read as raw JSON text and mapped by Gson onto
                                    // EuaSearchResponse.
                                    euaSearchResponse = jsonMapper.fromJson((String) response.body(), EuaSearchResponse.class);

                                    messageId = euaSearchResponse.getMessageId();
                                    transactionId = euaSearchResponse.getTransactionId();

                                    if (pollHandler == null) {
                                        pollHandler = new Handler();
                                    }
                                    // The first poll runs one second later on the handler's
                                    // looper.
                                    pollHandler.postDelayed(pollRunnable, 1000);
                                }
                            } else {
                                LoaderManager.getInstance(context).dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            // A transport failure only dismisses the loader; nothing is retried or
                            // shown.
                            LoaderManager.getInstance(context).dismiss();
                        }
                    });
        } catch (Exception e) {
            // Catches only failures while building and enqueuing the call; exceptions inside the
            // callbacks happen later on another call stack and are not caught here.
            LoaderManager.getInstance(context).dismiss();
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Each run sends one poll while counter is below 2, parses its results into slotDetails, then
     * either reschedules itself or opens the slot screen. Trace after resetCounter: run 1 sees 0
     * and polls, and a non-"0" uniqueId raises counter to 1 and reposts; run 2 polls, counter
     * becomes 2 and it reposts; run 3 sees 2 and goes straight to openSlotSelection. So at most
     * two polls are sent.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (counter < 2) {
                // The uniqueId from the previous response, or "0" on the first poll, is sent back
                // with the message and transaction ids of the first search.
                EuaSearchResultSecondRequest euaSearchResultSecondRequest = new EuaSearchResultSecondRequest();
                euaSearchResultSecondRequest.setUniqueId(uniqueId);
                euaSearchResultSecondRequest.setMessageId(messageId);
                euaSearchResultSecondRequest.setTransactionId(transactionId);
                RetrofitClient.getInstance("").getApiService("").doctorDetail(DriefCaseApplication.getSessionId(),
                        euaSearchResultSecondRequest).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        String strDate = DateUtils.formatNow("HH:mm:ss");
                        // A null body ends polling and opens the slot screen with whatever earlier
                        // polls collected.
                        if (response.body() != null) {
                            AppUtils.logMessage("GetDoctorAppointmentSlotsImpl", "searchDoctorGetDoctorDetailAndSlots counter: " + counter);
                            AppUtils.logMessage("GetDoctorAppointmentSlotsImpl", "searchDoctorGetDoctorDetailAndSlots response: " + response.body());
                            try {
                                // Parsed with org.json: a missing key or wrong type throws
                                // JSONException and lands in the outer catch, which logs,
                                // dismisses the loader and stops polling without opening the slot
                                // screen.
                                JSONObject jsonObject = new JSONObject((String) response.body());
                                JSONArray getDoctorResultArray = jsonObject.getJSONArray("result");
                                for (int i = 0; i < getDoctorResultArray.length(); i++) {
                                    JSONObject getDoctorSearchJsonObject = getDoctorResultArray.getJSONObject(i);
                                    // A result whose message is null is skipped. The test runs on
                                    // the serialized text and accepts both the compact and the
                                    // spaced form of "message":null.
                                    if (!getDoctorSearchJsonObject.toString().contains("\"message\":null") &&
                                            !getDoctorSearchJsonObject.toString().contains("\"message\": null")) {
                                        // Reset once per result entry, not per provider, so a slot
                                        // found for one provider also lets later providers of the
                                        // same entry run the item merge.
                                        foundSlot = false;
                                        // Every context field read below is required; getString
                                        // throws if one is absent.
                                        JSONObject getDoctorSearchContextJsonObject = getDoctorSearchJsonObject.getJSONObject("context");
                                        DoctorSearchResultContextClass doctorSearchResultContextClass = new DoctorSearchResultContextClass();
                                        doctorSearchResultContextClass.setAction(getDoctorSearchContextJsonObject.getString("action"));
                                        doctorSearchResultContextClass.setCity(getDoctorSearchContextJsonObject.getString("city"));
                                        doctorSearchResultContextClass.setConsumer_id(getDoctorSearchContextJsonObject.getString("consumer_id"));
                                        doctorSearchResultContextClass.setConsumer_uri(getDoctorSearchContextJsonObject.getString("consumer_uri"));
                                        doctorSearchResultContextClass.setCore_version(getDoctorSearchContextJsonObject.getString("core_version"));
                                        doctorSearchResultContextClass.setCountry(getDoctorSearchContextJsonObject.getString("country"));
                                        doctorSearchResultContextClass.setDomain(getDoctorSearchContextJsonObject.getString("domain"));
                                        doctorSearchResultContextClass.setTimestamp(getDoctorSearchContextJsonObject.getString("timestamp"));
                                        doctorSearchResultContextClass.setTransaction_id(getDoctorSearchContextJsonObject.getString("transaction_id"));
                                        doctorSearchResultContextClass.setMessage_id(getDoctorSearchContextJsonObject.getString("message_id"));
                                        doctorSearchResultContextClass.setProvider_id(getDoctorSearchContextJsonObject.getString("provider_id"));
                                        doctorSearchResultContextClass.setProvider_uri(getDoctorSearchContextJsonObject.getString("provider_uri"));
                                        // key and ttl are optional: an absent key throws inside
                                        // this inner try, which logs it and also skips ttl, while
                                        // parsing goes on; an empty string leaves the setter
                                        // uncalled.
                                        try {
                                            if (!getDoctorSearchContextJsonObject.getString("key").isEmpty())
                                                doctorSearchResultContextClass.setKey(getDoctorSearchContextJsonObject.getString("key"));
                                            if (!getDoctorSearchContextJsonObject.getString("ttl").isEmpty())
                                                doctorSearchResultContextClass.setTtl(getDoctorSearchContextJsonObject.getString("ttl"));
                                        } catch (Exception e) {
                                            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                        }
                                        // The path message.catalog.providers must exist, or the
                                        // whole response is dropped through the outer catch.
                                        JSONArray getDoctorSearchProviderJsonObject = getDoctorSearchJsonObject.getJSONObject("message").getJSONObject("catalog").getJSONArray("providers");
                                        for (int j = 0; j < getDoctorSearchProviderJsonObject.length(); j++) {
                                            JSONObject getDoctorSearchProviderDetailsJsonObject = getDoctorSearchProviderJsonObject.getJSONObject(j);
                                            // Providers whose items are null are skipped entirely,
                                            // so their fulfillments never become slots.
                                            if (!getDoctorSearchProviderDetailsJsonObject.toString().contains("\"items\":null") &&
                                                    !getDoctorSearchProviderDetailsJsonObject.toString().contains("\"items\": null")) {
                                                // providerId ties each slot to its provider for the
                                                // item merge below.
                                                String providerId = getDoctorSearchProviderDetailsJsonObject.getString("id");
                                                JSONArray getDoctorSearchProviderFulfillmentsJsonArray = getDoctorSearchProviderDetailsJsonObject.getJSONArray("fulfillments");
                                                for (int k = 0; k < getDoctorSearchProviderFulfillmentsJsonArray.length(); k++) {
                                                    JSONObject getDoctorSearchFulfillmentsJsonObject = getDoctorSearchProviderFulfillmentsJsonArray.getJSONObject(k);
                                                    // An agent with id, name and gender is required for
                                                    // every fulfillment.
                                                    JSONObject getDoctorSearchAgentJsonObject = getDoctorSearchFulfillmentsJsonObject.getJSONObject("agent");
                                                    DoctorSlotAgentClass doctorSlotAgentClass = new DoctorSlotAgentClass();
                                                    doctorSlotAgentClass.setId(getDoctorSearchAgentJsonObject.getString("id"));
                                                    doctorSlotAgentClass.setName(getDoctorSearchAgentJsonObject.getString("name"));
                                                    doctorSlotAgentClass.setGender(getDoctorSearchAgentJsonObject.getString("gender"));
                                                    // The quote stays without a price when the response
                                                    // has "quote":null. Only that compact spelling is
                                                    // tested, and a missing quote key throws. Slots
                                                    // without a price later get the currency INR.
                                                    DoctorSlotQuoteClass doctorSlotQuoteClass = new DoctorSlotQuoteClass();
                                                    if (!getDoctorSearchFulfillmentsJsonObject.toString().contains("\"quote\":null")) {
                                                        JSONObject getDoctorSearchQuoteJsonObject = getDoctorSearchFulfillmentsJsonObject.getJSONObject("quote");
                                                        JSONObject getDoctorSearchQuotePriceJsonObject = getDoctorSearchQuoteJsonObject.getJSONObject("price");
                                                        DoctorSlotQuotePriceClass doctorSlotQuotePriceClass = new DoctorSlotQuotePriceClass();
                                                        doctorSlotQuotePriceClass.setValue(getDoctorSearchQuotePriceJsonObject.getString("value"));
                                                        doctorSlotQuotePriceClass.setCurrency(getDoctorSearchQuotePriceJsonObject.getString("currency"));
                                                        doctorSlotQuoteClass.setPrice(doctorSlotQuotePriceClass);
                                                    }
                                                    // Four holder objects are created for every
                                                    // fulfillment, but they are filled and used only
                                                    // when the slot passes the filter.
                                                    DoctorSlotStartClass doctorSlotStartClass = new DoctorSlotStartClass();
                                                    DoctorSlotStartTimeClass doctorSlotStartTimeClass = new DoctorSlotStartTimeClass();
                                                    DoctorSlotEndClass doctorSlotEndClass = new DoctorSlotEndClass();
                                                    DoctorSlotEndTimeClass doctorSlotEndTimeClass = new DoctorSlotEndTimeClass();

                                                    // end is read without its own null test, so a
                                                    // fulfillment with a start but a null or missing end
                                                    // throws.
                                                    if (!getDoctorSearchFulfillmentsJsonObject.toString().contains("\"start\":null")) {
                                                        String startDateString = getDoctorSearchFulfillmentsJsonObject.getJSONObject("start").getJSONObject("time").getString("timestamp");
                                                        // Timestamps are split at "T": index 0 is the date
                                                        // and index 1 everything after it, kept verbatim as
                                                        // the start or end time. A timestamp without "T" has
                                                        // no index 1 and throws
                                                        // ArrayIndexOutOfBoundsException, which ends the
                                                        // parsing of the whole response.
                                                        String[] splitStartDateResponse = startDateString.split("T");
                                                        Date requestedDate = DateUtils.parseDate(splitStartDateResponse[0], "yyyy-MM-dd");
                                                        String requestedTime = splitStartDateResponse[1];
                                                        String endDateString = getDoctorSearchFulfillmentsJsonObject.getJSONObject("end").getJSONObject("time").getString("timestamp");
                                                        String[] splitEndDateResponse = endDateString.split("T");
                                                        Date requestedEndDate = DateUtils.parseDate(splitEndDateResponse[0], "yyyy-MM-dd");
                                                        String requestedEndTime = splitEndDateResponse[1];
                                                        // Formatting now and parsing it back with the same
                                                        // pattern drops milliseconds, so both sides of the
                                                        // comparison below have second precision.
                                                        Date currentDateTime =  DateUtils.parseDate(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"),
                                                                "yyyy-MM-dd HH:mm:ss");
                                                        // Date and time are rejoined with a space to fit the
                                                        // same yyyy-MM-dd HH:mm:ss pattern used for the
                                                        // current time.
                                                        Date requestedDateTime =  DateUtils.parseDate(splitStartDateResponse[0] + " " + splitStartDateResponse[1],
                                                                "yyyy-MM-dd HH:mm:ss");
                                                        // A slot is kept only when three things hold. Its
                                                        // start date is not after searchEndDate, so the last
                                                        // searched day is kept too. It starts and ends on the
                                                        // same day. Its start lies after the current time.
                                                        // searchStartDate is not checked here.
                                                        if (!requestedDate.after(searchEndDate) && (requestedDate.equals(requestedEndDate)) &&
                                                                (requestedDateTime.after(currentDateTime))) {
                                                            // Marks that this result entry has at least one
                                                            // slot, which enables the item merge for its
                                                            // providers.
                                                            foundSlot = true;
                                                            doctorSlotStartTimeClass.setTimestamp(startDateString);
                                                            doctorSlotEndTimeClass.setTimestamp(endDateString);
                                                            doctorSlotStartClass.setTime(doctorSlotStartTimeClass);
                                                            doctorSlotEndClass.setTime(doctorSlotEndTimeClass);
                                                            DoctorSlotAllDetails doctorSlotAllDetails = new DoctorSlotAllDetails();
                                                            doctorSlotAllDetails.setContext(doctorSearchResultContextClass);
                                                            doctorSlotAllDetails.setProviderId(providerId);
                                                            // The fulfillment id becomes the slot id; the item
                                                            // merge compares it with each item's fulfillment_id.
                                                            doctorSlotAllDetails.setId(getDoctorSearchFulfillmentsJsonObject.getString("id"));
                                                            doctorSlotAllDetails.setType(getDoctorSearchFulfillmentsJsonObject.getString("type"));
                                                            doctorSlotAllDetails.setAgent(doctorSlotAgentClass);
                                                            doctorSlotAllDetails.setQuote(doctorSlotQuoteClass);
                                                            doctorSlotAllDetails.setStart(doctorSlotStartClass);
                                                            doctorSlotAllDetails.setEnd(doctorSlotEndClass);
                                                            // Dates are reformatted from the parsed values, so
                                                            // they always read yyyy-MM-dd; openSlotSelection
                                                            // groups by this start date string.
                                                            doctorSlotAllDetails.setStartDate(DateUtils.formatDate(requestedDate, "yyyy-MM-dd"));
                                                            doctorSlotAllDetails.setEndDate(DateUtils.formatDate(requestedEndDate, "yyyy-MM-dd"));
                                                            doctorSlotAllDetails.setStartTime(requestedTime);
                                                            doctorSlotAllDetails.setEndTime(requestedEndTime);
                                                            doctorSlotAllDetails.setPatientDetailClass(patientDetail);
                                                            // Slots from every poll and result entry build up in
                                                            // the same list until openSlotSelection reads it.
                                                            slotDetails.add(doctorSlotAllDetails);
                                                        }
                                                    }
                                                }
                                                // Fill the item details into the collected slots of this provider
                                                if (foundSlot && !(getDoctorSearchProviderDetailsJsonObject.toString().contains("\"items\":null") ||
                                                        getDoctorSearchProviderDetailsJsonObject.toString().contains("\"items\": null"))) {
                                                    // For every item, each collected slot of this
                                                    // provider is replaced by a copy that carries the
                                                    // item's ids and descriptor, until the slot holds the
                                                    // item whose fulfillment_id is the slot's own id. For
                                                    // example, with item A for slot 1, item B for slot 2
                                                    // and a third slot no item names, slot 1 keeps A,
                                                    // slot 2 gets B and the third slot ends with B.
                                                    JSONArray getDoctorSearchItemsJsonArray = getDoctorSearchProviderDetailsJsonObject.getJSONArray("items");
                                                    for (int l = 0; l < getDoctorSearchItemsJsonArray.length(); l++) {
                                                        JSONObject getDoctorSearchItemJsonObject = getDoctorSearchItemsJsonArray.getJSONObject(l);
                                                        for (int m = 0; m < slotDetails.size(); m++) {
                                                            // A new object is built on every pass but stored
                                                            // only when the slot matches; the existing entry is
                                                            // never changed in place.
                                                            DoctorSlotAllDetails updatedSlotDetails = new DoctorSlotAllDetails();
                                                            DoctorSlotAllDetails existingSlotDetails = (DoctorSlotAllDetails) slotDetails.get(m);
                                                            // Matched by provider id. Slots collected earlier in
                                                            // this same response under the same id are updated
                                                            // too, unless they already hold their own item.
                                                            if (existingSlotDetails.getProviderId().equals(providerId)
                                                                    && !existingSlotDetails.getId().equals(existingSlotDetails.getFulfillmentId())) {
                                                                updatedSlotDetails.setContext(existingSlotDetails.getContext());
                                                                updatedSlotDetails.setProviderId(existingSlotDetails.getProviderId());
                                                                updatedSlotDetails.setId(existingSlotDetails.getId());
                                                                updatedSlotDetails.setType(existingSlotDetails.getType());
                                                                updatedSlotDetails.setAgent(existingSlotDetails.getAgent());
                                                                updatedSlotDetails.setQuote(existingSlotDetails.getQuote());
                                                                updatedSlotDetails.setStart(existingSlotDetails.getStart());
                                                                updatedSlotDetails.setEnd(existingSlotDetails.getEnd());
                                                                updatedSlotDetails.setStartDate(existingSlotDetails.getStartDate());
                                                                updatedSlotDetails.setEndDate(existingSlotDetails.getEndDate());
                                                                updatedSlotDetails.setStartTime(existingSlotDetails.getStartTime());
                                                                updatedSlotDetails.setEndTime(existingSlotDetails.getEndTime());
                                                                // patientDetail is taken from the field, not copied
                                                                // from the existing slot.
                                                                updatedSlotDetails.setPatientDetailClass(patientDetail);
                                                                updatedSlotDetails.setItemId(getDoctorSearchItemJsonObject.getString("id"));
                                                                updatedSlotDetails.setCategoryId(getDoctorSearchItemJsonObject.getString("category_id"));
                                                                updatedSlotDetails.setFulfillmentId(getDoctorSearchItemJsonObject.getString("fulfillment_id"));
                                                                DoctorSearchResultDescriptorClass doctorSearchResultDescriptorClass = new DoctorSearchResultDescriptorClass();
                                                                // The descriptor and all five of its fields are
                                                                // required for each item.
                                                                doctorSearchResultDescriptorClass.setName(getDoctorSearchItemJsonObject.getJSONObject("descriptor").getString("name"));
                                                                doctorSearchResultDescriptorClass.setShort_desc(getDoctorSearchItemJsonObject.getJSONObject("descriptor").getString("short_desc"));
                                                                doctorSearchResultDescriptorClass.setCode(getDoctorSearchItemJsonObject.getJSONObject("descriptor").getString("code"));
                                                                doctorSearchResultDescriptorClass.setImages(getDoctorSearchItemJsonObject.getJSONObject("descriptor").getString("images"));
                                                                doctorSearchResultDescriptorClass.setLong_desc(getDoctorSearchItemJsonObject.getJSONObject("descriptor").getString("long_desc"));
                                                                updatedSlotDetails.setDescriptor(doctorSearchResultDescriptorClass);
                                                                // Currency comes from the slot's quote price when
                                                                // the quote had one; otherwise INR is used.
                                                                if (existingSlotDetails.getQuote().getPrice() != null) {
                                                                    updatedSlotDetails.setCurrency(existingSlotDetails.getQuote().getPrice().getCurrency());
                                                                } else {
                                                                    updatedSlotDetails.setCurrency("INR");
                                                                }
                                                                // Replacing by index keeps the list order, so slots
                                                                // stay in the order they were parsed.
                                                                slotDetails.set(m, updatedSlotDetails);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // uniqueId keeps its previous value when the response has no
                                // uniqueId key.
                                try {
                                    if (jsonObject.has("uniqueId")) {
                                        uniqueId = jsonObject.getString("uniqueId");
                                    }
                                    // Any value other than "0" means more results are pending:
                                    // counter rises and the next poll is posted after four
                                    // seconds.
                                    if (!uniqueId.equals("0")) {
                                        counter++;
                                        if (pollHandler == null) {
                                            pollHandler = new Handler();
                                        }
                                        pollHandler.postDelayed(pollRunnable, 4000);
                                    } else {
                                        // A "0" uniqueId ends polling: the loader is dismissed and
                                        // the collected slots are shown.
                                        LoaderManager.getInstance(context).dismiss();
                                        openSlotSelection();
                                    }
                                } catch (Exception e) {
                                    AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                    LoaderManager.getInstance(context).dismiss();
                                }
                            } catch (Exception e) {
                                AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
                                LoaderManager.getInstance(context).dismiss();
                            }
                        } else {
                            LoaderManager.getInstance(context).dismiss();
                            openSlotSelection();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // A transport failure on a poll stops polling without opening the slot
                        // screen, even if slots were already collected.
                        LoaderManager.getInstance(context).dismiss();
                    }
                });
            } else {
                // Reached once counter is 2: polling stops and the slots gathered so far are
                // shown.
                LoaderManager.getInstance(context).dismiss();
                openSlotSelection();
            }
        }
    };

    /**
     * Opens DoctorSlotSelectActivity with the collected slots, or shows a toast naming the doctor
     * when slotDetails is empty.
     */
    private void openSlotSelection() {
        try {
            if (slotDetails.size() > 0) {
                // Grouping into a TreeMap sorts by the start date key, and yyyy-MM-dd strings sort
                // in calendar order. So slotDateList holds each distinct date once, earliest
                // first: slots on days D3, D1 and D3 give [D1, D3].
                Map<String, List<DoctorSlotAllDetails>> result = (Map<String, List<DoctorSlotAllDetails>>) slotDetails.stream()
                        .collect(Collectors.groupingBy(DoctorSlotAllDetails::getStartDate, TreeMap::new, Collectors.toList()));
                ArrayList<String> slotDateList = new ArrayList<>();
                for (Map.Entry<String, List<DoctorSlotAllDetails>> entry : result.entrySet()) {
                    slotDateList.add(entry.getKey().toString());
                }
                // The full slot list is handed over through the application object; only the date
                // list and the doctor fields travel as intent extras.
                DriefCaseApplication.setPendingSyncList(slotDetails);
                Intent mIntent = new Intent(context, DoctorSlotSelectActivity.class);
                // Formatting sits in its own try, so a failure drops only these two extras and the
                // screen still opens.
                try {
                    mIntent.putExtra("searchedStartDate", DateUtils.formatDate(this.searchStartDate, "yyyy-MM-dd"));
                    mIntent.putExtra("searchedEndDate", DateUtils.formatDate(this.searchEndDate, "yyyy-MM-dd"));
                } catch (Exception exception) {
                    AppUtils.logMessage("Exception", "Exception: " + exception.getMessage());
                }
                mIntent.putStringArrayListExtra("slotDateList", slotDateList);
                mIntent.putExtra("selectedDoctorHospitalName", hospitalName);
                mIntent.putExtra("selectedDoctorName", doctorName);
                mIntent.putExtra("selectedDoctorEducation", doctorEducation);
                mIntent.putExtra("selectedDoctorExperience", doctorExperience);
                mIntent.putExtra("selectedDoctorHprId", doctorHprId);
                mIntent.putExtra("selectedDoctorLanguages", doctorLanguages);
                mIntent.putExtra("selectedDoctorFees", doctorFees);
                mIntent.putExtra("selectedDoctorMaxFees", doctorMaxFees);
                mIntent.putExtra("selectedDoctorUpiId", doctorUpiId);
                mIntent.putExtra("selectedDoctorHprIdNumber", doctorHprIdNumber);
                mIntent.putExtra("selectedDoctorFollowUp", doctorFollowUp);
                mIntent.putExtra("selectedDoctorFirstConsultation", doctorFirstConsultation);
                mIntent.putExtra("selectedDoctorGroupConsultation", doctorGroupConsultation);
                mIntent.putExtra("selectedDoctorImage", this.doctorImage);
                mIntent.putExtra("selectedHspaLogo", this.hspaLogo);
                mIntent.putExtra("selectedHspaName", this.hspaName);
                // transactionId is the one returned by the first search response.
                mIntent.putExtra("transactionId", this.transactionId);
                context.startActivity(mIntent);
            } else {
                // The message names the doctor from the last requestSlots call.
                String message = context.getString(R.string.cannot_find_any_slots_for_booking_apt_from) + " " + doctorName;
                // context must be an Activity here; any other Context makes the cast throw, and
                // the catch below only logs it.
                ToastHelper.getInstance().showMessage((Activity) context, message);
            }
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Exception: " + e.getMessage());
        }
    }

    /**
     * Sets the poll count back to zero. It is needed before each new search: requestSlots leaves
     * counter alone, and a count of 2 would skip polling and go straight to the empty-slot toast.
     */
    @Override
    public void resetCounter() {
        counter = 0;
    }
}
