/*
 * Describes a category with a code, a name, an images string and short and long description
 * strings; only code and name carry Gson annotations.
 */
package apps.driefcase.com.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DoctorSearchResultCategoryDescriptorClass {

    @SerializedName("code")
    @Expose
    private String code;
    private String images;
    private String long_desc;
    @SerializedName("name")
    @Expose
    private String name;
    private String short_desc;

    public String getCode() {
        return code;
    }

    public String getImages() {
        return images;
    }

    public String getLong_desc() {
        return long_desc;
    }

    public String getName() {
        return name;
    }

    public String getShort_desc() {
        return short_desc;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setLong_desc(String long_desc) {
        this.long_desc = long_desc;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShort_desc(String short_desc) {
        this.short_desc = short_desc;
    }
}
