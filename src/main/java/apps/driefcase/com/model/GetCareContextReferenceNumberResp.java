/*
 * Response holder with an errors object and a new reference number string. The number starts
 * empty, but errors starts null, so check errors for null before reading from it.
 */
package apps.driefcase.com.model;

public class GetCareContextReferenceNumberResp {
    public ErrorModel errors;
    public String newCareContextReferenceNumber = "";

    public ErrorModel getErrors() {
        return this.errors;
    }

    public String getNewCareContextReferenceNumber() {
        return this.newCareContextReferenceNumber;
    }

    public void setErrors(ErrorModel errorModel) {
        this.errors = errorModel;
    }

    public void setNewCareContextReferenceNumber(String newCareContextReferenceNumber) {
        this.newCareContextReferenceNumber = newCareContextReferenceNumber;
    }
}
