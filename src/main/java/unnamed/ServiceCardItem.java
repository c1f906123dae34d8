package unnamed;

/**
 * One card of the dashboard's service carousel (BannerSliderAdapter): the service it opens, its
 * page, its title and its image.
 */
public class ServiceCardItem {

    private String serviceId;
    private String inAppUrl;
    private String title;
    private String imageUrl;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setInAppUrl(String inAppUrl) {
        this.inAppUrl = inAppUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
