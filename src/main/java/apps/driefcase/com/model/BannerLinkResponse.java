/*
 * Holds the result part of a banner-link response: a wrapper with one banner URL string, carried
 * on top of the fields that ResponseBaseModel supplies.
 */
package apps.driefcase.com.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class BannerLinkResponse extends ResponseBaseModel {
    private BannerLinkWrapper Result;

    public BannerLinkWrapper getResult() {
        return Result;
    }

    public void setResult(BannerLinkWrapper result) {
        Result = result;
    }

    /**
     * Inner non-static class, so each instance is tied to an enclosing BannerLinkResponse;
     * BannerUrl starts as "" rather than null.
     */
    public class BannerLinkWrapper{
        String BannerUrl = "";

        public String getBannerUrl() {
            return BannerUrl;
        }

        public void setBannerUrl(String bannerUrl) {
            BannerUrl = bannerUrl;
        }
    }
}
