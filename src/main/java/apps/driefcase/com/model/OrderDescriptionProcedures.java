/*
 * Groups a category name with its list of OrderDescriptionProceduresServices, one level below
 * OrderDescription.
 */
package apps.driefcase.com.model;

import java.util.ArrayList;

public class OrderDescriptionProcedures
{
   private  String category;
   /**
    * The services list is stored and returned by reference and is null until set.
    */
   private ArrayList<OrderDescriptionProceduresServices> services;

    public String getCategory() {
        return category;
    }

    public ArrayList<OrderDescriptionProceduresServices> getServices() {
        return services;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setServices(ArrayList<OrderDescriptionProceduresServices> services) {
        this.services = services;
    }
}
