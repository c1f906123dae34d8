/*
 * Shows a list of Hour items as tappable text views and keeps exactly one of them marked as
 * selected, both in the Hour models and on screen. Binding paints a row white on a blue circle
 * when its Hour is flagged selected, and remembers that view in selectedHour. A tap repaints the
 * remembered view in the plain colours and paints the tapped one. It then moves the selected flag
 * to the tapped position and hands the tapped hour text, with the timing result, to the activity's
 * setMinuteList.
 */
package apps.driefcase.com.appointments.BookAppointment.adapter;

import unnamed.AppLogger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;
import apps.driefcase.com.appointments.BookAppointment.Hour;
import apps.driefcase.com.appointments.BookAppointment.NewBookingAppointment.NewBookingAppointmentActivity;
import apps.driefcase.com.appointments.BookAppointment.model.AppointmentTimingResult;

import java.util.ArrayList;

public class RecyclerHourAdapter extends RecyclerView.Adapter<RecyclerHourAdapter.MyViewHolder> {
    ArrayList<Hour> result = new ArrayList<>();
    Context context;
    NewBookingAppointmentActivity activity;
    AppointmentTimingResult list;
    /**
     * The view last painted as selected, kept so the next tap can repaint it in the unselected
     * colours before highlighting the new one.
     */
    TextView selectedHour;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        public MyViewHolder(View itemView) {
            super(itemView);
            textView=itemView.findViewById(R.id.tv_hour);
        }
    }
    public RecyclerHourAdapter(Context context, NewBookingAppointmentActivity activity, ArrayList<Hour> resultp, AppointmentTimingResult list) {
        this.context=context;
        result=new ArrayList<>();
        // Plain reference assignment, so the adapter shares the caller's list and the setSelected
        // calls in the click handler change the caller's Hour objects.
        this.result=resultp;
        this.activity=activity;
        this.list=list;
    }

    @Override
    public int getItemCount() {
        return result.size();

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.textView.setText(result.get(position).getHour());
        // The tag keeps the hour text so the click handler can read it back from the clicked view
        // and pass it to setMinuteList.
        holder.textView.setTag(holder.textView.getText());
        if(result.get(position).isSelected()) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.white));
            holder.textView.setBackground(context.getResources().getDrawable(R.drawable.circle_date_selection_blue));
            selectedHour=holder.textView;
        } else{
            holder.textView.setTextColor(context.getResources().getColor(R.color.theme_blue));
            // Clearing the background matters because a recycled holder may still carry the
            // selected circle from the row it showed before.
            holder.textView.setBackgroundResource(0);
        }

        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.log("Recycler","OnClick");
                AppLogger.log("ID",""+v.getId());
                if(selectedHour!=null) {
                    selectedHour.setTextColor(context.getResources().getColor(R.color.theme_blue));
                    selectedHour.setBackgroundResource(0);
                }
                TextView tv=(TextView) v;
                tv.setTextColor(context.getResources().getColor(R.color.white));
                v.setBackground(context.getResources().getDrawable(R.drawable.circle_date_selection_blue));
                // Every flag is cleared before the tapped one is set, so after a tap at most one
                // Hour is selected and a later rebind paints only that row.
                for(int i=0;i<result.size();i++)
                {
                    result.get(i).setSelected(false);
                }
                result.get(position).setSelected(true);
                selectedHour=tv;
                // The tag is the hour text stored at bind time, for example "10" for a row showing
                // 10.
                activity.setMinuteList(String.valueOf(v.getTag()),list);
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).
                inflate(R.layout.recycler_hour_child_view, parent, false);

        return new MyViewHolder(itemView);
    }

}
