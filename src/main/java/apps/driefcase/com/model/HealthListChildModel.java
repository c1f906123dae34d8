/*
 * Pairs an int image value with a name string; the int defaults to 0 and the name to null.
 */
package apps.driefcase.com.model;

public class HealthListChildModel {
    private int Image;

    public int getImage() {
        return Image;
    }

    public String getName() {
        return Name;
    }

    public void setImage(int image) {
        Image = image;
    }

    public void setName(String name) {
        Name = name;
    }

    private String Name;
}
