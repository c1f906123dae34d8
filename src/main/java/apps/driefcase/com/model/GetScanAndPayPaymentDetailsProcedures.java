/*
 * Groups a category name with the list of selected services under it;
 * GetScanAndPayPaymentDetailsRequest holds a list of these.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class GetScanAndPayPaymentDetailsProcedures {
    private String category;

    public String getCategory() {
        return category;
    }

    public ArrayList<ScanAndPaySelectedProceduresServicesModel> getServices() {
        return services;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setServices(ArrayList<ScanAndPaySelectedProceduresServicesModel> services) {
        this.services = services;
    }

    /**
     * Null until setServices runs, which stores the caller's list reference, so later changes to
     * that list show here.
     */
    private ArrayList<ScanAndPaySelectedProceduresServicesModel> services;

}
