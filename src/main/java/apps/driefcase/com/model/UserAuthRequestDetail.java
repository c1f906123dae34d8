/*
 * Callback interface with one method, sendResponse, which takes no arguments and returns nothing.
 */
package apps.driefcase.com.model;

public interface UserAuthRequestDetail {
    void sendResponse();
}
