/*
 * Backs a swipeable ListView of appointments grouped under doctor header rows, with a text search.
 * mArrayList is the list passed to the constructor and the source for every search.
 * mStringFilterList holds the rows on screen and is replaced by addAppointments and by each filter
 * result. getView picks one of two layouts by the item's type, binds it, and routes icon taps to
 * the ItemClickListener. For the trash icons and editIcon it first closes the row's swipe. The
 * filter reports an empty result to AppointmentListView.
 */
package apps.driefcase.com.appointments.ListBookedAppointment;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.appointments.ListBookedAppointment.model.Appointment;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import unnamed.AppLogger;
import unnamed.AppUtils;
import unnamed.AppConstants;
import com.bumptech.glide.request.RequestOptions;
import unnamed.ItemClickListener;
import unnamed.ProfileImageTransformation;

public class AppointmentAdapterNew extends BaseAdapter implements Filterable {
    private final Context mContext;
    private final Typeface mTypeface;
    private final RequestOptions requestOptions;
    /**
     * Rows read by getCount, getItem and getView; starts as a copy of the constructor's list, so
     * the two lists begin as separate objects.
     */
    private ArrayList<Appointment> mStringFilterList;
    /**
     * Held by reference rather than copied, so removals made here also change the caller's list.
     */
    private final ArrayList<Appointment> mArrayList;
    private int mPosition;
    private final int leftalignment;
    private final AppointmentListView mView;
    private ValueFilter valueFilter;
    /**
     * Copy of the last list passed to addAppointments.
     */
    private ArrayList<Appointment> temp;
    private ItemClickListener mItemClickListener;


