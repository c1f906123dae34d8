/*
 * Holds partner offers behind getters and setters. The private Result field has the static nested
 * type Result, which carries a partner list, a site URL and a user-valid flag. Each
 * PartnerListModel keeps its fields private and exposes one getter and one setter per field.
 */
package apps.driefcase.com.responsemodels;

import java.util.ArrayList;

public class OurPartnersResponse extends ResponseBaseModel
{

   /**
    * The field and the nested class share the name Result. Java tells them apart by context, so
    * Result in a type position means the class.
    */
   private Result Result;

    public Result getResult() {
        return Result;
    }

    public void setResult(Result result) {
        this.Result = result;
    }

    public static class Result {
        /**
         * Starts as an empty list, so getPartnerList returns a non-null list until setPartnerList
         * stores something else. These fields are package-private, so code in this package can
         * also reach them directly.
         */
        ArrayList<PartnerListModel> PartnerList = new ArrayList<PartnerListModel>();
        boolean IsValidUser;
        String SiteUrl;


        /**
         * Returns the stored list itself, not a copy, so changes the caller makes show up here.
         */
        public ArrayList<PartnerListModel> getPartnerList() {
            return PartnerList;
        }

        public String getSiteUrl() {
            return SiteUrl;
        }

        /**
         * Reads IsValidUser; the matching setter is named setValidUser.
         */
        public boolean isValidUser() {
            return IsValidUser;
        }

        /**
         * Replaces the list reference. Passing null makes later getPartnerList calls return null.
         */
        public void setPartnerList(ArrayList<PartnerListModel> partnerList) {
            PartnerList = partnerList;
        }

        public void setSiteUrl(String siteUrl) {
            SiteUrl = siteUrl;
        }

        public void setValidUser(boolean validUser) {
            IsValidUser = validUser;
        }
    }

    /**
     * This is a non-static inner class, so new needs an enclosing OurPartnersResponse, unlike the
     * static Result.
     */
    public class PartnerListModel {
        /**
         * An int that reads 0 when unset. Nothing here orders partners by it.
         */
        private int SortOrder;
        private String OfferDescription;
        private String FooterData;
        private String PartnerTitle;
        private String PartnerLogoPath;
        private String PartnerID;
        private String FilePath;
        /**
         * This field name starts lowercase, unlike its siblings, so anything matching by field
         * name sees shortDescription.
         */
        private String shortDescription;
        private String AppLink;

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
}
