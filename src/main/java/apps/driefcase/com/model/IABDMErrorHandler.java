/*
 * Defines one callback that implementers run to send the user to the login page.
 */
package apps.driefcase.com.model;

public interface IABDMErrorHandler {
    void redirectToLoginPage();
}
