/*
 * A health information user's id and name. Unlike HipId it has no allow flag, so it cannot be
 * ticked on or off.
 */
package apps.driefcase.com.model;

/**
 * A health information user: id and name.
 */
public class HiuId {

    public String id;
    public String name;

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
}
