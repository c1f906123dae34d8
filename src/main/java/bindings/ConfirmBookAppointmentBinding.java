/*
 * Looks up the views of the booking confirmation layout once, by id, from the given root, and
 * keeps each in a final public field.
 */
package bindings;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;

import apps.driefcase.com.R;

/**
 * Binding of R.layout.activity_confirm_book_appointment: the views ConfirmBookAppointmentActivity
 * reads, found by id in the bound layout.
 */
public class ConfirmBookAppointmentBinding extends ViewDataBinding {
    /**
     * The book action is bound as a LinearLayout rather than a Button, and its text lives in the
     * separate tvButtonLabel.
     */
    public final LinearLayout btnBookAppointment;
    public final EditText etRemark;
    public final TextView iconPencil;
    public final LinearLayout layoutPatientSelect;
    public final LinearLayout layoutRemark;
    public final Spinner spinnerPatient;
    public final SwitchCompat switchRemark;
    public final TextView tvAppointmentDateTime;
    public final TextView tvButtonLabel;
    public final TextView tvClinicName;
    public final TextView tvDoctorName;
    public final TextView tvHeaderIcon;

    /**
     * An id missing from the layout leaves its field null. A view of a different class than the
     * field's type throws ClassCastException on assignment. For example, switchRemark needs the
     * androidx SwitchCompat widget in the layout, not the platform Switch.
     */
    public ConfirmBookAppointmentBinding(View root) {
        super(root);
        btnBookAppointment = root.findViewById(R.id.btnBookAppointment);
        etRemark = root.findViewById(R.id.etRemark);
        iconPencil = root.findViewById(R.id.iconPencil);
        layoutPatientSelect = root.findViewById(R.id.layoutPatientSelect);
        layoutRemark = root.findViewById(R.id.layoutRemark);
        spinnerPatient = root.findViewById(R.id.spinnerPatient);
        switchRemark = root.findViewById(R.id.switchRemark);
        tvAppointmentDateTime = root.findViewById(R.id.tvAppointmentDateTime);
        tvButtonLabel = root.findViewById(R.id.tvButtonLabel);
        tvClinicName = root.findViewById(R.id.tvClinicName);
        tvDoctorName = root.findViewById(R.id.tvDoctorName);
        tvHeaderIcon = root.findViewById(R.id.tvHeaderIcon);
    }
}
