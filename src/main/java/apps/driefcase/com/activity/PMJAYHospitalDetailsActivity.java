/*
 * Shows the details of one hospital whose fields arrive as Intent string extras, and turns the
 * location, phone and email rows into launches of a map search, the dialer and a mail composer.
 * Each tap first logs one Firebase event and one CleverTap event, then starts the external app,
 * and shows a toast if that fails. The values passed to the launches are the same strings read in
 * onCreate, not whatever the TextViews show. The back icon and system back both just finish the
 * activity.
 */
package apps.driefcase.com.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import apps.driefcase.com.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.AppConstants;
import androidx.activity.OnBackPressedCallback;
import unnamed.ToastHelper;

public class PMJAYHospitalDetailsActivity extends AppBaseAppCompatActivity {

    /**
     * Both analytics clients are set in onCreate, before any click listener is attached, so the
     * three launch methods can use them without null checks.
     */
    private FirebaseAnalytics analytics;
    private com.clevertap.android.sdk.CleverTapAPI cleverTapApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_jay_hospital_details);
        AppConstants.applyFontRecursively((ViewGroup) findViewById(R.id.parent));
        analytics = FirebaseAnalytics.getInstance(this);
        cleverTapApi = com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this);
        PMJAYHospitalDetailsActivity activity = this;
        ((ImageView) findViewById(R.id.icBack)).setOnClickListener(view -> finish());
        TextView hospitalNameView = findViewById(R.id.tvHospitalName);
        TextView facilityIdView = findViewById(R.id.tvFacilityId);
        TextView facilityTypeView = findViewById(R.id.tvFacilityType);
        TextView specialitiesView = findViewById(R.id.tvSpecialities);
        TextView establishmentDateView = findViewById(R.id.tvEstablishmentDate);
        TextView empaneledDateView = findViewById(R.id.tvEmpaneledDate);
        TextView addressView = findViewById(R.id.tvAddress);
        TextView mobileNumberView = findViewById(R.id.tvMobileNumber);
        TextView emailAddressView = findViewById(R.id.tvEmailAddress);
        // getStringExtra returns null for an absent key, and TextView.setText(null) displays empty
        // text, so missing extras leave blank rows rather than failing.
        String facilityName = getIntent().getStringExtra("facilityName");
        String facilityId = getIntent().getStringExtra("facilityId");
        String facilityType = getIntent().getStringExtra("facilityType");
        String specialities = getIntent().getStringExtra("specialities");
        String establishmentDate = getIntent().getStringExtra("establishmentDate");
        String empaneledDate = getIntent().getStringExtra("empaneledDate");
        String mobileNumber = getIntent().getStringExtra("mobileNumber");
        String email = getIntent().getStringExtra("email");
        String address = getIntent().getStringExtra("address");
        // The gps extra is never displayed; it only feeds the map query in openMaps.
        String gps = getIntent().getStringExtra("gps");
        hospitalNameView.setText(facilityName);
        facilityIdView.setText(facilityId);
        facilityTypeView.setText(facilityType);
        specialitiesView.setText(specialities);
        establishmentDateView.setText(establishmentDate);
        empaneledDateView.setText(empaneledDate);
        mobileNumberView.setText(mobileNumber);
        emailAddressView.setText(email);
        addressView.setText(address);
        LinearLayout locationLayout = findViewById(R.id.locationLayout);
        LinearLayout mobileNumberLayout = findViewById(R.id.mobileNumberLayout);
        LinearLayout emailLayout = findViewById(R.id.emailLayout);
        // The lambdas capture the local strings read above, so the handlers use the values from
        // the launching Intent.
        locationLayout.setOnClickListener(view -> activity.openMaps(gps, view));
        mobileNumberLayout.setOnClickListener(view -> activity.dialNumber(mobileNumber, view));
        emailLayout.setOnClickListener(view -> activity.composeEmail(email, view));
        // API 33 and later take back events through OnBackInvokedDispatcher; older versions use an
        // OnBackPressedCallback. Both paths finish the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::finish);
        } else {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    finish();
                }
            });
        }
    }

    /**
     * Builds a Google Maps search URL from the gps text, e.g. "12.97,77.59" gives
     * "...&query=12.97,77.59". If no app handles the view Intent, startActivity throws and the
     * catch shows a toast.
     */
    private void openMaps(String gps, View view) {
        try {
            analytics.logEvent("pmjay_hospital_details_location_clicked", new Bundle());
            cleverTapApi.pushEvent("PM-JAY Hospital Details Location Clicked");
            // Java string concatenation turns a null gps into the literal text "null" in the
            // query.
            String uri = "https://www.google.com/maps/search/?api=1&query=" + gps;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            ToastHelper.getInstance().showToast(this, "Unable to launch google map.");
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call, so no call
     * permission is needed; e.g. "9876543210" becomes "tel:9876543210".
     */
    private void dialNumber(String mobileNumber, View view) {
        try {
            analytics.logEvent("pmjay_hospital_details_mobile_no_clicked", new Bundle());
            cleverTapApi.pushEvent("PM-JAY Hospital Details Mobile Number Clicked");
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + mobileNumber));
            startActivity(intent);
        } catch (Exception e) {
            ToastHelper.getInstance().showToast(this, "Unable to launch dialer.");
        }
    }

    /**
     * ACTION_SENDTO with a mailto: URI limits the chooser to email apps. The address from the
     * extra becomes the recipient.
     */
    private void composeEmail(String email, View view) {
        try {
            analytics.logEvent("pmjay_hospital_details_email_clicked", new Bundle());
            cleverTapApi.pushEvent("PM-JAY Hospital Details Email Clicked");
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + email));
            startActivity(intent);
        } catch (Exception e) {
            ToastHelper.getInstance().showToast(this, "Unable to launch Email app.");
        }
    }
}
