/*
 * Holds one search-result category: an id, a parent category id and a descriptor object, each
 * mapped to a JSON key through Gson annotations.
 */
package apps.driefcase.com.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DoctorSearchResultCategoriesClass {
    @SerializedName("descriptor")
    @Expose
    private DoctorSearchResultCategoryDescriptorClass descriptor;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("parent_category_id")
    @Expose
    private String parentCategoryId;

    public DoctorSearchResultCategoryDescriptorClass getDescriptor() {
        return descriptor;
    }

    public String getId() {
        return id;
    }

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public void setDescriptor(DoctorSearchResultCategoryDescriptorClass descriptor) {
        this.descriptor = descriptor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentCategoryId(String parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }
}
