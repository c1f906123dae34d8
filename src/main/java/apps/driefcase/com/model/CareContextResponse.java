/*
 * Wraps a single care context string, which starts empty rather than null.
 */
package apps.driefcase.com.model;

public class CareContextResponse {
    public String getCareContext() {
        return careContext;
    }

    public void setCareContext(String careContext) {
        this.careContext = careContext;
    }

    public String careContext = "";
}
