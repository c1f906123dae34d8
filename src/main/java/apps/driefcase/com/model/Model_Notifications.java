/*
 * Holds one notification's title, text, days string and bell flag; toString returns the title.
 */
package apps.driefcase.com.model;

public class Model_Notifications {

    private	String title, text, days;
    /**
     * isBellActive is false until setBellActive is called.
     */
    private boolean	isBellActive;

    public String getDays() {
        return days;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBellActive() {
        return isBellActive;
    }

    public void setBellActive(boolean isBellActive) {
        this.isBellActive = isBellActive;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    @Override
    public String toString() {
        // Returns null when no title has been set.
        return  this.title;
    }
}
