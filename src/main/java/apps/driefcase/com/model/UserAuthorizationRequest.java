package apps.driefcase.com.model;

import java.util.ArrayList;

/**
 * limit, offset and size are ints defaulting to 0; requests stays null until set, so check it
 * before iterating.
 */
public class UserAuthorizationRequest {
    public int limit;
    public int offset;
    public ArrayList<UserAuthorizationRequestModel> requests;
    public int size;

    public int getLimit() {
        return this.limit;
    }

    public int getOffset() {
        return this.offset;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public ArrayList<UserAuthorizationRequestModel> getRequests() {
        return this.requests;
    }

    public int getSize() {
        return this.size;
    }

    public void setLimit(int i) {
        this.limit = i;
    }

    public void setOffset(int i) {
        this.offset = i;
    }

    public void setRequests(ArrayList<UserAuthorizationRequestModel> arrayList) {
        this.requests = arrayList;
    }

    public void setSize(int i) {
        this.size = i;
    }
}
