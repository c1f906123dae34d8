package apps.driefcase.com.model;

/**
 * One onboarding page: its title text and the drawable shown above it.
 */
public class OnBoardingItem {
    private String title;
    private int image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }
}
