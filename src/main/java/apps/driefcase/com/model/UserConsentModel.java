/*
 * One page of consent records, with limit, offset and size counters that stay 0 until set.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class UserConsentModel {
    public int limit;
    public int offset;
    public int size;
    /**
     * Starts as an empty list, so getRequests returns a non-null list until setRequests replaces
     * it, possibly with null. The field has package access, so code outside the package reaches it
     * only through the accessors.
     */
    ArrayList<UserConsentDetailModel> requests = new ArrayList<>();

    public int getLimit() {
        return this.limit;
    }

    public int getOffset() {
        return this.offset;
    }

    public ArrayList<UserConsentDetailModel> getRequests() {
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

    public void setRequests(ArrayList<UserConsentDetailModel> requests) {
        this.requests = requests;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
