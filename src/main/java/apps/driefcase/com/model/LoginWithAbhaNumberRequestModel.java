/*
 * Holds an ABHANumber, set through its setter, and an AuthMode that starts as "MOBILE".
 */
package apps.driefcase.com.model;

public class LoginWithAbhaNumberRequestModel {

    String ABHANumber ="";
    String AuthMode = "MOBILE";


    public void setABHANumber(String ABHANumber) {
        this.ABHANumber = ABHANumber;
    }
}
