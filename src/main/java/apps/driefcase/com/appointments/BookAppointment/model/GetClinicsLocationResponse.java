package apps.driefcase.com.appointments.BookAppointment.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

/**
 * The error flag and message come from ResponseBaseModel. The presenter reads Result only when
 * no error is flagged.
 */
public class GetClinicsLocationResponse extends ResponseBaseModel {


    private ClinicsListResult Result;

    public ClinicsListResult getResult() {
        return Result;
    }

    public void setResult(ClinicsListResult result) {
        Result = result;
    }
}
