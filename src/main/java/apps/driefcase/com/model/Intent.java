/*
 * Carries a single type string, empty until a caller assigns it.
 */
package apps.driefcase.com.model;

public class Intent {
    public String type = "";
}
