package apps.driefcase.com.model;

/**
 * Describes one service-detail entry. All strings are null until set, and sortorder is 0 until
 * set.
 */
public class GetAllServicesDetailsModel {
    private String bigimageurl;
    /**
     * Spelled inappurl here but inAppURL in GetAllServicesModel, so the two fields do not share a
     * name.
     */
    private String inappurl;
    private String mediumimageurl;
    private String offertext;
    /**
     * Both ids are Strings. serviceid relates an entry to a service only by matching text.
     */
    private String servicedetailsid;
    private String servicedetailsubtitle1;
    private String servicedetailsubtitle2;
    private String servicedetailtitle;
    private String serviceid;
    private String shortcode;
    private String smallimageurl;
    /**
     * Defaults to 0, so entries whose sort order was never set share the same value.
     */
    private int sortorder;

    public String getBigimageurl() {
        return this.bigimageurl;
    }

    public String getInappurl() {
        return this.inappurl;
    }

    public String getMediumimageurl() {
        return this.mediumimageurl;
    }

    public String getOffertext() {
        return this.offertext;
    }

    public String getServicedetailsid() {
        return this.servicedetailsid;
    }

    public String getServicedetailsubtitle1() {
        return this.servicedetailsubtitle1;
    }

    public String getServicedetailsubtitle2() {
        return this.servicedetailsubtitle2;
    }

    public String getServicedetailtitle() {
        return this.servicedetailtitle;
    }

    public String getServiceid() {
        return this.serviceid;
    }

    public String getShortcode() {
        return this.shortcode;
    }

    public String getSmallimageurl() {
        return this.smallimageurl;
    }

    public int getSortorder() {
        return this.sortorder;
    }

    public void setBigimageurl(String str) {
        this.bigimageurl = str;
    }

    public void setInappurl(String str) {
        this.inappurl = str;
    }

    public void setMediumimageurl(String str) {
        this.mediumimageurl = str;
    }

    public void setOffertext(String str) {
        this.offertext = str;
    }

    public void setServicedetailsid(String str) {
        this.servicedetailsid = str;
    }

    public void setServicedetailsubtitle1(String str) {
        this.servicedetailsubtitle1 = str;
    }

    public void setServicedetailsubtitle2(String str) {
        this.servicedetailsubtitle2 = str;
    }

    public void setServicedetailtitle(String str) {
        this.servicedetailtitle = str;
    }

    public void setServiceid(String str) {
        this.serviceid = str;
    }

    public void setShortcode(String str) {
        this.shortcode = str;
    }

    public void setSmallimageurl(String str) {
        this.smallimageurl = str;
    }

    public void setSortorder(int i) {
        this.sortorder = i;
    }
}
