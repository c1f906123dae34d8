/*
 * Request for a doctor's slot list that combines search-result objects (categories, context, item)
 * with provider, HprId, user, consultation type, and start and end dates. All strings default to
 * empty, while categories, context and item start null. Getters return the stored references, so a
 * list passed to setCategories is shared, not copied.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetDoctorSlotListRequestModel {
    @SerializedName("categories")
    @Expose
    private ArrayList<DoctorSearchResultCategoriesClass> categories = null;
    private DoctorSearchResultContextClass context;
    private String consultationType = "";
    /**
     * Both dates are plain strings; nothing checks their format or that endDate falls after
     * startDate.
     */
    private String endDate = "";
    private String HprId = "";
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

    public void setCategories(ArrayList<DoctorSearchResultCategoriesClass> categories) {
        this.categories = categories;
    }

    public void setConsultationType(String consultationType) {
        this.consultationType = consultationType;
    }

    public void setContext(DoctorSearchResultContextClass doctorSearchResultContextClass) {
        this.context = doctorSearchResultContextClass;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setHprId(String hprId) {
        this.HprId = hprId;
    }

    public void setItem(DoctorSearchResultItemClass doctorSearchResultItemClass) {
        this.item = doctorSearchResultItemClass;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
