package apps.driefcase.com.model;

/**
 * One service of a paid order's procedure, as the payment history lists it.
 */
public class OrderDescriptionProceduresServices {

    private String serviceId;
    private String name;
    private String description;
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

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
