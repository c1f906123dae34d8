/*
 * Lists doctor search results taken from DriefCaseApplication.getFamilyMembers() in a RecyclerView
 * and lets the user reorder them from a bottom sheet. The activity's doctorList is the same list
 * handed to DoctorSearchResultAdapter. Each sort reorders that list in place, passes it back
 * through setList, refreshes the adapter and closes the sheet. The edit option finishes the
 * activity, and the searched start and end dates from the intent go to the adapter.
 */
package apps.driefcase.com.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AppConstants;
import unnamed.DoctorSearchResult;
import unnamed.DoctorSearchResultAdapter;

public class DoctorSearchResultActivity extends AppBaseAppCompatActivity {
    private Context activityContext;
    /**
     * Shared by the adapter and all three sort methods. It holds DoctorSearchResult items, as the
     * comparator casts expect.
     */
    ArrayList doctorList;

    /**
     * Case-insensitive A to Z, so "bob" sorts before "Carol".
     */
    private static final Comparator nameComparator = (Comparator<DoctorSearchResult>) (o1, o2) -> o1.getDoctorName().compareToIgnoreCase(o2.getDoctorName());
    /**
     * Descending, because o2 is compared to o1: experiences 3, 10 and 7 sort to 10, 7, 3.
     */
    private final Comparator experienceComparator = (Comparator<DoctorSearchResult>) (o1, o2) -> Integer.valueOf(o2.getExperience()).compareTo(Integer.valueOf(o1.getExperience()));
    /**
     * Ascending by price as a float, so 500 and 250.5 sort to 250.5, 500.
     */
    private final Comparator feesComparator = (Comparator<DoctorSearchResult>) (o1, o2) -> Float.valueOf(o1.getPriceValue()).compareTo(Float.valueOf(o2.getPriceValue()));

    private void sortByExperience(DoctorSearchResultAdapter adapter, BottomSheetDialog bottomSheetDialog, View v) {
        // Collections.sort is stable, so doctors with equal experience keep their previous
        // relative order. The same holds for the name and fee sorts.
        Collections.sort(this.doctorList, experienceComparator);
        adapter.setList(doctorList);
        adapter.notifyDataSetChanged();
        bottomSheetDialog.dismiss();
    }

    private void sortByName(DoctorSearchResultAdapter adapter, BottomSheetDialog bottomSheetDialog, View v) {
        Collections.sort(this.doctorList, nameComparator);
        adapter.setList(doctorList);
        adapter.notifyDataSetChanged();
        bottomSheetDialog.dismiss();
    }

    private void sortByFees(DoctorSearchResultAdapter adapter, BottomSheetDialog bottomSheetDialog, View v) {
        Collections.sort(this.doctorList, feesComparator);
        adapter.setList(doctorList);
        adapter.notifyDataSetChanged();
        bottomSheetDialog.dismiss();
    }

    /**
     * Builds a new sheet on every tap. The listeners are bound after show, and each closes over
     * this sheet and the adapter so the chosen sort can dismiss it.
     */
    private void showSortDialog(DoctorSearchResultAdapter adapter, View v) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this.activityContext);
        bottomSheetDialog.setContentView(R.layout.doctor_sort_by_bottom_sheet);
        AppConstants.applyFontRecursively((ViewGroup) bottomSheetDialog.findViewById(R.id.parent));
        bottomSheetDialog.show();
        LinearLayout sortByExperience = bottomSheetDialog.findViewById(R.id.doctorExperience);
        LinearLayout sortByName = bottomSheetDialog.findViewById(R.id.doctorName);
        LinearLayout sortByFees = bottomSheetDialog.findViewById(R.id.consultationFees);
        sortByExperience.setOnClickListener(option -> sortByExperience(adapter, bottomSheetDialog, option));
        sortByName.setOnClickListener(option -> sortByName(adapter, bottomSheetDialog, option));
        sortByFees.setOnClickListener(option -> sortByFees(adapter, bottomSheetDialog, option));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_search_results);
        this.activityContext = DoctorSearchResultActivity.this;
        RecyclerView rvDoctorSearchResult = findViewById(R.id.rv_doctor_search_result);
        ImageView backBtn = findViewById(R.id.backSearchResults);
        backBtn.setOnClickListener(v -> {
            onBackPressed();
        });
        ViewGroup viewGroup = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(viewGroup);
        // Assigned before the adapter is built, so the adapter and the sorts share this one list.
        doctorList= DriefCaseApplication.getFamilyMembers();
        String checkSearchStartDate = "", checkSearchEndDate = "";
        if (getIntent() != null) {
            // getStringExtra returns null for a missing extra, so a launching intent without the
            // dates replaces the empty defaults with null.
            checkSearchStartDate = getIntent().getStringExtra("searchedStartDate");
            checkSearchEndDate = getIntent().getStringExtra("searchedEndDate");
        }


        DoctorSearchResultAdapter adapter = new DoctorSearchResultAdapter(activityContext,
                doctorList, checkSearchStartDate, checkSearchEndDate);
        rvDoctorSearchResult.setLayoutManager(new LinearLayoutManager(activityContext));
        rvDoctorSearchResult.setAdapter(adapter);
        LinearLayout editSearchResult = findViewById(R.id.editSearchResult);
        // Leaving edits nothing here; the activity just closes.
        editSearchResult.setOnClickListener(v-> finish());
        LinearLayout sortByLayout = findViewById(R.id.sortByLayout);
        sortByLayout.setOnClickListener(v->showSortDialog(adapter,v));
    }
}
