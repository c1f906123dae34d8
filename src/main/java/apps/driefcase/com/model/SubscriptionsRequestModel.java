/*
 * Holds a list of SubscriptionsRequest objects together with limit, offset and size ints.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class SubscriptionsRequestModel {

    /**
     * requests starts as an empty list rather than null, but setRequests(null) replaces it with
     * null.
     */
    public ArrayList<SubscriptionsRequest> requests = new ArrayList<>();
    public int limit;
    public int offset;
    /**
     * size is stored as given and is not derived from requests, so it can differ from
     * requests.size().
     */
    public int size;

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public ArrayList<SubscriptionsRequest> getRequests() {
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

    public void setRequests(ArrayList<SubscriptionsRequest> requests) {
        this.requests = requests;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
