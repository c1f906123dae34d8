/*
 * Describes one entry with a title, date, reading time, two tags, a web link, an image URL, an
 * image name and a video flag. Every String starts as the empty string and the flag as false, so a
 * freshly built entry has no null fields.
 */
package apps.driefcase.com.model;

public class HealthyBytesChildModel {

    /**
     * The setters assign whatever they receive, so passing null replaces the empty default with
     * null.
     */
    private String title = "";
    private String date = "";
    // Child items
    private String readingTime = "";
    private String firstTag = "";  // sub list title
    private String secondTag = ""; // subList Name

    // Web link

    private String linkUrl = "";
    /**
     * Sits beside imageName; the two are independent fields, and neither setter changes the other.
     */
    private String imageUrl = "";
    private String imageName = ""; // string of image in drawable

    /**
     * Paired with isBlogHasVideo() and setBlogHasVideo(boolean), which read and write this field
     * directly.
     */
    private boolean isBlogHasVideo = false;

    public String getDate() {
        return date;
    }

    public String getFirstTag() {
        return firstTag;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getReadingTime() {
        return readingTime;
    }

    public String getSecondTag() {
        return secondTag;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFirstTag(String firstTag) {
        this.firstTag = firstTag;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setReadingTime(String readingTime) {
        this.readingTime = readingTime;
    }

    public void setSecondTag(String secondTag) {
        this.secondTag = secondTag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isBlogHasVideo() {
        return isBlogHasVideo;
    }

    public void setBlogHasVideo(boolean blogHasVideo) {
        isBlogHasVideo = blogHasVideo;
    }
}
