/*
 * Holds six private constant label strings under the field names name, abhaNumber, abhaAddress,
 * gender, dob and mobile.
 */
package apps.driefcase.com.model;

public class LocalizedLabels {
    private final String name = "नाम";
    private final String abhaNumber = "आभा-संख्या";
    private final String abhaAddress = "आभा पता";
    private final String gender = "लिंग";
    private final String dob = "जन्मतिथि";
    private final String mobile = "मोबाइल";
}
