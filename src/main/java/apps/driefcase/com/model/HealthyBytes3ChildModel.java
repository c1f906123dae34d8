package apps.driefcase.com.model;

/**
 * One healthy bytes article: title, subtitle, featured image, link and its place in the list.
 * The texts start empty, never null.
 */
public class HealthyBytes3ChildModel {
    private String title = "";
    private String subTitle = "";
    private String imageUrl = "";
    private String linkUrl = "";
    private int sortOrder;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
