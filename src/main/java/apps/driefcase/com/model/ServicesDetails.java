/*
 * Describes one service entry as private fields with a getter and setter each; values are stored
 * as given, with no checks.
 */
package apps.driefcase.com.model;

public class ServicesDetails {

    /**
     * InAppURL, like the other strings here, has no initializer, so it is null rather than empty
     * until set.
     */
    private String InAppURL;
    /**
     * IsNew, SortOrder and TotalPartnersAvailable are ints that default to 0, so an entry whose
     * SortOrder was never set cannot be told apart from one that was set to 0.
     */
    private int IsNew;
    private String ServiceID;
    private String ServiceIcon;
    private String ServiceName;
    private String ShortCode;
    private int SortOrder;
    private String SubTitle;
    private int TotalPartnersAvailable;

    /**
     * The accessor names use camel case while the fields start with capitals, so, for example,
     * getInAppURL reads InAppURL.
     */
    public String getInAppURL() {
        return InAppURL;
    }

    public int getIsNew() {
        return IsNew;
    }

    public String getServiceID() {
        return ServiceID;
    }

    public String getServiceIcon() {
        return ServiceIcon;
    }

    public String getServiceName() {
        return ServiceName;
    }

    public String getShortCode() {
        return ShortCode;
    }

    public int getSortOrder() {
        return SortOrder;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public int getTotalPartnersAvailable() {
        return TotalPartnersAvailable;
    }

    public void setInAppURL(String inAppURL) {
        InAppURL = inAppURL;
    }

    public void setIsNew(int isNew) {
        IsNew = isNew;
    }

    public void setServiceID(String serviceID) {
        ServiceID = serviceID;
    }

    public void setServiceIcon(String serviceIcon) {
        ServiceIcon = serviceIcon;
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }

    public void setShortCode(String shortCode) {
        ShortCode = shortCode;
    }

    public void setSortOrder(int sortOrder) {
        SortOrder = sortOrder;
    }

    public void setSubTitle(String subTitle) {
        SubTitle = subTitle;
    }

    public void setTotalPartnersAvailable(int totalPartnersAvailable) {
        TotalPartnersAvailable = totalPartnersAvailable;
    }
}
