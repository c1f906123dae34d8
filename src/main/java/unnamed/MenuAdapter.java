/*
 * Backs a RecyclerView menu in which each row shows a title and a Glide-loaded image. Tapping a
 * row dispatches on the item's short code: it logs an event to both Firebase Analytics and
 * CleverTap, then opens a fragment, starts an activity or shows a dialog through the
 * AppNavigationActivity singleton. For family-member logins the constructor drops "myfamily" items
 * before anything is bound. Binding, counting and click handling all index the same menuItems
 * list, so positions agree only while that list is unchanged.
 */
package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CallForBlood;
import apps.driefcase.com.activity.PMJAYSearchHospitalsActivity;
import apps.driefcase.com.model.MenuDetails;

import com.bumptech.glide.Glide;
import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter {

    /**
     * Raw lists holding MenuDetails; visibleItems is created only on the family-member path.
     */
    private ArrayList menuItems, visibleItems;
    private final Context context;
    private final FirebaseAnalytics analytics;
    private final CleverTapAPI cleverTap;
    private final MenuView menuView;

    public MenuAdapter(Context context, ArrayList menuDetails, MenuView menuView) {
        this.context = context;
        this.menuItems = menuDetails;
        analytics = FirebaseAnalytics.getInstance(context);
        cleverTap = CleverTapAPI.getDefaultInstance(context);
        this.menuView = menuView;
        // Filtering happens once here, so the login state at construction decides the list for the
        // adapter's lifetime.
        if (DriefCaseApplication.isFamilyMemberLogin()) {
            visibleItems = new ArrayList<>();
            for (int i = 0; i < menuItems.size(); i++) {
                // The comparison ignores case, so "MyFamily" is dropped too; each item needs a
                // non-null short code.
                if (!((MenuDetails)menuItems.get(i)).getShortCode().equalsIgnoreCase("myfamily")) {
                    visibleItems.add(((MenuDetails)menuItems.get(i)));
                }
            }
            // Only the adapter's reference is swapped, so the caller's list keeps all its items.
            // For example, [contactus, myfamily, logout] becomes [contactus, logout].
            menuItems = visibleItems;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.menu_list_adapter, parent, false);

        return new MenuViewHolder(view);
    }

    private void onItemClick(MenuViewHolder holder, View view) {
        // The position is read at click time rather than captured at bind time, so it follows the
        // row if items moved since binding.
        int position = holder.getAbsoluteAdapterPosition();
        handleMenuClick(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,  int position) {
        MenuViewHolder viewHolder = (MenuViewHolder) holder;
        // Settings entries are not bound; a reused row is cleared for them
        if (!((MenuDetails)menuItems.get(position)).getShortCode().equalsIgnoreCase("settings")) {
            // The regex \n strips newline characters, so a title of "Contact\nUs" is shown as
            // "ContactUs".
            String title = ((MenuDetails)menuItems.get(position)).getMenuTitle().replaceAll("\\n", "");
            viewHolder.nameView.setText(title);

            Glide.with(context)
                    .load(((MenuDetails)menuItems.get(position)).getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(viewHolder.logoView);
            // The listener is set on every bind because holders are recycled and may still carry
            // the settings branch's null listener.
            viewHolder.parentLayout.setOnClickListener(view -> onItemClick(viewHolder, view));
        } else {
            viewHolder.nameView.setText("");
            // Clearing the Glide request before nulling the drawable stops an earlier load for
            // this recycled row from landing afterwards.
            Glide.with(context).clear(viewHolder.logoView);
            viewHolder.logoView.setImageDrawable(null);
            viewHolder.parentLayout.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // The last menu item is never displayed
        return this.menuItems.size() - 1;
    }

    /**
     * Short codes are matched exactly, case included, unlike the constructor's filter. Codes with
     * no case, including "settings", do nothing.
     */
    private void handleMenuClick(int position) {
        switch (((MenuDetails)menuItems.get(position)).getShortCode()) {
            case "abhaprofile" -> {
                analytics.logEvent("menu_abha_profile_clicked", new Bundle());
                cleverTap.pushEvent("Menu ABHA Profile Clicked");
                // An empty health id means no ABHA address is known; the value must be non-null
                // for isEmpty.
                String healthId = DriefCaseApplication.getHealthIdOnDashboard();
                if (healthId.isEmpty()) {
                    String message = context.getString(R.string.ABHA_address_not_found_Please_create_your_ABHA_Address);
                    // Confirming sends the user to LinkAbhaFragment; cancelling just closes the
                    // dialog.
                    MessageDialog messageDialog = new MessageDialog(context, message, new DialogCallback() {
                        @Override
                        public void onCancel() {

                        }
                        @Override
                        public void onConfirm() {
                            AppNavigationActivity.getInstance().replaceFragment(new LinkAbhaFragment());
                        }
                    });
                    messageDialog.setButtonText(context.getString(R.string.Link_Create_ABHA_Address));
                    messageDialog.show();
                } else {
                    Fragment fragment = new AbhaProfileFragment();
                    Bundle bundle = new Bundle();
                    // The same health id is passed under two keys, alongside the reference number.
                    bundle.putString("healthId", healthId);
                    bundle.putString("selectedHealthId", healthId);
                    bundle.putString("healthIdNumber", DriefCaseApplication.getReferenceNumber());
                    fragment.setArguments(bundle);
                    AppNavigationActivity.getInstance().replaceFragment(fragment);
                }
            }
            case "contactus" -> {
                analytics.logEvent("menu_contact_us_clicked", new Bundle());
                cleverTap.pushEvent("Menu Contact Us Clicked");
                AppNavigationActivity.getInstance().replaceFragment(new ContactUsFragment());
            }
            case "callforblood" -> {
                analytics.logEvent("menu_call_for_blood_clicked", new Bundle());
                cleverTap.pushEvent("Menu Call For Blood Clicked");
                context.startActivity(new Intent(context, CallForBlood.class));
            }
            case "offers" -> {
                analytics.logEvent("menu_offers_clicked", new Bundle());
                cleverTap.pushEvent("Menu Offers Clicked");
                AppNavigationActivity.getInstance().replaceFragment(new OffersFragment());
            }
            case "sharedwithme" -> {
                analytics.logEvent("menu_share_with_me_clicked", new Bundle());
                cleverTap.pushEvent("Menu Share With Me Clicked");
                AppNavigationActivity.getInstance().replaceFragment(new SharedWithMeFragment());
            }
            case "shareapp" -> {
                analytics.logEvent("menu_share_the_app_clicked", new Bundle());
                cleverTap.pushEvent("Menu Share The App Clicked");
                // Shares the ABHA health id as plain text through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                String shareBody = DriefCaseApplication.getAbhaHealthId();
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_using)));
            }
            case "logout" -> {
                analytics.logEvent("menu_logout_clicked", new Bundle());
                cleverTap.pushEvent("Menu Logout Clicked");
                AppNavigationActivity.getInstance().showLogoutDialog();
            }
            // Reachable only for non-family logins, since the constructor removes this entry
            // otherwise.
            case "myfamily" -> {
                analytics.logEvent("menu_my_family_clicked", new Bundle());
                cleverTap.pushEvent("Menu My Family Clicked");
                AppNavigationActivity.getInstance().replaceFragment(new MemberListFragment());
            }
            case "aboutus" -> {
                analytics.logEvent("menu_about_us_clicked", new Bundle());
                cleverTap.pushEvent("Menu About Us Clicked");
                AppNavigationActivity.getInstance().replaceFragment(new AboutUsFragment());
            }
            case "terms" -> {
                analytics.logEvent("menu_terms_and_conditions_clicked", new Bundle());
                cleverTap.pushEvent("Menu Terms And Conditions Clicked");
                AppNavigationActivity.getInstance().replaceFragment(new TermsAndConditionsFragment());
            }
            case "privacy" -> {
                analytics.logEvent("menu_privacy_clicked", new Bundle());
                cleverTap.pushEvent("Menu Privacy Clicked");
                AppNavigationActivity.getInstance().replaceFragment(new PrivacyPolicyFragment());
            }
            case "changelanguage" -> {
                analytics.logEvent("menu_change_language_clicked", new Bundle());
                cleverTap.pushEvent("Menu Change Language Clicked");
                AppNavigationActivity.getInstance().showChangeLanguageDialog();
            }
            case "linkabhaprofile" -> {
                analytics.logEvent("menu_link_abha_account_clicked", new Bundle());
                cleverTap.pushEvent("Menu Link ABHA Account Clicked");
                AppNavigationActivity.getInstance().replaceFragment(new LinkAbhaFragment());
            }
            case "fetchrecords" -> {
                analytics.logEvent("menu_fetch_records_clicked", new Bundle());
                cleverTap.pushEvent("Menu Fetch Records Clicked");
                AppNavigationActivity.getInstance().replaceFragment(new ConsentListFragment());
            }
            case "deleteaccount" -> {
                analytics.logEvent("menu_delete_account_clicked", new Bundle());
                cleverTap.pushEvent("Menu Delete Account Clicked");
                AppNavigationActivity.getInstance().replaceFragment(new DeleteAccountFragment());
            }
            case "pmjay" -> {
                analytics.logEvent("menu_pmjay_search_hospitals_clicked", new Bundle());
                cleverTap.pushEvent("Menu PMJAY Search Hospitals Clicked");
                context.startActivity(new Intent(context, PMJAYSearchHospitalsActivity.class));
            }
            case "scanandpay" -> {
                analytics.logEvent("menu_scan_and_pay_clicked", new Bundle());
                cleverTap.pushEvent("Menu Scan & Pay Clicked");
                // The ABHA check for scan and pay is left to the activity.
                AppNavigationActivity.getInstance().checkAbhaForScanPay();
            }
            case "appointmenttoken" -> {
                analytics.logEvent("menu_appointment_token_history_clicked", new Bundle());
                cleverTap.pushEvent("Menu Appointment Token History Clicked");
                AppNavigationActivity.getInstance().replaceFragment(new TokenHistoryFragment());
            }
        }
    }

    // Holds the logo, the title and the clickable row of a menu item.
    private class MenuViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder so each bind reuses them.
         */
        private final ImageView logoView;
        private final TextView nameView;
        private final LinearLayout parentLayout;

        public MenuViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.ivMenuLogo);
            nameView = itemView.findViewById(R.id.tvMenuName);
            parentLayout = itemView.findViewById(R.id.parent);

            // This is the same view as parentLayout, fetched as a ViewGroup so the font helper can
            // walk its descendants.
            ViewGroup rootView = itemView.findViewById(R.id.parent);
            AppConstants.applyFontRecursively(rootView);
        }
    }
}
