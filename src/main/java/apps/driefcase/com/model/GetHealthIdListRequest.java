/*
 * Holds an id string and a private IsGetAppointmentToken flag; the flag defaults to false and has
 * only a setter, named setGetAppointmentToken.
 */
package apps.driefcase.com.model;

public class GetHealthIdListRequest {
    private boolean IsGetAppointmentToken = false;
    public String id = "";

    public String getId() {
        return this.id;
    }

    public void setGetAppointmentToken(boolean isGetAppointmentToken) {
        this.IsGetAppointmentToken = isGetAppointmentToken;
    }

    public void setId(String id) {
        this.id = id;
    }
}
