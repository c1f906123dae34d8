/*
 * Holds one id string, empty by default, with only a setter.
 */
package apps.driefcase.com.model;

public class GetHipNameRequest {
    String id = "";

    public void setId(String id) {
        this.id = id;
    }
}
