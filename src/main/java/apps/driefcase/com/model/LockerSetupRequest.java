/*
 * Wraps a page of LockerSetupRequestModel entries with size, limit and offset counters that
 * default to 0.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class LockerSetupRequest {
    public int size;
    public int limit;
    public int offset;
    /**
     * Starts as an empty list rather than null, so callers can add to it right away; setRequests
     * replaces it with the caller's list, which may be null.
     */
    public ArrayList<LockerSetupRequestModel> requests =new ArrayList<LockerSetupRequestModel>();

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public ArrayList<LockerSetupRequestModel> getRequests() {
        return requests;
    }

    public int getSize() {
        return size;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRequests(ArrayList<LockerSetupRequestModel> requests) {
        this.requests = requests;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
