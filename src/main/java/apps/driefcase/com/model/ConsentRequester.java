/*
 * Names a requester with a name, empty by default, and a RequesterIdentifier that stays null until
 * setIdentifier is called.
 */
package apps.driefcase.com.model;

public class ConsentRequester {

    public RequesterIdentifier identifier;
    public String name="";

    public RequesterIdentifier getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public void setIdentifier(RequesterIdentifier identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }
}
