package apps.driefcase.com.model;

/**
 * Every field is private. isdefault is an int and reads 0 when it was never set.
 */
public class GetAllNonMonetoryServicesModel {

    /**
     * The id is a String, so ids are compared as text and not as numbers.
     */
    private String nonmonetory_id;
    private String big_image_url;
    /**
     * An int rather than a boolean, so any value, not just 0 or 1, can be stored.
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

    public void setBig_image_url(String str) {
        this.big_image_url = str;
    }

    public void setIsdefault(int i) {
        this.isdefault = i;
    }

    public void setMedium_image_url(String str) {
        this.medium_image_url = str;
    }

    public void setNonmonetory_id(String str) {
        this.nonmonetory_id = str;
    }

    public void setNonmonetory_name(String str) {
        this.nonmonetory_name = str;
    }

    public void setShort_code(String str) {
        this.short_code = str;
    }

    public void setSmall_image_url(String str) {
        this.small_image_url = str;
    }

    public void setSubtitle1(String str) {
        this.subtitle1 = str;
    }

    public void setSubtitle2(String str) {
        this.subtitle2 = str;
    }
}
