/*
 * Holds the descriptive text of a doctor search result, with five string properties behind getter
 * and setter pairs.
 */
package apps.driefcase.com.model;

public class DoctorSearchResultDescriptorClass {

    /**
     * All five fields start as null; images is one String rather than a collection, so any list of
     * images must be packed into it by the caller.
     */
    private String code, images, long_desc, name, short_desc;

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
