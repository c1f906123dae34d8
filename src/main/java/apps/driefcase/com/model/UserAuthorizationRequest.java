/*
 * One page of authorization requests: limit, offset and size counters, each 0 until set, accompany
 * a list of UserAuthorizationRequestModel entries.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class UserAuthorizationRequest {
    public int limit;
    public int offset;
    /**
     * The list has no initializer, so getRequests returns null until setRequests or a deserializer
     * fills it. UserConsentModel's list, by contrast, starts empty.
     */
    public ArrayList<UserAuthorizationRequestModel> requests;
    public int size;

    public int getLimit() {
        return this.limit;
    }

    public int getOffset() {
        return this.offset;
    }

    public ArrayList<UserAuthorizationRequestModel> getRequests() {
        return this.requests;
    }

    public int getSize() {
        return this.size;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRequests(ArrayList<UserAuthorizationRequestModel> requests) {
        this.requests = requests;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
