/*
 * Holds one private id, null until set, with only a setter.
 */
package apps.driefcase.com.model;

public class GetLinkHeartRateAbhaSettingRequest {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
