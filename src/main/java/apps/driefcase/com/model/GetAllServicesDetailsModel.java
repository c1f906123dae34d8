/*
 * Holds one service-detail entry with its own servicedetailsid plus a serviceid, the same field
 * name GetAllServicesModel uses, along with a title, two subtitles, offer text, an in-app URL, a
 * short code, three image URLs and an integer sortorder. All twelve fields are private, each
 * paired with a getter and setter that store and return the value unchanged. Strings start null
 * and sortorder starts 0, and nothing here checks that serviceid matches an existing service or
 * that sortorder values are unique.
 */
package apps.driefcase.com.model;

public class GetAllServicesDetailsModel {
    private String bigimageurl;
    /**
     * Plain string; no URL format is checked when it is set.
     */
    private String inappurl;
    private String mediumimageurl;
    private String offertext;
    private String servicedetailsid;
    private String servicedetailsubtitle1;
    private String servicedetailsubtitle2;
    private String servicedetailtitle;
    /**
     * Same name and type as GetAllServicesModel.serviceid, so a detail entry can be matched to a
     * service by string equality; nothing here enforces that match.
     */
    private String serviceid;
    private String shortcode;
    private String smallimageurl;
    /**
     * Defaults to 0 when unset, so an unset entry ties with any entry given 0; the order of tied
     * entries is left to whatever sorts them.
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

    public void setBigimageurl(String bigimageurl) {
        this.bigimageurl = bigimageurl;
    }

    public void setInappurl(String inappurl) {
        this.inappurl = inappurl;
    }

    public void setMediumimageurl(String mediumimageurl) {
        this.mediumimageurl = mediumimageurl;
    }

    public void setOffertext(String offertext) {
        this.offertext = offertext;
    }

    public void setServicedetailsid(String servicedetailsid) {
        this.servicedetailsid = servicedetailsid;
    }

    public void setServicedetailsubtitle1(String servicedetailsubtitle1) {
        this.servicedetailsubtitle1 = servicedetailsubtitle1;
    }

    public void setServicedetailsubtitle2(String servicedetailsubtitle2) {
        this.servicedetailsubtitle2 = servicedetailsubtitle2;
    }

    public void setServicedetailtitle(String servicedetailtitle) {
        this.servicedetailtitle = servicedetailtitle;
    }

    public void setServiceid(String serviceid) {
        this.serviceid = serviceid;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public void setSmallimageurl(String smallimageurl) {
        this.smallimageurl = smallimageurl;
    }

    public void setSortorder(int sortorder) {
        this.sortorder = sortorder;
    }
}
