/*
 * Backs an ExpandableListView whose groups are the VaccineBean entries in vaccineGroups and whose
 * rows are the VaccineChildBean lists stored in childrenByGroup under each group's age id. Tapping
 * a row or its date button opens showVaccinePopup in update mode, and a group's add button opens
 * it in insert mode. The popup and its helpers share state through fields such as confirmed,
 * notGiven and vaccineId, which are reset whenever a popup opens or closes. OK saves only once
 * confirmed is true; saving shows a loader, refreshes the auth token, then enqueues the request
 * through submitVaccine, whose VaccineSaveCallback reloads the list into this adapter.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.driefcase.com.R;
import apps.driefcase.com.model.VaccineBean;
import apps.driefcase.com.model.VaccineChildBean;
import apps.driefcase.com.requestmodels.AddVaccineRequestModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class VaccineExpandableAdapter extends BaseExpandableListAdapter {
    Context context;
    LayoutInflater inflater;
    Activity activity;
    String userId;
    /**
     * Parsed with the pattern "MM/dd/yyyy" when saveVaccine checks a given date against it, e.g.
     * "06/10/2020".
     */
    private String birthDate;
    /**
     * Set to match the mode of the popup being shown, and cleared by every reset of the popup
     * state.
     */
    boolean updateMode;
    boolean insertMode;
    /**
     * Gates the popup's OK button: while false, OK opens a confirmation dialog instead of saving.
     * Update mode sets it true at once; insert mode sets it true only after a matching suggestion
     * is chosen or a confirmation dialog's save button is pressed.
     */
    boolean confirmed = false;
    /**
     * Restored to this constant each time a popup opens or closes; onVaccineFocusChanged replaces
     * it with the id of the chosen suggestion.
     */
    String vaccineId = "00000000-0000-0000-0000-000000000000";
    /**
     * Indexed by group position; each VaccineBean's age id is the key into childrenByGroup for
     * that group's List of VaccineChildBean.
     */
    List vaccineGroups;
    HashMap childrenByGroup;
    /**
     * Handed to the VaccineSuggestAdapter that feeds the autocomplete field in insert mode.
     */
    List vaccineSuggestions;
    /**
     * Parsed from the position tag of the tapped row, date button or add button.
     */
    int selectedGroup = 0;
    int selectedChild = 0;
    /**
     * Set by saveVaccine to the validated date in "dd-MM-yy" form; remarks is set from the batch
     * field in update mode.
     */
    String givenDate = "";
    String remarks = "";
    /**
     * True after the "no" option is picked in the popup; in update mode it stops the save request
     * from being sent.
     */
    boolean notGiven = false;

    public VaccineExpandableAdapter(String userId, String birthDate, Activity activity, Context context, List vaccineGroups, HashMap childrenByGroup, List vaccineSuggestions){
        this.userId = userId;
        this.context = context;
        this.activity = activity;
        this.vaccineGroups = vaccineGroups;
        this.childrenByGroup = childrenByGroup;
        this.vaccineSuggestions = vaccineSuggestions;
        this.birthDate = birthDate;
        // Row and group views inflate through this context-derived inflater, while popups inflate
        // from the activity.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Acts only when the autocomplete field loses focus in insert mode. It copies the suggestion
     * adapter's selected vaccine id and sets confirmed when the text matches an existing vaccine.
     * For any other non-empty text it opens a confirmation dialog whose Save and Close buttons set
     * confirmed to true or false through ConfirmSaveListener and ConfirmCancelListener.
     */
    private void onVaccineFocusChanged(AutoCompleteTextView vaccineTxt, String mode,
                                       View v, boolean hasFocus) {
        if (hasFocus) {
            return;
        }

        VaccineSuggestAdapter vsAdapter = (VaccineSuggestAdapter) vaccineTxt.getAdapter();
        // Returns for update mode, and for a field without a VaccineSuggestAdapter, which only
        // insert mode attaches.
        if (!mode.equals("insert") || vsAdapter == null) {
            return;
        }

        if (!hasFocus) {
            vaccineId = vsAdapter.getSelectedVaccineId();

            if (vsAdapter.isExistingVaccine()) {
                confirmed = true;
            }

            // A typed name that matches no known vaccine must be confirmed as a new one
            if (!vaccineTxt.getText().toString().trim().isEmpty() && !vsAdapter.isExistingVaccine()) {
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_add_new_vaccine_cinfirmation);
                ViewGroup parentView = dialog.findViewById(R.id.parent);
                AppConstants.applyFontRecursively(parentView);

                TextView title = dialog.findViewById(R.id.dialog_title);
                title.setText(activity.getString(R.string.vaccine_colon) + vaccineTxt.getText()
                        + activity.getString(R.string.add_new_vaccine));

                Button saveBtn, cancelBtn;
                saveBtn = dialog.findViewById(R.id.btnSave);
                cancelBtn = dialog.findViewById(R.id.btnClose);

                saveBtn.setOnClickListener(
                        new ConfirmSaveListener(this, dialog));
                cancelBtn.setOnClickListener(
                        new ConfirmCancelListener(this, dialog));

                // Not cancelable, so the dialog closes only through its two buttons, and each of
                // them sets confirmed.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Clears the same popup state as the close and cancel handlers in showVaccinePopup, then
     * dismisses the given dialog; the back button uses it.
     */
    private void resetAndDismiss(AlertDialog popupDialog, View view) {
        updateMode = false;
        insertMode = false;
        notGiven = false;
        vaccineId = "00000000-0000-0000-0000-000000000000";
        confirmed = false;
        popupDialog.dismiss();
    }

    private void submitVaccine(AddVaccineRequestModel model, String token, int statusCode, String errorMessage) {
        // Posts the model with the refreshed token. VaccineSaveCallback hides the loader shown by
        // sendVaccineRequest and, on a successful save, requests the updated list.
        Call<String> vaccine = ApiClient.getClient("").getService("").addVaccineByUser(token, model);
        vaccine.enqueue(new VaccineSaveCallback(this));
    }

    /**
     * Parses a date in "MM/dd/yyyy" form and reports whether it lies before the current moment;
     * any exception from parsing yields false. VaccineListCallback uses it to mark an ungiven
     * vaccine "NA" once its due date, e.g. "01/15/2020", has passed.
     */
    public boolean isPastDate(String dateStr) {
        try {
            return DateUtils.parseDate(dateStr, "MM/dd/yyyy").before(new Date());

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Converts a date string between two SimpleDateFormat patterns. If parsing fails, the current
     * date is formatted instead, so bad input produces today's date rather than an error. For
     * example, "03/07/2021" converted from "MM/dd/yyyy" to "dd-MMM-yy" gives "07-Mar-21" in an
     * English locale.
     */
    public String reformatDate(String dateStr, String fromFormat, String toFormat)
    {
        Date dateObj = new Date();
        try {
            SimpleDateFormat curFormat = new SimpleDateFormat(fromFormat);
            dateObj = curFormat.parse(dateStr);
        }catch (ParseException e){}
        SimpleDateFormat postFormater = new SimpleDateFormat(toFormat);
        return postFormater.format(dateObj);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        VaccineBean vaccineBean = (VaccineBean)vaccineGroups.get(groupPosition);
        List<VaccineChildBean> itemList = (List<VaccineChildBean>)childrenByGroup
                .get(vaccineBean.getAgeId());
        return itemList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one vaccine row. A recycled view's tag holds its ChildViewHolder, so view lookups and
     * font setup happen only when a layout is first inflated.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        View childView = convertView;

        if (childView == null) {
            childViewHolder = new ChildViewHolder();
            childView = inflater.inflate(R.layout.child_layout, parent, false);
            ViewGroup parentView = childView.findViewById(R.id.parent);
            AppConstants.applyFontRecursively(parentView);
            childViewHolder.vaccineNameText = childView.findViewById(R.id.vaccinename);
            childViewHolder.givenOnText = childView.findViewById(R.id.givenon_tv);
            childViewHolder.rowLayout = childView.findViewById(R.id.linearLayout1);
            childViewHolder.datePickerButton = childView.findViewById(R.id.datepickerBtn);
            childViewHolder.statusIcon = childView.findViewById(R.id.vaccine_status);
            childViewHolder.checkIcon = childView.findViewById(R.id.icCheck);
            childView.setTag(childViewHolder);
        }
        else {
            childViewHolder = (ChildViewHolder) childView.getTag();
        }

        // Tags are rewritten on every bind because a recycled view still carries the positions of
        // the row it showed before; the click handlers parse them back.
        childViewHolder.datePickerButton.setTag(groupPosition + "," + childPosition);
        childViewHolder.rowLayout.setTag(groupPosition + "," + childPosition);
        final VaccineChildBean vaccineChildBean = (VaccineChildBean)getChild(groupPosition, childPosition);

        // A non-empty short name is used in place of the full vaccine name.
        String vaccineName = vaccineChildBean.getShortName() != null && !vaccineChildBean.getShortName().isEmpty()
                ? vaccineChildBean.getShortName() : vaccineChildBean.getVaccineName();

        // Names longer than 33 characters are cut to their first 30 plus "...", so a 40-character
        // name shows as 33 characters.
        if (vaccineName.length() > 33) {
            vaccineName = vaccineName.substring(0, 30) + "...";
        }

        childViewHolder.vaccineNameText.setText(vaccineName);
        // Given dates have three states: "NA" for a vaccine past due and not given, empty for one
        // not yet due, and otherwise a "dd-MM-yy" date. "NA" is shown as blank.
        childViewHolder.givenOnText.setText(vaccineChildBean.getGivenDate().equals("NA")?
                "" : vaccineChildBean.getGivenDate());

        try {
            // A real date is redisplayed with a month abbreviation, e.g. "05-03-21" becomes
            // "05-Mar-21"; if DateUtils throws, the raw text set just above stays.
            if(!vaccineChildBean.getGivenDate().trim().equals("NA") && !vaccineChildBean.getGivenDate().trim().isEmpty())
            {
                String reFormattedDate = DateUtils.reformatDate(vaccineChildBean.getGivenDate(), "dd-MM-yy", "dd-MMM-yy");
                childViewHolder.givenOnText.setText(reFormattedDate);
            }
        } catch (Exception e) {

        }

        // Both the row and its date button record the tag's positions in selectedGroup and
        // selectedChild, then open the update popup for the positions captured at bind time.
        childViewHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String indexArray[] = v.getTag().toString().split(",");
                selectedGroup = Integer.parseInt(indexArray[0]);
                selectedChild = Integer.parseInt(indexArray[1]);
                showVaccinePopup("update",groupPosition,childPosition);
            }
        });
        childViewHolder.datePickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String indexArray[] = v.getTag().toString().split(",");
                selectedGroup = Integer.parseInt(indexArray[0]);
                selectedChild = Integer.parseInt(indexArray[1]);

                showVaccinePopup("update", groupPosition, childPosition);
            }
        });

        // "NA" rows and empty rows get a white background without the check icon; rows with a real
        // date get the grey rounded background and the check icon.
        if(vaccineChildBean.getGivenDate().equals("NA"))
        {
            childViewHolder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            childViewHolder.checkIcon.setVisibility(View.GONE);
        }
        else if (!vaccineChildBean.getGivenDate().isEmpty() && !vaccineChildBean.getGivenDate().equals("NA")) {
            childViewHolder.rowLayout.setBackground(activity.getResources().getDrawable(R.drawable.bg_gray_round_corner));
            childViewHolder.checkIcon.setVisibility(View.VISIBLE);
        }
        else {
            childViewHolder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            childViewHolder.checkIcon.setVisibility(View.GONE);
        }
        return childView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        VaccineBean vaccineBean = (VaccineBean)vaccineGroups.get(groupPosition);
        List<VaccineChildBean> childList = (List<VaccineChildBean>)childrenByGroup.get(vaccineBean.getAgeId());
        // A group with no list stored under its age id reports zero children.
        if (childList != null) {
            return childList.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return vaccineGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (vaccineGroups != null) {
            return vaccineGroups.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Expands its own group each time it is bound, so groups are reopened whenever they are drawn.
     * The header shows the age, the due date and a given-count label, and its add button is tagged
     * with the group position.
     */
    @Override
    public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
        ((ExpandableListView)parent).expandGroup(position);
        GroupViewHolder groupViewHolder = null;
        View groupView = convertView;
        if (groupView == null) {
            groupViewHolder = new GroupViewHolder();
            groupView = inflater.inflate(R.layout.box_layout, parent, false);
            ViewGroup parentView = groupView.findViewById(R.id.parent);
            AppConstants.applyFontRecursively(parentView);

            groupViewHolder.ageText = groupView.findViewById(R.id.age_txt);
            groupViewHolder.givenCountText = groupView.findViewById(R.id.given_vaccine_no);
            groupViewHolder.dueText = groupView.findViewById(R.id.dueon_txt);
            groupViewHolder.addButton = groupView.findViewById(R.id.addImgBtn);
            groupView.setTag(groupViewHolder);
        }
        else {
            groupViewHolder = (GroupViewHolder) groupView.getTag();
        }

        VaccineBean vaccineBean = (VaccineBean)vaccineGroups.get(position);
        List<VaccineChildBean> childList = (List<VaccineChildBean>)childrenByGroup.get(vaccineBean.getAgeId());

        // Counts children with a real date, leaving out empty and "NA" entries; dates "05-03-21",
        // "NA" and "" give the label "( 1 / 3 )".
        int givenCount = 0;
        for (int i = 0; i < childList.size(); i++) {
            VaccineChildBean vaccineChildBean = childList.get(i);
            if (!vaccineChildBean.getGivenDate().isEmpty() && !vaccineChildBean.getGivenDate().equals("NA")) {
                givenCount++;
            }
        }

        String GivenCount ="( " + givenCount + " / " + childList.size() + " )";
        groupViewHolder.givenCountText.setText(GivenCount);
        groupViewHolder.ageText.setText(vaccineBean.getAge());
        groupViewHolder.dueText.setText(vaccineBean.getDueDate());
        groupViewHolder.addButton.setTag( ""+position);
        groupViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Insert opens with child position 0, which the insert path never reads.
                selectedGroup = Integer.parseInt(v.getTag().toString());
                showVaccinePopup("insert",selectedGroup, 0);
            }
        });
        return groupView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows report as not selectable; taps are handled by the click listeners set on each row
        // layout and date button.
        return false;
    }

    /**
     * Builds a new popup on every call. mode is "insert" or "update", and groupId and childId are
     * positions into vaccineGroups and into that group's child list. The shared fields are reset
     * first because they keep their values from any previous popup.
     */
    public void showVaccinePopup(String mode, int groupId, int childId){
        updateMode = false;
        insertMode = false;
        notGiven = false;
        vaccineId = "00000000-0000-0000-0000-000000000000";

        View popupView;
        LayoutInflater popupInflater = LayoutInflater.from(activity);
        popupView = popupInflater.inflate(R.layout.popup_layout, null);
        ViewGroup parentView = popupView.findViewById(R.id.parent);
        AppConstants.applyFontRecursively(parentView);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        Button ok_btn = popupView.findViewById(R.id.ok_btn);
        Button cancel_btn = popupView.findViewById(R.id.cancel_btn);
        LinearLayout givenYes = popupView.findViewById(R.id.given_yes);
        LinearLayout givenNo = popupView.findViewById(R.id.given_no);
        LinearLayout givenLayout = popupView.findViewById(R.id.given_linearlayout);
        ImageView yes = popupView.findViewById(R.id.icYes);
        ImageView no = popupView.findViewById(R.id.icNo);
        View deviderLine = popupView.findViewById(R.id.deviderLine);
        DatePicker datePicker = popupView.findViewById(R.id.give_on);
        TextView tvGiven = popupView.findViewById(R.id.tvGiven);
        ImageButton close = popupView.findViewById(R.id.tvclose);
        AutoCompleteTextView vaccineText = popupView.findViewById(R.id.vaccine_autocomplete_txt);
        // Cleared for every popup; update mode raises it again below.
        confirmed = false;
        ImageButton back = popupView.findViewById(R.id.backBtn);

        // The two options swap the radio icons, show or hide the date picker and divider, and set
        // notGiven.
        givenYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_radio_checked));
                no.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_rectangle_663));
                deviderLine.setVisibility(View.VISIBLE);
                datePicker.setVisibility(View.VISIBLE);
                notGiven = false;
            }
        });

        givenNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_rectangle_663));
                no.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_radio_checked));
                deviderLine.setVisibility(View.GONE);
                datePicker.setVisibility(View.GONE);
                notGiven = true;
            }
        });

        // Insert mode hides the given options and the vaccine layout, and attaches a suggestion
        // adapter that starts offering matches after two typed characters.
        if (mode.equals("insert")) {
            tvGiven.setText(context.getString(R.string.given));
            deviderLine.setVisibility(View.GONE);
            TextView age = popupView.findViewById(R.id.age_txt);
            VaccineBean vaccineBean = (VaccineBean) vaccineGroups.get(groupId);
            age.setText(vaccineBean.getAge());
            givenLayout.setVisibility(View.GONE);
            insertMode = true;
            LinearLayout vaccineLayout = popupView.findViewById(R.id.vaccineLayout);
            vaccineLayout.setVisibility(View.GONE);
            VaccineSuggestAdapter adapter = new VaccineSuggestAdapter(activity,
                    vaccineLayout,
                    vaccineText,
                    R.layout.popup_layout,
                    R.id.row_item,
                    vaccineSuggestions);
            vaccineText.setThreshold(2);
            vaccineText.setAdapter(adapter);

        } else if(mode.equals("update")) {
            tvGiven.setText(context.getString(R.string.given_colon));
            deviderLine.setVisibility(View.VISIBLE);
            updateMode = true;
            // An existing record needs no new-vaccine confirmation, so OK goes straight to saving.
            confirmed = true;

            givenLayout.setVisibility(View.VISIBLE);
            // The vaccine name cannot be edited in update mode.
            vaccineText.setEnabled(false);
            EditText vaccine = popupView.findViewById(R.id.vaccine_txt);
            TextView age = popupView.findViewById(R.id.age_txt);
            EditText batch = popupView.findViewById(R.id.batch_txt);

            VaccineBean vaccineBean = (VaccineBean) vaccineGroups.get(groupId);
            age.setText(vaccineBean.getAge());

            List<VaccineChildBean> itemList =
                    (List<VaccineChildBean>) childrenByGroup.get(vaccineBean.getAgeId());

            vaccineText.setText(itemList.get(childId).getVaccineName());

            VaccineBean vaccineBean1 = (VaccineBean) vaccineGroups.get(groupId);
            VaccineChildBean vaccineChildBean = ((List<VaccineChildBean>) childrenByGroup
                    .get(vaccineBean1.getAgeId())).get(childId);
            String givenOn = vaccineChildBean.getGivenDate();
            batch.setText(vaccineChildBean.getRemark());

            // A stored "NA" is not empty, so it also checks the "yes" option. It then fails to
            // parse and leaves the picker at its default date. An empty date leaves both icons as
            // laid out.
            if (!givenOn.isEmpty()) {
                yes.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_radio_checked));
                no.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_rectangle_663));
                DatePicker vaccinedDate = popupView.findViewById(R.id.give_on);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");

                try {
                    // Stored dates are "dd-MM-yy"; "05-03-21" sets the picker to 5 March 2021,
                    // using Calendar's zero-based month just as DatePicker expects.
                    Date givenDate = sdf.parse(givenOn);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(givenDate);
                    vaccinedDate.updateDate(cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH));
                }catch (Exception e) {
                }
            }

        }

        // The listener is attached in both modes, but onVaccineFocusChanged ignores update mode.
        vaccineText.setOnFocusChangeListener((v, hasFocus) -> {onVaccineFocusChanged(
                vaccineText,
                mode,
                v,
                hasFocus);
        });

        alertDialog.setView(popupView);
        // Not cancelable, so the popup closes only through close, back, cancel or a save path;
        // close, back and cancel each reset the shared state.
        alertDialog.setCancelable(false);
        final AlertDialog dialog = alertDialog.create();
        dialog.getWindow().setBackgroundDrawable(context.
                getResources().getDrawable(R.drawable.transparent));
        dialog.show();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMode = false;
                insertMode = false;
                notGiven = false;
                vaccineId = "00000000-0000-0000-0000-000000000000";
                confirmed = false;
                dialog.dismiss();
            }
        });

        back.setOnClickListener(view -> resetAndDismiss(dialog, view));

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMode = false;
                insertMode = false;
                notGiven = false;
                vaccineId = "00000000-0000-0000-0000-000000000000";
                confirmed = false;
                dialog.dismiss();
            }
        });

        // While unconfirmed, OK opens the confirmation dialog with saving enabled, and that
        // dialog's save button runs saveVaccine itself.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!confirmed) {
                    showConfirmDialog(true, vaccineText.getText().toString().trim());
                    return;
                }
                saveVaccine();
            }

            // Parses a "dd-MM-yy" date and reports whether it is after the current moment.
            private boolean isFutureDate(String mediaFileDate) {
                Date date = parseDate(mediaFileDate, "dd-MM-yy");
                Calendar cal = Calendar.getInstance();
                return date.after(new Date());
            }

            // Same conversion as the adapter's own reformatDate, including the fallback to the
            // current date when parsing fails.
            private String reformatDate(String dateStr, String fromFormat, String toFormat)
            {
                Date dateObj = new Date();
                try {
                    SimpleDateFormat curFormat = new SimpleDateFormat(fromFormat);
                    dateObj = curFormat.parse(dateStr);
                }catch (ParseException e){}
                SimpleDateFormat postFormater = new SimpleDateFormat(toFormat);
                return postFormater.format(dateObj);
            }

            // Returns null instead of throwing when the text does not match the pattern.
            private Date parseDate(String mediaFileDate, String fromFormat) {
                SimpleDateFormat sdf = new SimpleDateFormat(fromFormat);
                Date dateForm;
                try {
                    dateForm = sdf.parse(mediaFileDate);
                } catch (Exception ex) {
                    dateForm = null;
                }
                return dateForm;
            }

            // Reads the picker and validates the date, plus a non-empty name for insert, then
            // builds and sends the request. A failed check shows a toast and returns with the
            // popup still open. confirmed keeps its value, so the next OK skips the confirmation.
            private void saveVaccine() {
                if (mode.equals("insert")) {
                    AddVaccineRequestModel addVaccineRequestModel = new AddVaccineRequestModel();
                    EditText batch = popupView.findViewById(R.id.batch_txt);
                    DatePicker vaccinedDate = popupView.findViewById(R.id.give_on);
                    // The day is not padded but the month is: day 5, month index 2 and year 2021
                    // give "5-03-2021". Lenient parsing accepts the single digit, and the reformat
                    // yields "05-03-21".
                    String date = vaccinedDate.getDayOfMonth() + "-" + (vaccinedDate.getMonth() + 1 < 10 ? ("0" + (vaccinedDate.getMonth() + 1)) : (vaccinedDate.getMonth() + 1)) + "-" + vaccinedDate.getYear();
                    date = reformatDate(date, "dd-MM-yyyy", "dd-MM-yy");

                    if (vaccineText.getText().toString().trim().isEmpty()) {
                        ToastHelper.getInstance().showToast(activity, activity.getString(R.string.Please_enter_vaccine));
                        return;
                    }

                    // A date after the current moment is rejected; today's date passes.
                    if (isFutureDate(date)) {
                        ToastHelper.getInstance().showToast(activity, context.getString(R.string.given_date_cannot_be_greater_than_current_date));
                        return;
                    }

                    if(!date.isEmpty()) {
                        // The outer-class qualifier reaches the adapter field because a local of
                        // the same name is declared here. A given date before the birth date is
                        // rejected, but the same day passes because after is strict. Example:
                        // birth "06/10/2020" with given "05-06-20" is refused.
                        Date birthDate = parseDate(VaccineExpandableAdapter.this.birthDate, "MM/dd/yyyy");
                        Date givenDate = parseDate(date, "dd-MM-yy");

                        if (birthDate.after(givenDate)) {
                            ToastHelper.getInstance().showToast(activity, context.getString(R.string.given_date_cannot_be_smaller_than_birth_date));
                            return;
                        }
                    }

                    // This writes the adapter field; the local givenDate went out of scope with
                    // the block above.
                    givenDate = date;

                    VaccineBean vaccineBean = (VaccineBean) vaccineGroups.get(groupId);
                    addVaccineRequestModel.Mode = "insert";
                    addVaccineRequestModel.UserId = userId;
                    addVaccineRequestModel.AgeGroupId = vaccineBean.getAgeId();

                    addVaccineRequestModel.VaccineId = "00000000-0000-0000-0000-000000000000";
                    addVaccineRequestModel.VaccineName = vaccineText.getText().toString().trim();
                    // The server receives "MM-dd-yyyy", e.g. "05-03-21" is sent as "03-05-2021".
                    addVaccineRequestModel.GivenOn = reformatDate(date, "dd-MM-yy", "MM-dd-yyyy");
                    addVaccineRequestModel.Remarks = batch.getText().toString().trim();
                    sendVaccineRequest(addVaccineRequestModel);
                } else if(mode.equals("update")) {
                    EditText vaccineEditText = popupView.findViewById(R.id.vaccine_txt);
                    EditText batch = popupView.findViewById(R.id.batch_txt);
                    DatePicker vaccinedDate = popupView.findViewById(R.id.give_on);
                    vaccineEditText.setEnabled(false);

                    String date = vaccinedDate.getDayOfMonth() + "-" + (vaccinedDate.getMonth() + 1 < 10 ? ("0" + (vaccinedDate.getMonth() + 1)) : (vaccinedDate.getMonth() + 1)) + "-" + vaccinedDate.getYear();
                    date = reformatDate(date, "dd-MM-yyyy", "dd-MM-yy");

                    if (isFutureDate(date)) {
                        ToastHelper.getInstance().showToast(activity, context.getString(R.string.given_date_cannot_be_greater_than_current_date));
                        return;
                    }

                    if(!date.isEmpty()) {
                        Date birthDate = parseDate(VaccineExpandableAdapter.this.birthDate, "MM/dd/yyyy");
                        Date givenDate = parseDate(date, "dd-MM-yy");

                        if (birthDate.after(givenDate)) {
                            ToastHelper.getInstance().showToast(activity, context.getString(R.string.given_date_cannot_be_smaller_than_birth_date));
                            return;
                        }
                    }

                    // Kept in the adapter fields along with the batch text as remarks.
                    givenDate = date;
                    remarks = batch.getText().toString().trim();
                    VaccineBean vaccineBean = (VaccineBean) vaccineGroups.get(groupId);

                    List<VaccineChildBean> vaccineChildBeanList = (List<VaccineChildBean>) childrenByGroup
                            .get(vaccineBean.getAgeId());

                    VaccineChildBean vaccineChildBean = vaccineChildBeanList.get(childId);

                    AddVaccineRequestModel addVaccineRequestModel = new AddVaccineRequestModel();
                    addVaccineRequestModel.Mode = "update";
                    addVaccineRequestModel.UserId = userId;
                    addVaccineRequestModel.AgeGroupId = vaccineBean.getAgeId();
                    addVaccineRequestModel.VaccineId = vaccineChildBean.getVaccineId();
                    addVaccineRequestModel.VaccineName = vaccineText.getText().toString().trim();
                    addVaccineRequestModel.Remarks = batch.getText().toString().trim();

                    // With "no" picked, nothing is sent and the popup just closes.
                    if (!notGiven) {
                        addVaccineRequestModel.GivenOn = reformatDate(date, "dd-MM-yy", "MM-dd-yyyy");
                        sendVaccineRequest(addVaccineRequestModel);
                    }

                    dialog.dismiss();
                }
                // Reached in both modes, so a validated insert closes the popup as soon as its
                // request is started.
                dialog.dismiss();
            }

            // Shows the new-vaccine confirmation; saveNotCancel decides whether pressing its save
            // button also runs saveVaccine. The local dialog declared here hides the popup's own
            // dialog inside this method.
            private void showConfirmDialog(boolean saveNotCancel, String vaccineName) {
                confirmed = false;
                Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_add_new_vaccine_cinfirmation);
                ViewGroup parentView = dialog.findViewById(R.id.parent);
                AppConstants.applyFontRecursively(parentView);

                TextView title = dialog.findViewById(R.id.dialog_title);
                title.setText(activity.getString(R.string.vaccine_colon)
                    + vaccineName
                    + activity.getString(R.string.add_new_vaccine));
                Button saveBtn, cancelBtn;
                saveBtn = dialog.findViewById(R.id.btnSave);
                cancelBtn = dialog.findViewById(R.id.btnClose);

                saveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmed = true;
                        dialog.dismiss();
                        if (saveNotCancel) {
                            saveVaccine();
                        }
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmed = false;
                        dialog.dismiss();
                    }
                });

                // Can be closed only through its buttons, and each of them sets confirmed.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    /**
     * Holds a group header's views, found once per inflated layout and kept in its tag.
     */
    public class GroupViewHolder
    {
        TextView ageText;
        TextView givenCountText;
        TextView dueText;
        TextView addButton;
    }

    /**
     * Holds a vaccine row's views, found once per inflated layout and kept in its tag.
     */
    public class ChildViewHolder {
        TextView vaccineNameText;
        TextView givenOnText;
        ImageView datePickerButton;
        LinearLayout rowLayout;
        ImageView statusIcon;
        ImageView checkIcon;
    }

    /**
     * Shows the loader, then refreshes the auth token and passes the result to submitVaccine;
     * VaccineSaveCallback hides the loader in both of its outcomes.
     */
    public void sendVaccineRequest(AddVaccineRequestModel model) {
        LoaderManager.getInstance().showLoader();
        new AuthTokenManager(context, (token, statusCode, errorMessage) -> {
            submitVaccine(model, token, statusCode, errorMessage);
        }).refreshToken();
    }
}
