/*
 * A service chosen for payment, with the same fields as ScanAndPayPaymentSubItems minus the
 * selected flag. It has setters only and no getters.
 */
package apps.driefcase.com.model;

/**
 * A service the user selected for payment, sent within its procedure category.
 */
public class ScanAndPaySelectedProceduresServicesModel {

    private String serviceId;
    private String name;
    private String description;
    private String date;
    /**
     * A float like the source service's amount, so a selected item's amount can be copied over
     * without conversion.
     */
    private float amount;

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
