/*
 * Carries one partner entry as nine values set together by the single constructor and changeable
 * afterwards through setters. There is no no-argument constructor, so an instance can only be
 * built by passing all nine values in the order the constructor lists them. No value is checked,
 * so nulls are kept as given.
 */
package apps.driefcase.com.model;

public class PartnersModel {
    private String PartnerID;
    private String PartnerTitle;
    private String PartnerLogoPath;
    private String  shortDescription;
    private String OfferDescription;
    private String AppLink;
    private String FooterData;
    /**
     * SortOrder is the only numeric field, and as a primitive int it can never be null, unlike the
     * eight String fields.
     */
    private int SortOrder;
    private String FilePath;

    /**
     * Arguments are assigned by position, and most of them are adjacent strings, so swapping two
     * string arguments still compiles and stores each value under the wrong field; for example,
     * passing offerDescription before shortDescription swaps what getShortDescription and
     * getOfferDescription return.
     */
    public PartnersModel(String partnerID, String partnerTitle, String partnerLogoPath, String shortDescription, String offerDescription, String appLink, String footerData, int sortOrder, String filePath) {
        PartnerID = partnerID;
        PartnerTitle = partnerTitle;
        PartnerLogoPath = partnerLogoPath;
        // Only shortDescription needs this. because its parameter has exactly the same name; the
        // capitalized fields differ in case from their lowercase parameters.
        this.shortDescription = shortDescription;
        OfferDescription = offerDescription;
        AppLink = appLink;
        FooterData = footerData;
        SortOrder = sortOrder;
        FilePath = filePath;
    }

    public String getAppLink() {
        return AppLink;
    }

    public String getFilePath() {
        return FilePath;
    }

    public String getFooterData() {
        return FooterData;
    }

    public String getOfferDescription() {
        return OfferDescription;
    }

    public String getPartnerID() {
        return PartnerID;
    }

    public String getPartnerLogoPath() {
        return PartnerLogoPath;
    }

    public String getPartnerTitle() {
        return PartnerTitle;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public int getSortOrder() {
        return SortOrder;
    }

    public void setAppLink(String appLink) {
        AppLink = appLink;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }

    public void setFooterData(String footerData) {
        FooterData = footerData;
    }

    public void setOfferDescription(String offerDescription) {
        OfferDescription = offerDescription;
    }

    public void setPartnerID(String partnerID) {
        PartnerID = partnerID;
    }

    public void setPartnerLogoPath(String partnerLogoPath) {
        PartnerLogoPath = partnerLogoPath;
    }

    public void setPartnerTitle(String partnerTitle) {
        PartnerTitle = partnerTitle;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setSortOrder(int sortOrder) {
        SortOrder = sortOrder;
    }
}
