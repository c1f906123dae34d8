/*
 * Lists blood bank centers from DriefCaseApplication.getBloodStockList and lets the user re-sort
 * them. onCreate binds the views, the back button and the analytics clients once. onResume reads
 * the list each time the screen comes to the front and closes the screen when the list is null or
 * empty; otherwise it builds a fresh adapter and the edit and sort listeners. Both listeners log
 * to Firebase Analytics and CleverTap, and the sort listener's bottom sheet reorders the same list
 * in place and refreshes the adapter.
 */
package apps.driefcase.com.bloodbank;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppBaseAppCompatActivity;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AppConstants;

public class BloodStockAvailabilityListActivity extends AppBaseAppCompatActivity {

    private Context mContext;
    private RecyclerView rvBloodBankList;
    private LinearLayout editSearchResult;
    private LinearLayout sortByLayout;
    private CleverTapAPI cleverTapAPI;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Case is ignored, so names such as abc and ABC compare equal and keep their earlier order,
     * because Collections.sort is stable.
     */
    private static final Comparator<BloodStockCenterDetails> centerName =
            (s1, s2) -> s1.getBloodBankCenterName()
                    .compareToIgnoreCase(s2.getBloodBankCenterName());

    // Highest number of available units first
    private static final Comparator<BloodStockCenterDetails> availableBloodUnits =
            (s1, s2) -> Integer.compare(s2.getBloodBankCenterBloodUnits(), s1.getBloodBankCenterBloodUnits());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_bank_list);
        // This must run after setContentView, because the views under the parent root exist only
        // once the layout is inflated.
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        mContext = BloodStockAvailabilityListActivity.this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        cleverTapAPI = CleverTapAPI.getDefaultInstance(mContext);
        rvBloodBankList = findViewById(R.id.rvBloodBankList);
        editSearchResult = findViewById(R.id.editSearchResult);
        sortByLayout = findViewById(R.id.sortByLayout);
        ImageView backView = findViewById(R.id.icBack);
        backView.setOnClickListener(view -> finish());
        DriefCaseApplication.setHostContext(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<BloodStockCenterDetails> bloodBankCenters = DriefCaseApplication.getBloodStockList();
        // A null list and an empty list both leave nothing to show, so the screen closes instead
        // of showing an empty list.
        if (bloodBankCenters != null) {
            if (bloodBankCenters.isEmpty()) {
                finish();
            } else {
                BloodStockAvailabilityAdapter bloodStockAdapter = new BloodStockAvailabilityAdapter(mContext, bloodBankCenters);
                // Each resume replaces the adapter and the listeners, so they always refer to the
                // list read just above.
                rvBloodBankList.setLayoutManager(new LinearLayoutManager(mContext));
                rvBloodBankList.setAdapter(bloodStockAdapter);
                editSearchResult.setOnClickListener(view -> {
                    mFirebaseAnalytics.logEvent("blood_bank_result_edit_btn_clicked", new Bundle());
                    cleverTapAPI.pushEvent("Blood Bank Search Result Edit Button Clicked");
                    finish();
                });
                sortByLayout.setOnClickListener(view -> {
                    mFirebaseAnalytics.logEvent("blood_bank_result_sort_by_btn_clicked", new Bundle());
                    cleverTapAPI.pushEvent("Blood Bank Search Result Sort By Button Clicked");
                    // A new bottom sheet is built on every tap, so nothing from an earlier one
                    // carries over.
                    BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(mContext);
                    mBottomSheetDialog.setContentView(R.layout.blood_bank_sort_by_bottom_sheet);
                    AppConstants.applyFontRecursively((ViewGroup) mBottomSheetDialog.findViewById(R.id.parent));
                    mBottomSheetDialog.show();
                    LinearLayout bloodBankName = mBottomSheetDialog.findViewById(R.id.bloodBankName);
                    LinearLayout availableUnits = mBottomSheetDialog.findViewById(R.id.availableUnits);
                    bloodBankName.setOnClickListener(v -> {
                        // Collections.sort reorders bloodBankCenters itself, so handing the same
                        // list back and calling notifyDataSetChanged redraws every row in the new
                        // order.
                        Collections.sort(bloodBankCenters, centerName);
                        bloodStockAdapter.setList(bloodBankCenters);
                        bloodStockAdapter.notifyDataSetChanged();
                        mBottomSheetDialog.dismiss();
                    });
                    availableUnits.setOnClickListener(v -> {
                        // Larger counts come first: units 5, 12 and 0 become 12, 5, 0.
                        // Integer.compare avoids the overflow that subtracting two ints could
                        // cause.
                        Collections.sort(bloodBankCenters, availableBloodUnits);
                        bloodStockAdapter.setList(bloodBankCenters);
                        bloodStockAdapter.notifyDataSetChanged();
                        mBottomSheetDialog.dismiss();
                    });
                });
            }
        } else {
            finish();
        }
    }
}
