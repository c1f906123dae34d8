package apps.driefcase.com.model;

/**
 * Reply of the care-context auto-link setting (ndhm/careContext/AutoLink): an error flag and its
 * message.
 */
public class AutoLinkCareContextResponse {
    private boolean isError;
    private String errorMessage;

    public boolean isError() {
        return isError;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
