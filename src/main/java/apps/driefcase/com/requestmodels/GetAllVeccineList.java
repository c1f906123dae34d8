/*
 * Request for the vaccine list, carrying only an UpdatedDtm value.
 */
package apps.driefcase.com.requestmodels;

public class GetAllVeccineList extends RequestBaseModel {
    public String UpdatedDtm;
}
