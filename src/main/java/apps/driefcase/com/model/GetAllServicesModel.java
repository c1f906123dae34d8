/*
 * Holds one service entry: a serviceid, a title, two subtitles, offer text, a portrait image,
 * three sized image URLs, an in-app URL, a short code, and three ints: isdefault, sortorder and
 * totalServiceDetails. All fourteen fields are private, and each has a getter and setter that
 * store and return the value unchanged; strings start null and ints start 0. Its serviceid matches
 * the field of the same name in GetAllServicesDetailsModel.
 */
package apps.driefcase.com.model;

public class GetAllServicesModel {

    private String serviceid;
    private String bigimageurl;
    /**
     * Spelled inAppURL here but inappurl in GetAllServicesDetailsModel, so the accessor names
     * differ between the two types: getInAppURL versus getInappurl.
     */
    private String inAppURL;
    /**
     * Int flag with no range check; it reads 0 when unset.
     */
    private int isdefault;
    private String mediumimageurl;
    private String serviceoffertext;
    private String serviceportraitimage;
    private String servicesubtitle1;
    private String servicesubtitle2;
    private String servicetitle;
    private String shortcode;
    private String smallimageurl;
    private int sortorder;
    /**
     * Stored exactly as given and not derived from any list in this class, so it reflects only
     * what was last set; it reads 0 when unset.
     */
    private int totalServiceDetails;

    public String getBigimageurl() {
        return this.bigimageurl;
    }

    public String getInAppURL() {
        return this.inAppURL;
    }

    public int getIsdefault() {
        return this.isdefault;
    }

    public String getMediumimageurl() {
        return this.mediumimageurl;
    }

    public String getServiceid() {
        return this.serviceid;
    }

    public String getServiceoffertext() {
        return this.serviceoffertext;
    }

    public String getServiceportraitimage() {
        return this.serviceportraitimage;
    }

    public String getServicesubtitle1() {
        return this.servicesubtitle1;
    }

    public String getServicesubtitle2() {
        return this.servicesubtitle2;
    }

    public String getServicetitle() {
        return this.servicetitle;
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

    public int getTotalServiceDetails() {
        return this.totalServiceDetails;
    }

    public void setBigimageurl(String bigimageurl) {
        this.bigimageurl = bigimageurl;
    }

    public void setInAppURL(String inAppURL) {
        this.inAppURL = inAppURL;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    public void setMediumimageurl(String mediumimageurl) {
        this.mediumimageurl = mediumimageurl;
    }

    public void setServiceid(String serviceid) {
        this.serviceid = serviceid;
    }

    public void setServiceoffertext(String serviceoffertext) {
        this.serviceoffertext = serviceoffertext;
    }

    public void setServiceportraitimage(String serviceportraitimage) {
        this.serviceportraitimage = serviceportraitimage;
    }

    public void setServicesubtitle1(String servicesubtitle1) {
        this.servicesubtitle1 = servicesubtitle1;
    }

    public void setServicesubtitle2(String servicesubtitle2) {
        this.servicesubtitle2 = servicesubtitle2;
    }

    public void setServicetitle(String servicetitle) {
        this.servicetitle = servicetitle;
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

    public void setTotalServiceDetails(int totalServiceDetails) {
        this.totalServiceDetails = totalServiceDetails;
    }
}
