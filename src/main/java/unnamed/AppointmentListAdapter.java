/*
 * Shows appointment cards in a RecyclerView and opens a detail screen when a card's button is
 * tapped. onCreateViewHolder inflates a row, and AppointmentViewHolder looks up its views once;
 * onBindViewHolder fills them from the item at that position, styles the card by status and tags
 * the button with the item. The tap handler passes the row's status and the button to
 * onAppointmentSelected, which reads the tagged item back and copies its fields into Intent
 * extras. hasExpiredAppointment is one field shared by all rows, so each bind resets it and each
 * click restores that row's own copy.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppointmentDetailViewActivity;
import apps.driefcase.com.model.AppointmentListDetails;

import java.util.ArrayList;
import java.util.Locale;

public class AppointmentListAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, resolve colours and drawables, and start the detail activity; the
     * non-matching-status branch casts it to Activity, so it must be one there.
     */
    private final Context context;

    /*
    Adapter for Appointments
     */
    private ArrayList<AppointmentListDetails> appointments = new ArrayList<>();
    /**
     * Cleared at the start of each bind and set by a qualifying Expired row. Each row keeps its
     * own value and restores it here before opening the details.
     */
    boolean hasExpiredAppointment = false;
    public AppointmentListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference without copying it and does not notify the
     * RecyclerView, so the caller must trigger a refresh for the new rows to show.
     */
    public void setAppointments(ArrayList<AppointmentListDetails> appointments) {
        this.appointments = appointments;
    }

    /**
     * Only Upcoming, Confirmed and Expired (any case) open details; every other status, including
     * Cancelled, shows the cancelled alert instead and never reads the tag.
     */
    private void onAppointmentSelected(String appointmentState, View v){
        if(appointmentState.equalsIgnoreCase("Upcoming") || appointmentState.equalsIgnoreCase("Confirmed") || appointmentState.equalsIgnoreCase("Expired")){
            try {
                // The tag is the AppointmentListDetails set at bind time; a missing tag or null
                // context throws here and is caught below, so nothing opens.
                AppointmentListDetails appointmentListDetails = (AppointmentListDetails) v.getTag();
                // The item's context is published to the application before launch, and its
                // transaction and message ids are also sent as extras below.
                DriefCaseApplication.setDoctorSearchContext(appointmentListDetails.getContext());
                Intent i = new Intent(context, AppointmentDetailViewActivity.class);
                //Pass Appointment Details to the Appointment Detail Activity
                i.putExtra("appointmentId",appointmentListDetails.getAppointmentId());
                i.putExtra("appointmentState", appointmentListDetails.getAppointmentStatus());
                i.putExtra("patientName", appointmentListDetails.getPatientName());
                i.putExtra("patientAbha",appointmentListDetails.getPatientAbhaAddress());
                i.putExtra("hospitalName","");
                i.putExtra("hprId",appointmentListDetails.getDoctorHprId());
                i.putExtra("education",appointmentListDetails.getEducation());
                i.putExtra("experience",appointmentListDetails.getExperience());
                i.putExtra("appointmentDate", appointmentListDetails.getAppointmentDate());
                i.putExtra("appointmentTime",appointmentListDetails.getAppointmentTime());
                i.putExtra("languages",appointmentListDetails.getLanguages());
                i.putExtra("doctorName",appointmentListDetails.getDoctorName());
                i.putExtra("selectedDoctorImage","");
                i.putExtra("selectedHspaLogo","");
                i.putExtra("selectedHspaName","");
                i.putExtra("videoCallLink",appointmentListDetails.getVideoCallLink());
                i.putExtra("hideAllAppointments",true);
                i.putExtra("transactionId", appointmentListDetails.getContext().getTransaction_id());
                i.putExtra("messageId", appointmentListDetails.getContext().getMessage_id());
                // True only if this row qualified and is itself Expired.
                i.putExtra("isAppointmentExpired",(hasExpiredAppointment && appointmentState.equalsIgnoreCase("Expired")));
                context.startActivity(i);
            }catch (Exception ex){
                AppUtils.logMessage("Exception", "Exception: "+ex.getMessage());
            }
        }else{
            // This cast throws if the adapter was built with a non-Activity context.
            AlertHelper.getInstance().showMessage((Activity) context, context.getString(R.string.appointment_has_cancelled));
        }
    }
    @Override
    public int getItemCount() {
        return appointments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppointmentViewHolder appointmentViewHolder  = (AppointmentViewHolder) holder;
        // Reset before anything else so a value left by an earlier row can't leak into this one.
        hasExpiredAppointment = false;
        String appointmentState = appointments.get(position).getAppointmentStatus();
        appointmentViewHolder.consultationTypeText.setText(appointments.get(position).getConsultationType());
        appointmentViewHolder.statusText.setText(appointments.get(position).getAppointmentStatus().toUpperCase(Locale.ROOT));
        // Holds the raw text first so the catch block can fall back to it unchanged if
        // reformatting fails.
        String appointmentTime =  appointments.get(position).getAppointmentTime();
        try{
            // Expects "start - end" with 24-hour times, e.g. "14:00:00 - 14:30:00"; with the usual
            // pattern letters this becomes "02:00 PM - 02:30 PM". A value without " - " throws on
            // index 1 and falls to the raw text.
            String startAppointmentTime = appointments.get(position).getAppointmentTime().split(" - ")[0];
            String endAppointmentTime = appointments.get(position).getAppointmentTime().split(" - ")[1];
            String startTime = DateUtils.reformatDate(startAppointmentTime,"HH:mm:ss","hh:mm aa");
            String endTime = DateUtils.reformatDate(endAppointmentTime,"HH:mm:ss","hh:mm aa");
             appointmentTime = startTime.trim()+" - "+endTime.trim();
            // Upper-casing with Locale.ROOT keeps the AM/PM marker in capitals whatever the device
            // locale.
            appointmentViewHolder.timeText.setText(appointmentTime.toUpperCase(Locale.ROOT));
        }catch (Exception ex){
            AppUtils.logMessage("Exception", "Exception: "+ex.getMessage());
            appointmentViewHolder.timeText.setText(appointmentTime);
        }
        appointmentViewHolder.dateText.setText(appointments.get(position).getAppointmentDate());
        appointmentViewHolder.doctorNameText.setText(appointments.get(position).getDoctorName());
        appointmentViewHolder.doctorHprIdText.setText(appointments.get(position).getDoctorHprId());
        appointmentViewHolder.patientNameText.setText("Booked for " + appointments.get(position).getPatientName());
        // Each status branch sets every style it uses, since recycled rows keep the colours and
        // backgrounds of whatever they showed before.
        if(appointmentState.equalsIgnoreCase("Upcoming") || appointmentState.equalsIgnoreCase("Confirmed")){
            appointmentViewHolder.cardView.setCardBackgroundColor(Color.WHITE);
            appointmentViewHolder.cardLayout.setBackground(context.getDrawable(R.drawable.bg_bottom_line));
            appointmentViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.theme_green));
            appointmentViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.theme_blue));
            appointmentViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.theme_blue));
            appointmentViewHolder.timeText.setBackground(context.getDrawable(R.drawable.strike_through_none));
            appointmentViewHolder.dateText.setBackground(context.getDrawable(R.drawable.strike_through_none));
            appointmentViewHolder.detailsButton.setBackground(context.getDrawable(R.drawable.blue_borders_rounded_blue_bg));
            appointmentViewHolder.detailsButton.setEnabled(true);
            appointmentViewHolder.detailsButton.setTag(appointments.get(position));
        }
        else if(appointmentState.equalsIgnoreCase("Expired")){
            //Set the expired flag when the end time is on another day, or at least four hours away on the same day
            try{

                // Reads the date back from dateText (set above from the item) and joins it with
                // the end time, e.g. date in "EEE, dd MMM yyyy" form and "09:00:00 - 09:30:00"
                // give "dd-MM-yyyy 09:30:00".
                String timeDateString = DateUtils.reformatDate(appointmentViewHolder.dateText.getText().toString(),"EEE, dd MMM yyyy","dd-MM-yyyy") +" "+appointments.get(position).getAppointmentTime().split(" - ")[1];
                // Compares now with the appointment's end; a zero day difference sends the
                // decision to the hour check below.
                long timeDif = DateUtils.getDaysBetween(DateUtils.formatNow("dd-MM-yyyy HH:mm:ss"),timeDateString,"dd-MM-yyyy HH:mm:ss");
                if(timeDif == 0){
                    if(DateUtils.getHoursBetween(DateUtils.formatNow("dd-MM-yyyy HH:mm:ss"),timeDateString,"dd-MM-yyyy HH:mm:ss") >= 4){
                        hasExpiredAppointment = true;
                    }
                }else{
                    hasExpiredAppointment = true;
                }
            }catch (Exception ex){
                AppUtils.logMessage("Exception", "Exception: "+ex.getMessage());
            }
            appointmentViewHolder.cardView.setCardBackgroundColor(Color.WHITE);
            appointmentViewHolder.cardLayout.setBackground(context.getDrawable(R.drawable.bg_bottom_line));
            appointmentViewHolder.statusText.setTextColor(context.getResources().getColor(R.color.orange));
            appointmentViewHolder.timeText.setTextColor(context.getResources().getColor(R.color.theme_blue));
            appointmentViewHolder.dateText.setTextColor(context.getResources().getColor(R.color.theme_blue));
            appointmentViewHolder.timeText.setBackground(context.getDrawable(R.drawable.strike_through_none));
            appointmentViewHolder.dateText.setBackground(context.getDrawable(R.drawable.strike_through_none));
            appointmentViewHolder.detailsButton.setBackground(context.getDrawable(R.drawable.blue_borders_rounded_blue_bg));
            appointmentViewHolder.detailsButton.setEnabled(true);
            appointmentViewHolder.detailsButton.setTag(appointments.get(position));

        }else if(appointmentState.equalsIgnoreCase("Cancelled")){
            appointmentViewHolder.cardView.setCardBackgroundColor(Color.WHITE);
            appointmentViewHolder.cardLayout.setBackground(context.getDrawable(R.drawable.bg_bottom_line));
            appointmentViewHolder.statusText.setTextColor(Color.RED);
            appointmentViewHolder.timeText.setTextColor(Color.RED);
            appointmentViewHolder.dateText.setTextColor(Color.RED);
            appointmentViewHolder.timeText.setBackground(context.getDrawable(R.drawable.strike_through_red));
            appointmentViewHolder.dateText.setBackground(context.getDrawable(R.drawable.strike_through_red));
            appointmentViewHolder.detailsButton.setBackground(context.getDrawable(R.drawable.blue_borders_rounded_light_blue_bg));
        }
        // Copied into a local because later binds overwrite the shared field before this row's
        // button is tapped.
        final boolean rowExpired = hasExpiredAppointment;
        appointmentViewHolder.detailsButton.setOnClickListener(v -> {
            hasExpiredAppointment = rowExpired;
            onAppointmentSelected(appointmentState,v);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView, while the parent still
        // supplies layout parameters.
        View listItems = LayoutInflater.from(context).inflate(
                R.layout.appointment_list_adapter,
                parent, false);
        return new AppointmentViewHolder(listItems);
    }
    /**
     * Holds the row's views so binding does not repeat findViewById; all of them come from the
     * appointment_list_adapter layout.
     */
    private class AppointmentViewHolder extends RecyclerView.ViewHolder{

        TextView consultationTypeText,statusText,timeText,dateText,doctorNameText,doctorHprIdText,patientNameText;

        CardView cardView;

        LinearLayout cardLayout;
        Button detailsButton;
        public AppointmentViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.appointmentDetailsCardView);
            cardLayout = itemView.findViewById(R.id.cardLinearLayout);
            consultationTypeText = itemView.findViewById(R.id.consultationType);
            statusText = itemView.findViewById(R.id.appointmentStatus);
            timeText = itemView.findViewById(R.id.appointmentTime);
            dateText = itemView.findViewById(R.id.appointmentDate);
            doctorNameText = itemView.findViewById(R.id.doctorName);
            doctorHprIdText = itemView.findViewById(R.id.doctorHprId);
            patientNameText = itemView.findViewById(R.id.patientName);
            detailsButton = itemView.findViewById(R.id.btnViewDetails);
        }
    }
}
