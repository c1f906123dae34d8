/*
 * Shows a blocking update screen: after locale and fonts are applied, four optional intent extras
 * fill the note, rating, rated-for and size views, and the update button opens the app's store
 * listing.
 */
package apps.driefcase.com.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;

import unnamed.AppConstants;

public class ForceAppUpdateActivity extends AppBaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants.applyAppLocale(this);
        setContentView(R.layout.activity_force_app_update);

        ViewGroup v = findViewById(R.id.parent);
        AppConstants.applyFontRecursively(v);

        DriefCaseApplication.setHostContext(this);
        View btnUpdate = (Button) findViewById(R.id.btnUpdate);

        // Each extra is shown only when it is non-null, non-empty and not the text "null" in any
        // case; for example, a rating of "NULL" leaves the layout's default text in place.
        String appSize = getIntent().getStringExtra("app_size");
        String rating = getIntent().getStringExtra("rating");
        String ratedFor = getIntent().getStringExtra("rated_for");
        String force_update_app_note = getIntent().getStringExtra("force_update_app_note");

        TextView toUseApp = findViewById(R.id.toUseApp);
        TextView tvAppRating = findViewById(R.id.tvAppRating);
        TextView tvRatedFor = findViewById(R.id.tvRatedFor);
        TextView tvAppSize = findViewById(R.id.tvAppSize);

        if (force_update_app_note != null && !force_update_app_note.isEmpty() && !force_update_app_note.equalsIgnoreCase("null")) {

            toUseApp.setText(force_update_app_note);
        }

        if (rating != null && !rating.isEmpty() && !rating.equalsIgnoreCase("null")) {
            tvAppRating.setText(rating);
        }

        if (ratedFor != null && !ratedFor.isEmpty() && !ratedFor.equalsIgnoreCase("null")) {
            tvRatedFor.setText(ratedFor);
        }

        if (appSize != null && !appSize.isEmpty() && !appSize.equalsIgnoreCase("null")) {
            tvAppSize.setText(appSize);
        }

        // The listing is opened with a plain view intent, so whichever app handles that URL
        // receives it; this activity is not finished and stays underneath.
        btnUpdate.setOnClickListener(view -> {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=apps.driefcase.com"));
            startActivity(viewIntent);
        });
    }
}
