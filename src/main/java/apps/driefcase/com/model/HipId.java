package apps.driefcase.com.model;

/**
 * A health information provider: id, name and whether it is allowed (allowed until unticked).
 */
public class HipId {

    public String id;
    public String name;
    public boolean allow = true;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }
}
