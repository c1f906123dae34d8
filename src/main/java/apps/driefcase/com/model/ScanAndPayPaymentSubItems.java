/*
 * One service line of an open order. It pairs the service's id, name, description, date and float
 * amount with a selected flag that the user toggles. ScanAndPaySelectedProceduresServicesModel
 * carries the same fields without that flag.
 */
package apps.driefcase.com.model;

/**
 * One service of an open order's category; selected marks it for payment.
 */
public class ScanAndPayPaymentSubItems {

    private String serviceId;
    private String name;
    private String description;
    private String date;
    /**
     * A float amount, unlike the String amount of ScanAndPayPaymentDetails.
     */
    private float amount;
    /**
     * A primitive boolean that defaults to false, so every service starts unselected until
     * setSelected(true) is called.
     */
    private boolean selected;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
