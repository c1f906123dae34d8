/*
 * Wraps the list of OrderDescriptionProcedures that forms an order description; the list is null
 * until set and is shared by reference.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class OrderDescription
{
    ArrayList<OrderDescriptionProcedures> procedures;

    public ArrayList<OrderDescriptionProcedures> getProcedures() {
        return procedures;
    }

    public void setProcedures(ArrayList<OrderDescriptionProcedures> procedures) {
        this.procedures = procedures;
    }
}
