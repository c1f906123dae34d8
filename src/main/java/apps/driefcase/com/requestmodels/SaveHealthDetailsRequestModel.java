/*
 * Health-reading request for one member of a user: four fixed measures as strings plus three
 * free-form parameter slots.
 */
package apps.driefcase.com.requestmodels;

public class SaveHealthDetailsRequestModel extends RequestBaseModel {

    public String UserId;
    public String MemberId;
    public String Weight;
    public String BloodPressure;
    public String BloodSugar;
    public String Cholesterol;
    /**
     * Each Other slot is a name, unit and value triple, for example Other1Name "Pulse",
     * Other1ParamUnit "bpm", Other1Value "72"; unused slots stay null.
     */
    public String Other1Name;
    public String Other1ParamUnit;
    public String Other1Value;
    public String Other2Name;
    public String Other2ParamUnit;
    public String Other2Value;
    public String Other3Name;
    public String Other3ParamUnit;
    public String Other3Value;
}
