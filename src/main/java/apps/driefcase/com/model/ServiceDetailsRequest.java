/*
 * Holds one ServiceID string, which is private and null until setServiceID is called.
 */
package apps.driefcase.com.model;

public class ServiceDetailsRequest {

    private String ServiceID;

    public String getServiceID() {
        return ServiceID;
    }

    public void setServiceID(String serviceID) {
        ServiceID = serviceID;
    }
}
