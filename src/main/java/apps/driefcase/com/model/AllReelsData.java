/*
 * Holds the data for one reel: its id, CTA texts, thumbnail, two video URLs, shortcode, sort
 * order, service details id, and watched, monetory, liked and like-count values, each with its own
 * accessor.
 */
package apps.driefcase.com.model;

public class AllReelsData {
    private String reels_id ;
    private  String ctatitle ;
    private  String ctasubtitle ;
    private  String ctabuttontitle ;
    private  String reelsthumbnail ;
    private  String video_url_240 ;
    private  String video_url_360 ;
    private  String shortcode ;
    /**
     * iswatched, ismonetory and isReelsLiked are ints, not booleans, and default to 0.
     */
    private int iswatched ;
    private int ismonetory ;
    private  int isReelsLiked;
    private int sort_order;
    /**
     * Starts at 0 and is only changed through setReelsLikesCount; nothing here updates it when
     * isReelsLiked changes.
     */
    private int reelsLikesCount = 0;
    private String servicedetailsid;

    public String getCtabuttontitle() {
        return ctabuttontitle;
    }

    public String getCtasubtitle() {
        return ctasubtitle;
    }

    public String getCtatitle() {
        return ctatitle;
    }

    public int getIsmonetory() {
        return ismonetory;
    }

    public int getIswatched() {
        return iswatched;
    }

    public int getReelsLikesCount() {
        return reelsLikesCount;
    }

    public String getReels_id() {
        return reels_id;
    }

    public String getReelsthumbnail() {
        return reelsthumbnail;
    }

    public String getServicedetailsid() {
        return servicedetailsid;
    }

    public String getShortcode() {
        return shortcode;
    }

    public int getSort_order() {
        return sort_order;
    }

    public String getVideo_url_240() {
        return video_url_240;
    }

    public String getVideo_url_360() {
        return video_url_360;
    }

    /**
     * Despite the "is" prefix, this returns the int field, not a boolean.
     */
    public int isReelsLiked() {
        return isReelsLiked;
    }

    public void setCtabuttontitle(String ctabuttontitle) {
        this.ctabuttontitle = ctabuttontitle;
    }

    public void setCtasubtitle(String ctasubtitle) {
        this.ctasubtitle = ctasubtitle;
    }

    public void setCtatitle(String ctatitle) {
        this.ctatitle = ctatitle;
    }

    public void setIsmonetory(int ismonetory) {
        this.ismonetory = ismonetory;
    }

    public void setIswatched(int iswatched) {
        this.iswatched = iswatched;
    }

    /**
     * The setter name drops the "is" prefix of the field it writes.
     */
    public void setReelsLiked(int reelsLiked) {
        isReelsLiked = reelsLiked;
    }

    public void setReelsLikesCount(int reelsLikesCount) {
        this.reelsLikesCount = reelsLikesCount;
    }

    public void setReels_id(String reels_id) {
        this.reels_id = reels_id;
    }

    public void setReelsthumbnail(String reelsthumbnail) {
        this.reelsthumbnail = reelsthumbnail;
    }

    public void setServicedetailsid(String servicedetailsid) {
        this.servicedetailsid = servicedetailsid;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

    public void setVideo_url_240(String video_url_240) {
        this.video_url_240 = video_url_240;
    }

    public void setVideo_url_360(String video_url_360) {
        this.video_url_360 = video_url_360;
    }
}
