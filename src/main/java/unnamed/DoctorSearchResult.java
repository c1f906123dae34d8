/*
 * Holds one doctor from the teleconsultation search as plain fields with getters and setters;
 * nothing here checks or converts a value, and each field stays null until its setter runs.
 * DoctorSearchResultAdapter reads these values to draw a result row. It copies the search context,
 * categories, item, doctor id and HPR id into the slot request, and it passes most of the other
 * fields as separate arguments to the slot loader.
 */
package unnamed;

import apps.driefcase.com.model.DoctorSearchResultCategoriesClass;
import apps.driefcase.com.model.DoctorSearchResultContextClass;
import apps.driefcase.com.model.DoctorSearchResultItemClass;
import apps.driefcase.com.model.PatientDetailClass;

import java.util.ArrayList;

/**
 * One doctor (one fulfillment of a provider) found by the teleconsultation search.
 */
public class DoctorSearchResult {

    private String fulfillmentId;
    /**
     * The adapter shows this on the name line of a result row.
     */
    private String agentName;
    private String agentId;
    private String agentImage;
    private String education;
    private String upiId;
    /**
     * Goes out twice with a slot request: as the request's HPR id and again as its own argument to
     * the slot loader.
     */
    private String hprId;
    private String followUp;
    private String firstConsultation;
    private String groupConsultation;
    private String type;
    /**
     * Passed unchanged as the last argument of the slot loader's request.
     */
    private PatientDetailClass patientDetail;
    private String providerName;
    private String providerImages;
    /**
     * Shown followed by a space and the years-of-experience text; for example, "5" is shown as "5
     * " plus that text. Because the value is a String, any text is shown as it is.
     */
    private String experience;
    private String languages;
    /**
     * Becomes the context of the slot request.
     */
    private DoctorSearchResultContextClass searchContext;
    /**
     * The adapter builds its slot request from the dates it was constructed with, not from these
     * two fields.
     */
    private String searchStartDate;
    private String searchEndDate;
    /**
     * Becomes the provider id of the slot request.
     */
    private String doctorId;
    /**
     * Shown on the row's hospital-name line, and passed as the first detail argument to the slot
     * loader.
     */
    private String doctorName;
    /**
     * Copied into the slot request as is.
     */
    private ArrayList<DoctorSearchResultCategoriesClass> categories;
    /**
     * Shown unchanged as the fee text; it goes to the slot loader together with priceMaximum.
     */
    private String priceValue;
    private String priceMaximum;
    /**
     * Copied into the slot request as its item.
     */
    private DoctorSearchResultItemClass item;

    public String getFulfillmentId() {
        return fulfillmentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getAgentImage() {
        return agentImage;
    }

    public String getEducation() {
        return education;
    }

    public String getUpiId() {
        return upiId;
    }

    public String getHprId() {
        return hprId;
    }

    public String getFollowUp() {
        return followUp;
    }

    public String getFirstConsultation() {
        return firstConsultation;
    }

    public String getGroupConsultation() {
        return groupConsultation;
    }

    public String getType() {
        return type;
    }

    public PatientDetailClass getPatientDetail() {
        return patientDetail;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProviderImages() {
        return providerImages;
    }

    public String getExperience() {
        return experience;
    }

    public String getLanguages() {
        return languages;
    }

    public DoctorSearchResultContextClass getSearchContext() {
        return searchContext;
    }

    public String getSearchStartDate() {
        return searchStartDate;
    }

    public String getSearchEndDate() {
        return searchEndDate;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it also show in this result and in
     * any request that holds it.
     */
    public ArrayList<DoctorSearchResultCategoriesClass> getCategories() {
        return categories;
    }

    public String getPriceValue() {
        return priceValue;
    }

    public String getPriceMaximum() {
        return priceMaximum;
    }

    public DoctorSearchResultItemClass getItem() {
        return item;
    }

    public void setFulfillmentId(String fulfillmentId) {
        this.fulfillmentId = fulfillmentId;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setAgentImage(String agentImage) {
        this.agentImage = agentImage;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setUpiId(String upiId) {
        this.upiId = upiId;
    }

    public void setHprId(String hprId) {
        this.hprId = hprId;
    }

    public void setFollowUp(String followUp) {
        this.followUp = followUp;
    }

    public void setFirstConsultation(String firstConsultation) {
        this.firstConsultation = firstConsultation;
    }

    public void setGroupConsultation(String groupConsultation) {
        this.groupConsultation = groupConsultation;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPatientDetail(PatientDetailClass patientDetail) {
        this.patientDetail = patientDetail;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setProviderImages(String providerImages) {
        this.providerImages = providerImages;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public void setSearchContext(DoctorSearchResultContextClass searchContext) {
        this.searchContext = searchContext;
    }

    public void setSearchStartDate(String searchStartDate) {
        this.searchStartDate = searchStartDate;
    }

    public void setSearchEndDate(String searchEndDate) {
        this.searchEndDate = searchEndDate;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    /**
     * Stores the caller's list reference; no copy is made.
     */
    public void setCategories(ArrayList<DoctorSearchResultCategoriesClass> categories) {
        this.categories = categories;
    }

    public void setPriceValue(String priceValue) {
        this.priceValue = priceValue;
    }

    public void setPriceMaximum(String priceMaximum) {
        this.priceMaximum = priceMaximum;
    }

    public void setItem(DoctorSearchResultItemClass item) {
        this.item = item;
    }
}
