/*
 * Holds one non-monetory service entry: an id, a name, a short code, two subtitles, three image
 * URLs of different sizes and an integer isdefault flag. Every field is private with a matching
 * getter and setter, and none has a default, so strings read null and isdefault reads 0 until set.
 * No method validates or derives anything, and values pass through unchanged.
 */
package apps.driefcase.com.model;

public class GetAllNonMonetoryServicesModel {

    private String nonmonetory_id;
    /**
     * The three image fields are independent; setting one size does not fill the others.
     */
    private String big_image_url;
    /**
     * Kept as an int rather than a boolean; 0 is the value before any setter runs, and no range is
     * enforced.
     */
    private int isdefault;
    private String medium_image_url;
    private String nonmonetory_name;
    private String short_code;
    private String small_image_url;
    private String subtitle1;
    private String subtitle2;

    public String getBig_image_url() {
        return this.big_image_url;
    }

    public int getIsdefault() {
        return this.isdefault;
    }

    public String getMedium_image_url() {
        return this.medium_image_url;
    }

    public String getNonmonetory_id() {
        return this.nonmonetory_id;
    }

    public String getNonmonetory_name() {
        return this.nonmonetory_name;
    }

    public String getShort_code() {
        return this.short_code;
    }

    public String getSmall_image_url() {
        return this.small_image_url;
    }

    public String getSubtitle1() {
        return this.subtitle1;
    }

    public String getSubtitle2() {
        return this.subtitle2;
    }

    public void setBig_image_url(String big_image_url) {
        this.big_image_url = big_image_url;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    public void setMedium_image_url(String medium_image_url) {
        this.medium_image_url = medium_image_url;
    }

    public void setNonmonetory_id(String nonmonetory_id) {
        this.nonmonetory_id = nonmonetory_id;
    }

    public void setNonmonetory_name(String nonmonetory_name) {
        this.nonmonetory_name = nonmonetory_name;
    }

    public void setShort_code(String short_code) {
        this.short_code = short_code;
    }

    public void setSmall_image_url(String small_image_url) {
        this.small_image_url = small_image_url;
    }

    public void setSubtitle1(String subtitle1) {
        this.subtitle1 = subtitle1;
    }

    public void setSubtitle2(String subtitle2) {
        this.subtitle2 = subtitle2;
    }
}
