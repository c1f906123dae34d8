/*
 * Carries one slider entry as plain getters and setters: an image URL, a link with flags for
 * opening it externally or treating it as a deep link, a title and an integer order. Nothing here
 * sorts by order or acts on the flags; the class only stores them.
 */
package apps.driefcase.com.model;

public class BannerSliderData {
    private String link;
    /**
     * Both boolean flags default to false and the order to 0 until a setter or deserializer
     * assigns them.
     */
    private boolean open_external;
    private String imgUrl;
    private int order;
    private boolean is_link_deeplink;
    private String title;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLink() {
        return link;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public boolean isIs_link_deeplink() {
        return is_link_deeplink;
    }

    public boolean isOpen_external() {
        return open_external;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIs_link_deeplink(boolean is_link_deeplink) {
        this.is_link_deeplink = is_link_deeplink;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setOpen_external(boolean open_external) {
        this.open_external = open_external;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
