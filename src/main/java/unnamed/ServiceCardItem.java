package unnamed;

/**
 * One banner of BannerSliderAdapter: the service it opens, its title and its image.
 */
public class ServiceCardItem {

    private final String serviceId;
    private final String title;
    private final String imageUrl;

    public ServiceCardItem(String serviceId, String title, String imageUrl) {
        this.serviceId = serviceId;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
