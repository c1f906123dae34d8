/*
 * Carries an address string and a page number, also a string, that are filled through setters and
 * have no getters.
 */
package apps.driefcase.com.model;

public class ConsentListRequest {
    private String abha_addess;
    private String pageNumber;

    public void setAbha_addess(String abha_addess) {
        this.abha_addess = abha_addess;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

}