    /**
     * The alignment value becomes the left position of each appointment row's image; the Glide
     * options show ic_user1 while loading and on error, and pass the image through
     * ProfileImageTransformation.
     */
    AppointmentAdapterNew(Context context, int alignment, ArrayList<Appointment> arrayList, ItemClickListener itemClickListener, AppointmentListView view) {
        mContext = context;
        leftalignment = alignment;
        mItemClickListener = itemClickListener;
        mStringFilterList = new ArrayList<>();
        mArrayList = arrayList;
        mStringFilterList.addAll(arrayList);

        mTypeface = DriefCaseApplication.getIconTypeface();
        mView = view;
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.ic_user1);
        requestOptions.error(R.drawable.ic_user1);
        requestOptions.transform(new ProfileImageTransformation(context));
    }


    /**
     * Replaces the rows on screen with a copy of appointments but leaves mArrayList unchanged, so
     * the next search, or an empty query, works on the constructor's list again.
     */
    void addAppointments(ArrayList<Appointment> appointments) {
        temp = new ArrayList<>();
        temp.addAll(appointments);
        mStringFilterList = new ArrayList<>();
        mStringFilterList.addAll(temp);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mStringFilterList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mStringFilterList.get(pos);
    }

    Appointment getItemModel(int pos) {
        return mStringFilterList.get(pos);
    }

    /**
     * Positions double as ids, so an item's id shifts when rows before it are removed or filtered
     * out.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }


    @Override
    public int getViewTypeCount() {
        // doctor header row and appointment row
        return 2;
    }

    /**
     * ListView requires this value to be below getViewTypeCount, so getType must return only 0 or
     * 1.
     */
    @Override
    public int getItemViewType(int pos) {
        // 0 = doctor header, 1 = appointment
        return mStringFilterList.get(pos).getType();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled view already carries its holder in its tag, and ListView offers only a
        // recycled view of the same view type, so the cast below matches the layout.
        MyHolder holder = new MyHolder();
        Appointment appointment = mStringFilterList.get(position);
        int type = getItemViewType(position);
        if (view == null) {
            if (type == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_doctor_list_row_item, parent, false);
                AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
                holder = new MyHolder();
                holder.txtDoctorName = view.findViewById(R.id.txtDoctorName);
                holder.doctorLayout = view.findViewById(R.id.front_row);
                holder.tvRecurringIcon = view.findViewById(R.id.tv_recurringIcon);
                // Header rows are made non-focusable and disabled so they do not take focus the
                // way appointment rows do.
                holder.doctorLayout.setFocusable(false);
                holder.doctorLayout.setFocusableInTouchMode(false);
                holder.doctorLayout.setEnabled(false);
            } else if (type == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_list_row_item, parent, false);
                AppConstants.applyFontRecursively((ViewGroup) view.findViewById(R.id.parent));
                holder = new MyHolder();
                holder.iconMenu = view.findViewById(R.id.iconMenu);
                holder.userImage = view.findViewById(R.id.UserImage);
                holder.txtMemberName = view.findViewById(R.id.txtMemberName);
                holder.txtDate = view.findViewById(R.id.txtDate);
                holder.doctorLayout = view.findViewById(R.id.front_row);
                holder.txtIconNext = view.findViewById(R.id.txtIconNext);
                holder.txtIconEdit = view.findViewById(R.id.txtIconEdit);
                holder.txtIconTrash = view.findViewById(R.id.txtIconTrash);
                holder.layoutEdit = view.findViewById(R.id.layoutEdit);
                holder.layoutTrash = view.findViewById(R.id.layoutTrash);
                holder.tvIconTrash = view.findViewById(R.id.tvIconTrash);
                holder.editIcon = view.findViewById(R.id.edit_icon);
                holder.Remark = view.findViewById(R.id.txtRemark);
                holder.userImage.setLeft(leftalignment);
                holder.tvRecurringIcon = view.findViewById(R.id.tv_recurringIcon);
                holder.iconMenu.setTypeface(mTypeface);
                holder.txtIconEdit.setTypeface(mTypeface);
                holder.txtIconTrash.setTypeface(mTypeface);
                holder.txtIconNext.setTypeface(mTypeface);
                holder.editIcon.setTypeface(mTypeface);
            }
            // The holder is stored on the view so that later binds of a recycled view skip the
            // findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (MyHolder) view.getTag();
        }
        mPosition = position;
        if (type == 0) {
            // Role 1 adds a suffix to the header: a doctor name "X" is shown as "X (M)".
            if (appointment.getRole() == 1) {
                holder.txtDoctorName.setText(appointment.getDoctorName() + " " + "(M)");
            } else {
                holder.txtDoctorName.setText(appointment.getDoctorName());
            }
        } else if (type == 1) {
            // Visibility is set in both branches because a recycled row may still show the
            // previous item's icon.
            if (appointment.getIsRecurringAppointment().trim().equals("1")) {

                holder.tvRecurringIcon.setVisibility(View.VISIBLE);

            } else {
                holder.tvRecurringIcon.setVisibility(View.GONE);
            }


            holder.txtMemberName.setText(appointment.getPatientName());

            holder.txtDate.setText(appointment.getAppointmentDateTime());

            // Glide clears any load still pending on a recycled ImageView before starting this
            // one, so fast scrolling does not show an earlier row's picture.
            Glide.with(mContext).load(appointment.getPatientProfile()).apply(requestOptions).into(holder.userImage);


            // Listeners are set again on every bind so that the captured position refers to the
            // row's current item, not the one it showed before recycling.
            holder.iconMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.txtIconNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(getItemModel(position));
                }
            });
            // The trash taps and the editIcon tap close this position's swipe before notifying the
            // listener; txtIconNext and txtIconEdit notify without closing it.
            holder.txtIconTrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mView.getSwipeListView().closeSwipe(position);
                    mItemClickListener.onItemClick(getItemModel(position));
                }

            });

            holder.tvIconTrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mView.getSwipeListView().closeSwipe(position);
                    mItemClickListener.onItemClick(getItemModel(position));
                }
            });

            holder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mView.getSwipeListView().closeSwipe(position);
                    mItemClickListener.onItemClick(getItemModel(position));
                }
            });

            holder.txtIconEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(getItemModel(position));
                }
            });

            // The remark is shown only for a dummy patient with a non-blank remark, so a remark "
            // late " is shown as "(late)"; for any other patient it stays hidden.
            if (appointment.getRemark().trim().isEmpty() || !appointment.isDummyPatient()) {
                holder.Remark.setVisibility(View.GONE);
            } else {
                holder.Remark.setVisibility(View.VISIBLE);
                holder.Remark.setText("(" + appointment.getRemark().trim() + ")");
            }

        }

        return view;
    }


    private class ValueFilter extends Filter {

        /**
         * Runs on the filter's worker thread. An entry matches when its patient name or email
         * contains the query, ignoring case, or when its mobile number contains the query exactly;
         * "ann" matches the name "Joanne". An entry whose check throws, such as one with a null
         * field, is logged and left out.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString();
            ArrayList<Appointment> resultList;
            if (filterString.isEmpty()) {
                // Once published, both fields refer to the same list, so clearing or removing through
                // one also changes the other.
                resultList = mArrayList;
            } else {
                ArrayList<Appointment> filterList = new ArrayList<>();
                for (Appointment model : mArrayList) {
                    try {
                        if (model.getPatientName().toUpperCase()
                                .contains(filterString.toUpperCase()) || model.getEmail().toUpperCase().contains(filterString.toUpperCase()) || model.getMobileNumber().contains(filterString)) {
                            filterList.add(model);
                        }
                    } catch (Exception e) {
                        AppLogger.error(this.getClass().getSimpleName(),
                                "Exception", e.fillInStackTrace());
                    }
                }
                // Only a local list is set on the filter's worker thread; publishResults assigns
                // the field on the UI thread.
                resultList = filterList;
            }

            FilterResults results = new FilterResults();
            results.values = resultList;
            results.count = resultList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so the rows on screen are swapped and redrawn here; an empty
            // result tells the view to show its empty state.
            mStringFilterList = (ArrayList<Appointment>) results.values;
            if (mStringFilterList != null) {
                mView.showEmptyView(mStringFilterList.size() == 0);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        // Created on the first call and then reused, so every search goes through the same Filter
        // instance.
        if (valueFilter == null) {

            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }


    /**
     * Fields for both row layouts; only those found in the inflated layout are set, and the rest
     * stay null.
     */
    public class MyHolder {
        RelativeLayout doctorLayout;
        TextView editIcon;
        TextView iconMenu;
        TextView txtMemberName;
        TextView tvRecurringIcon;
        TextView txtDoctorName;
        TextView txtDate;
        TextView txtIconNext;
        TextView txtIconTrash;
        TextView txtIconEdit;
        TextView tvIconTrash;
        TextView Remark;
        ImageView userImage;
        LinearLayout layoutTrash;
        LinearLayout layoutEdit;
    }

    /**
     * Removes by equality from both the source list and the list on screen, so the item disappears
     * whether or not a search is active.
     */
    public void remove(int position, Appointment appointment) {
        mArrayList.remove(appointment);
        mStringFilterList.remove(appointment);

        notifyDataSetChanged();
    }
}
