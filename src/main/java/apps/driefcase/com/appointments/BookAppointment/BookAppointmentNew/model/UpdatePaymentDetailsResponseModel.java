/*
 * Adds nothing to ResponseBaseModel; only the type name differs.
 */
package apps.driefcase.com.appointments.BookAppointment.BookAppointmentNew.model;

import apps.driefcase.com.responsemodels.ResponseBaseModel;

public class UpdatePaymentDetailsResponseModel extends ResponseBaseModel
{
}
