/*
 * Shows the minute values for one hour as tappable rows, paints allocated times in red, and
 * highlights one row as the chosen time. Each row is tagged "hour:minute". Binding joins the
 * trimmed hour label (which includes its colon) to the minute text and compares the result with
 * each sub-slot's fromTime to find allocated times. The row whose tag equals appointmentTime is
 * drawn as selected, and its views are recorded in view, min and hr. The adapter is the click
 * listener for every row: a tap restores the recorded row's colours, highlights the tapped row,
 * records its children and passes its tag to the activity's setHourMinuteData.
 */
package apps.driefcase.com.appointments.BookAppointment.adapter;

import unnamed.AppLogger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.NewBookingAppointment.NewBookingAppointmentActivity;
import apps.driefcase.com.appointments.BookAppointment.model.AppointmentTimingResult;
import apps.driefcase.com.appointments.BookAppointment.model.SubSlotListWrapper;

import java.util.ArrayList;
import java.util.List;

public class RecyclerMinuteAdapter extends RecyclerView.Adapter<RecyclerMinuteAdapter.MyViewHolder> implements View.OnClickListener {
    ArrayList<String> result = new ArrayList<>();
    List<SubSlotListWrapper> subSlot=new ArrayList<>();
    Context context;
    NewBookingAppointmentActivity activity;
    AppointmentTimingResult list;
    /**
     * hour is trimmed once in the constructor; appointmentTime is the "hour:minute" string whose
     * row starts out highlighted.
     */
    String hour,appointmentTime;
    /**
     * The minute and hour labels of the currently highlighted row, kept so onClick can undo their
     * white text.
     */
    TextView min,hr;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textView,redDot,tvHour;
        LinearLayout ll;
        public MyViewHolder(View itemView) {
            super(itemView);
            textView=itemView.findViewById(R.id.tv_minute);
            redDot=itemView.findViewById(R.id.allocated);
            tvHour =itemView.findViewById(R.id.tv_hour_minute);
            ll=itemView.findViewById(R.id.ll_hour_minute);

        }
    }
    /**
     * hour and list must be non-null, because the constructor calls trim on one and
     * getLstSubSlotList on the other.
     */
    public RecyclerMinuteAdapter(Context context, NewBookingAppointmentActivity activity, ArrayList<String> resultp, String hour, AppointmentTimingResult list, String appointmentTime) {
        this.context=context;
        this.result=resultp;
        this.activity=activity;
        this.hour = hour.trim();
        this.list=list;
        this.subSlot=list.getLstSubSlotList();
        this.appointmentTime=appointmentTime;
    }

    @Override
    public int getItemCount() {
        return result.size();

    }
    /**
     * The highlighted row's LinearLayout; it is set either at bind time for appointmentTime or by
     * a tap.
     */
    View view;
    @Override
    public void onClick(View v) {
        // The restore step runs only after a previous bind or tap has recorded all three views; on
        // the first tap with no preset selection it is skipped.
        if((view!=null) && (min!=null) && (hr!=null)) {
            view.setBackgroundResource(0);
            min.setTextColor(context.getResources().getColor(R.color.theme_blue));
            hr.setTextColor(context.getResources().getColor(R.color.theme_green));
            // restore the previous selection's colours; allocated slots are shown in red
            for(int i=0;i<subSlot.size();i++) {
                // With hr showing "10:" and min showing "30", the joined string is "10:30", so
                // fromTime must be in that exact form to match. The loop stops at the first
                // allocated match, leaving red in place; otherwise each pass resets the normal
                // colours.
                if (((hr.getText().toString().trim()) + min.getText().toString().trim()).equals(subSlot.get(i).getFromTime().trim()) && subSlot.get(i).isAllocated()) {
                    min.setTextColor(context.getResources().getColor(R.color.red));
                    hr.setTextColor(context.getResources().getColor(R.color.red));
                    break;
                }
                min.setTextColor(context.getResources().getColor(R.color.theme_blue));
                hr.setTextColor(context.getResources().getColor(R.color.theme_green));
            }
        }
        v.setBackgroundColor(context.getResources().getColor(R.color.theme_blue));
        // The cast holds because only holder.ll is given this listener, at bind time.
        LinearLayout ll=(LinearLayout)v;
        // onClick receives only the row view, so the minute and hour labels are found among its
        // children by id instead of through a holder.
        for(int i=0;i<ll.getChildCount();i++){
            if(ll.getChildAt(i).getId()== R.id.tv_minute) {
                ((TextView) ll.getChildAt(i)).setTextColor(context.getResources().getColor(R.color.white));
                min=(TextView)ll.getChildAt(i);
            }
            if(ll.getChildAt(i).getId() ==R.id.tv_hour_minute) {
                ((TextView) ll.getChildAt(i)).setTextColor(context.getResources().getColor(R.color.white));
                hr=(TextView)ll.getChildAt(i);
            }
        }
        view=v;
        // The tag passed on is the "hour:minute" text, for example "10:30".
        activity.setHourMinuteData(String.valueOf(v.getTag()));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.textView.setText(result.get(position));
        // The colon is part of the label, so the trimmed label plus the minute forms the same
        // "10:30" string used for the tag and for the fromTime comparison.
        holder.tvHour.setText(hour+":");
        holder.ll.setOnClickListener(this);
        holder.ll.setTag(hour+":"+holder.textView.getText().toString().trim());
        // First pass: a row whose time matches an allocated sub-slot turns red, and break stops
        // later iterations from resetting it to the normal colours.
        for(int i=0;i<subSlot.size();i++) {
            AppLogger.log("concat",(holder.tvHour.getText().toString().trim())+holder.textView.getText().toString().trim());
            AppLogger.log("subslot",subSlot.get(i).getFromTime().trim());
            if(((holder.tvHour.getText().toString().trim())+holder.textView.getText().toString().trim()).equals(subSlot.get(i).getFromTime().trim()) && subSlot.get(i).isAllocated()){
                holder.tvHour.setTextColor(context.getResources().getColor(R.color.red));
                holder.textView.setTextColor(context.getResources().getColor(R.color.red));
                break;
            }
            holder.tvHour.setTextColor(context.getResources().getColor(R.color.theme_green));
            holder.textView.setTextColor(context.getResources().getColor(R.color.theme_blue));
        }
        // The selected style overrides any red from the first pass, and the row's views are
        // recorded so a later tap can restore them.
        if(holder.ll.getTag().toString().trim().equals(appointmentTime.trim())) {
            holder.ll.setBackgroundColor(context.getResources().getColor(R.color.theme_blue));
            holder.tvHour.setTextColor(context.getResources().getColor(R.color.white));
            holder.textView.setTextColor(context.getResources().getColor(R.color.white));
            view=holder.ll;
            min=holder.textView;
            hr=holder.tvHour;
        }else {
            // Colours are reset first because this holder may have been recycled from the
            // highlighted row; the loop below then reapplies red for allocated times.
            holder.ll.setBackgroundResource(0);
            holder.tvHour.setTextColor(context.getResources().getColor(R.color.theme_green));
            holder.textView.setTextColor(context.getResources().getColor(R.color.theme_blue));
            for(int i=0;i<subSlot.size();i++) {
                AppLogger.log("concat",(holder.tvHour.getText().toString().trim())+holder.textView.getText().toString().trim());
                AppLogger.log("subslot",subSlot.get(i).getFromTime().trim());
                // A match that is not allocated keeps the normal colours and the scan goes on;
                // only an allocated match stops it with red.
                if(((holder.tvHour.getText().toString().trim())+holder.textView.getText().toString().trim()).equals(subSlot.get(i).getFromTime().trim())){
                    if(subSlot.get(i).isAllocated()) {
                        holder.tvHour.setTextColor(context.getResources().getColor(R.color.red));
                        holder.textView.setTextColor(context.getResources().getColor(R.color.red));
                        break;
                    } else{
                        holder.tvHour.setTextColor(context.getResources().getColor(R.color.theme_green));
                        holder.textView.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    }
                }else {

                    holder.tvHour.setTextColor(context.getResources().getColor(R.color.theme_green));
                    holder.textView.setTextColor(context.getResources().getColor(R.color.theme_blue));
                }
            }
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).
                inflate(R.layout.recycler_minute_child_view, parent, false);

        return new MyViewHolder(itemView);
    }

}
