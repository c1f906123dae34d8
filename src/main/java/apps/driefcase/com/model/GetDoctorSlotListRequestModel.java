package apps.driefcase.com.model;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * categories, context and item start as null. Every other string starts as "".
 */
public class GetDoctorSlotListRequestModel {
    /**
     * categories is the only field annotated here.
     */
    @SerializedName("categories")
    @Expose
    private ArrayList<DoctorSearchResultCategoriesClass> categories = null;
    private DoctorSearchResultContextClass context;
    private String consultationType = "";
    private String endDate = "";
    /**
     * Capitalized HprId, unlike the other camel-case fields, and its accessors follow that
     * spelling.
     */
    private String HprId = "";
    /**
     * item and context are null until set, so callers must set them or handle null.
     */
    private DoctorSearchResultItemClass item;
    private String providerId = "";
    private String startDate = "";
    private String userId = "";

    public ArrayList<DoctorSearchResultCategoriesClass> getCategories() {
        return this.categories;
    }

    public String getConsultationType() {
        return this.consultationType;
    }

    public DoctorSearchResultContextClass getContext() {
        return this.context;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public String getHprId() {
        return this.HprId;
    }

    public DoctorSearchResultItemClass getItem() {
        return this.item;
    }

    public String getProviderId() {
        return this.providerId;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setCategories(ArrayList<DoctorSearchResultCategoriesClass> arrayList) {
        this.categories = arrayList;
    }

    public void setConsultationType(String str) {
        this.consultationType = str;
    }

    public void setContext(DoctorSearchResultContextClass doctorSearchResultContextClass) {
        this.context = doctorSearchResultContextClass;
    }

    public void setEndDate(String str) {
        this.endDate = str;
    }

    public void setHprId(String str) {
        this.HprId = str;
    }

    public void setItem(DoctorSearchResultItemClass doctorSearchResultItemClass) {
        this.item = doctorSearchResultItemClass;
    }

    public void setProviderId(String str) {
        this.providerId = str;
    }

    public void setStartDate(String str) {
        this.startDate = str;
    }

    public void setUserId(String str) {
        this.userId = str;
    }
}
