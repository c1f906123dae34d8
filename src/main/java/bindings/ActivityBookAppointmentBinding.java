/*
 * Looks up each view of the booking layout once, by id, from the given root. Each view is kept in
 * a final public field for the activity to use.
 */
package bindings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.customview.calendar_material.MaterialCalendarView;

/**
 * Binding of R.layout.activity_book_appoinment: the views NewBookingAppointmentActivity reads,
 * found by id in the bound layout.
 */
public class ActivityBookAppointmentBinding extends ViewDataBinding {
    public final Button btnConfirm;
    public final TextView btnNextDate;
    public final TextView btnNextMonth;
    public final TextView btnPrevDate;
    public final TextView btnPrevMonth;
    public final LinearLayout calendarLayout;
    public final MaterialCalendarView calendarView;
    public final EditText edtNumOfSlot;
    public final TextView iconButton;
    public final TextView iconText;
    public final TextView iconTextSecondary;
    public final LinearLayout noSlotLayout;
    public final RecyclerView rvHour;
    public final RecyclerView rvMinute;
    public final LinearLayout slotLayout;
    public final Spinner spinnerDoctor;
    public final Spinner spinnerLocation;
    public final Spinner spinnerSlotDuration;
    public final NumberPicker timeNumberPicker;
    public final TimePicker timePicker;
    public final TextView tvAppointmentSummary;
    public final TextView tvAppointmentTitle;
    public final TextView tvSelectDay;

    /**
     * Each lookup searches the root's view hierarchy. An id missing from the inflated layout
     * leaves its field null. A view whose class does not match the field's declared type throws
     * ClassCastException here, because the generic result of findViewById is cast on assignment.
     */
    public ActivityBookAppointmentBinding(View root) {
        super(root);
        btnConfirm = root.findViewById(R.id.btnConfirm);
        // Field names do not always follow the ids. btnNextDate and btnPrevDate read nextDate and
        // prevDate, and btnNextMonth and btnPrevMonth read nextbtn and prevbtn. A renamed id must
        // therefore be changed here as well as in the layout.
        btnNextDate = root.findViewById(R.id.nextDate);
        btnNextMonth = root.findViewById(R.id.nextbtn);
        btnPrevDate = root.findViewById(R.id.prevDate);
        btnPrevMonth = root.findViewById(R.id.prevbtn);
        calendarLayout = root.findViewById(R.id.calendar_layout);
        calendarView = root.findViewById(R.id.calendarView);
        edtNumOfSlot = root.findViewById(R.id.edt_num_of_slot);
        iconButton = root.findViewById(R.id.icon_button);
        iconText = root.findViewById(R.id.icon_text);
        iconTextSecondary = root.findViewById(R.id.icon_text_secondary);
        noSlotLayout = root.findViewById(R.id.no_slot_layout);
        rvHour = root.findViewById(R.id.rv_hour);
        rvMinute = root.findViewById(R.id.rv_minute);
        slotLayout = root.findViewById(R.id.slot_layout);
        spinnerDoctor = root.findViewById(R.id.spinner_doctor);
        spinnerLocation = root.findViewById(R.id.spinner_location);
        spinnerSlotDuration = root.findViewById(R.id.spinner_slot_duration);
        timeNumberPicker = root.findViewById(R.id.time_number_picker);
        // A TimePicker and a NumberPicker are bound alongside the hour and minute lists. Each is
        // looked up on its own, so a layout that holds only some of them leaves the rest null.
        timePicker = root.findViewById(R.id.time_picker);
        tvAppointmentSummary = root.findViewById(R.id.tv_appointment_summary);
        tvAppointmentTitle = root.findViewById(R.id.tv_appointment_title);
        tvSelectDay = root.findViewById(R.id.tv_selectDay);
    }
}
