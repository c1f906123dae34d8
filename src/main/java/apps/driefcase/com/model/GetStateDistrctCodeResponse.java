/*
 * Holds the result of a state and district lookup: numeric state and district codes, a city id,
 * and an error flag with a message.
 */
package apps.driefcase.com.model;

public class GetStateDistrctCodeResponse {
    /**
     * The int codes default to 0 when nothing sets them, so a 0 here cannot be told apart from a
     * code that was never filled.
     */
    public int stateCode;
    public int distrctCode;
    public String cityId;
    /**
     * The public field is also reached through isError() and setError(boolean); both paths read
     * and write the same value.
     */
    public boolean isError;
    public String errorMessage;

    public String getCityId() {
        return cityId;
    }

    public int getDistrctCode() {
        return distrctCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getStateCode() {
        return stateCode;
    }

    public boolean isError() {
        return isError;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setDistrctCode(int distrctCode) {
        this.distrctCode = distrctCode;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}
