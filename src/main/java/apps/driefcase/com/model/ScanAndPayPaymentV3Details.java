/*
 * Groups the services of one category of an open order under its requestId and category name.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

/**
 * One category of an open order with its services.
 */
public class ScanAndPayPaymentV3Details {

    private String requestId;
    private String category;
    /**
     * Starts as an empty list, so getServices is not null unless setServices(null) is called.
     */
    private ArrayList<ScanAndPayPaymentSubItems> services = new ArrayList<>();

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returns the live list, so adding to or removing from it changes this object directly.
     */
    public ArrayList<ScanAndPayPaymentSubItems> getServices() {
        return services;
    }

    /**
     * Stores the list reference passed in without copying it, so later changes by the caller show
     * up here.
     */
    public void setServices(ArrayList<ScanAndPayPaymentSubItems> services) {
        this.services = services;
    }
}
