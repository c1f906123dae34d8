/*
 * Holds a display rank, an enabled flag and a shortcode, stored as given.
 */
package apps.driefcase.com.model;

public class ReturningUserDetails {
    private int displayRank;
    private boolean isEnabled;
    private String shortcode;

    public int getDisplayRank() {
        return displayRank;
    }

    public String getShortcode() {
        return shortcode;
    }

    /**
     * The boolean accessors follow the bean pattern isEnabled/setEnabled, so the property name is
     * enabled while the field is named isEnabled.
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    public void setDisplayRank(int displayRank) {
        this.displayRank = displayRank;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }
}
