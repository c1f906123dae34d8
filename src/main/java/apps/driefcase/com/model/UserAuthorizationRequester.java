/*
 * Holds the id, name and type of the party that raised a request as plain strings, with matching
 * getters and setters and no checks.
 */
package apps.driefcase.com.model;

/**
 * Who raised an authorization or locker request.
 */
public class UserAuthorizationRequester {

    public String id;
    public String name;
    public String type;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
