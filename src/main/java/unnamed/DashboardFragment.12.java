package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.CreateAbhaNumberUsingAadhaar;
import apps.driefcase.com.model.CheckUserLoginStatusResponse;
import apps.driefcase.com.model.Model_MediaItem;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Dashboard screen. Shows the selected family member's ABHA details, banners and service cards,
 * and routes ABHA, KYC, family-member and login actions through dialogs and bottom sheets.
 */
public class DashboardFragment extends Fragment implements DashboardView, CarouselListener, AbhaActionHandler, DashboardResultCallback, AppStateListener {

    private boolean completeKycPending;
    private BottomSheetDialog bottomSheetDialog;
    private OtpDialog abhaVerifier;
    private ImageView abhaInfoIcon;
    private BottomSheetDialog aboutSheet;
    private BottomSheetDialog bottomSheetDialog2;
    private ImageView notificationIcon;
    private LinearLayout abhaCardLayout;
    private ShimmerFrameLayout shimmerLayout;
    private LinearLayout bpmDetailsLayout;
    private CardView healthCardView;
    private TextView helpText;
    private FrameLayout adContainer;
    private TextView greetingText;
    private TextView heartRateNoDataText;
    private TextView firstServiceName;
    private ImageView headerImage;
    private DashboardPresenter dashboardPresenter;
    private ImageView fourthServiceCardImage;
    private LinearLayout appointmentContainer;
    private TextView dateText;
    private ImageRequestFactory imageRequestFactory;
    private Context context;
    private ArrayList familyMembers;
    private ImageView changeLanguageIcon;
    private TextView memberNameText;
    private LocalDocumentStore abhaDatabase;
    private Button actionButton2;
    private AdView adView;
    private ViewPager2 carouselPager;
    private ViewPager2 bannerPager;
    private FirebaseAnalytics analytics;
    private LinearLayout dotsContainer;
    private com.clevertap.android.sdk.j clevertapClient;
    private CardView bottomCard;
    private TextView abhaAddressText;
    private LinearLayout bannerLayout;
    private TextView addAddressText;
    private RelativeLayout searchLayout;
    private TextView detailLabel;
    private ArrayList abhaAddressDetails;
    private RelativeLayout firstServiceCardLayout;
    private boolean adLoaded;
    private RelativeLayout fourthServiceCardLayout;
    private RelativeLayout fifthServiceCardLayout;
    private RelativeLayout bannerContainer2;
    private ShimmerFrameLayout bannerShimmerTwo;
    private TextView titleText;
    private BottomSheetDialog bottomSheetDialog3;
    private String abhaAddress2 = "";
    private String emptyString = "";
    private int selectedAccountIndex = 0;
    private boolean hasHealthIdNumber = false;
    private String currentAbhaAddress = "";
    private String userGender = "";
    private boolean hasPendingTokens = false;
    private boolean carePayRequested = false;
    private boolean isAuthenticated;
    private int pageCount;
    private boolean hasBanner;
    private final Comparator returningUserComparator;
    BroadcastReceiver connectivityReceiver;

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.logMessage("DashboardImpl", "onStart");

        // Storage is fetched again on every onStart rather than once per fragment.
        abhaDatabase = DriefCaseApplication.getAppStorage();

        // The key is removed after reading, so a later onStart with the same arguments does not
        // set the flag again.
        if (getArguments() != null && getArguments().getBoolean("isCompleteKyc")) {
            completeKycPending = true;
            getArguments().remove("isCompleteKyc");
        }

        // Listen for Language change icon pressed.
        changeLanguageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLanguageIconClicked(v);
            }
        });

        abhaInfoIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onWhatsAppClicked(v);
            }
        });

        // Open user profile screen.
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileIconClicked(v);
            }
        });

        //Captures tap on top name to open family members listing.
        memberNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFamilyMemberNameClicked(v);
            }
        });

        //Captures tap on measure heart rate.
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMeasureHeartRateClicked(v);
            }
        });

        //View all healthy byte click
        actionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewAllHealthyBytesClicked(v);
            }
        });

        addAddressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreateAbhaLabelClicked(v);
            }
        });

        //Captures incomplete kyc taps
        detailLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKycIncompleteClicked(v);
            }
        });
        // A new factory is created on every onStart, replacing the previous one.
        imageRequestFactory = new ReelsUserStatusImpl(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();

        try {
            String mySavedTokens = DriefCaseApplication.loadPrefString("queueTokenDate");
            // Locale.US keeps the formatted digits the same whatever the device language, so the
            // stored and fresh strings stay comparable.
            DateFormat dateFormat_token = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date date = new Date();
            String sToday = dateFormat_token.format(date);
            // The stored date is compared as text in dd/MM/yyyy. Only the first view creation on a
            // given day stores today's date and sets hasPendingTokens; later ones that day clear
            // it.
            if (!mySavedTokens.equals(sToday)) {
                DriefCaseApplication.storePrefPairValue("queueTokenDate", dateFormat_token.format(date));
                hasPendingTokens = true;
            } else {
                hasPendingTokens = false;
            }

            // Log dashboard displayed event
            analytics.logEvent("dashboard_displayed", new Bundle());
            clevertapClient.d0("Dashboard Displayed");
        } catch (Exception e) {
            AppUtils.logMessage("Exception", "Error: " + e.getMessage());
        }
    }

    //Load and show rest of the family members list
    @Override
    public void showFamilyMemberPicker(ArrayList doctorPractices) {
        // Only one family picker sheet is kept in this field, so the old one is closed before it
        // is replaced.
        if (bottomSheetDialog2 != null)
            bottomSheetDialog2.dismiss();

        bottomSheetDialog2 = new BottomSheetDialog(context);
        bottomSheetDialog2.setContentView(R.layout.select_family_member);

        RecyclerView familyMemberList = bottomSheetDialog2.findViewById(R.id.rvFamilyMemberList);
        MemberAbhaAdapter memberAdapter = new MemberAbhaAdapter(context, familyMembers, this, doctorPractices);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        familyMemberList.setLayoutManager(linearLayoutManager);
        familyMemberList.setAdapter(memberAdapter);

        TextView addNewFamilyMember = bottomSheetDialog2.findViewById(R.id.tvAddFamilyMember);
        addNewFamilyMember.setTypeface(DriefCaseApplication.getBoldTypeface());

        TextView warningMessage = bottomSheetDialog2.findViewById(R.id.tvFamilyMemberWarning);
        warningMessage.setTypeface(DriefCaseApplication.getMediumTypeface());
        LinearLayout callSupportLayout = bottomSheetDialog2.findViewById(R.id.btnCallSupportLayout);


        TextView titleSelectFamilyMember = bottomSheetDialog2.findViewById(R.id.titleSelectFamilyMember);
        ImageView icCloseFamilyList = bottomSheetDialog2.findViewById(R.id.icCloseFamilyList);
        icCloseFamilyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismissClicked(v);
            }
        });
        titleSelectFamilyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked(v);
            }
        });

        //Incase of family members booking appointment no need to show add option
        if (DriefCaseApplication.isFamilyMember()) {
            String warning = context.getString(R.string.family_member_warning_without_mobile);
            //Append parent mobile number to warning message if found
            if (!DriefCaseApplication.getAccountLabel().isEmpty()) {
                String mobile = DriefCaseApplication.getAccountLabel();
                // Keeps the 10th character from the end, five "x" characters, then the last 4
                // characters. For example, "919876543210" gives "9xxxxx3210". The label must have
                // at least 10 characters, or substring throws here.
                String maskedMobile = " <html><font color=\"#1C75BC\">" + mobile.substring(mobile.length() - 10, mobile.length() - 9) + "xxxxx" + mobile.substring(mobile.length() - 4) + "</font></html>";
                if (DriefCaseApplication.getLanguageCode("AppLanguage").equals("Hindi"))//Hindi text gets a trailing space after the masked number
                    maskedMobile = " <html><font color=\"#1C75BC\">" + mobile.substring(mobile.length() - 10, mobile.length() - 9) + "xxxxx" + mobile.substring(mobile.length() - 4) + " </font></html>";
                // The text is rendered through Html.fromHtml in legacy mode, so the font tag
                // colours only the masked number.
                warning = context.getString(R.string.family_member_warning_with_mobile) + maskedMobile + context.getString(R.string.family_member_warning_contact) + " " + context.getString(R.string.contact_support);
            }
            warningMessage.setText(Html.fromHtml(warning, Html.FROM_HTML_MODE_LEGACY));

            //Hide add family member
            addNewFamilyMember.setVisibility(View.GONE);
            warningMessage.setVisibility(View.VISIBLE);
            callSupportLayout.setVisibility(View.VISIBLE);
        } else {
            addNewFamilyMember.setVisibility(View.VISIBLE);
            warningMessage.setVisibility(View.GONE);
            callSupportLayout.setVisibility(View.GONE);
        }

        //Call support representative
        callSupportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallSupportClicked(v);
            }
        });
        //Add new family member
        addNewFamilyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddNewMemberClicked(v);
            }
        });

        bottomSheetDialog2.show();
    }

    @Override
    public void openUserDetails(String refId, String type) {
        if (aboutSheet != null)
            aboutSheet.dismiss();

        Bundle bundle = new Bundle();
        bundle.putString("UserId", refId);
        // The second argument is passed under the "UserName" key.
        bundle.putString("UserName", type);
        bundle.putBoolean("isEasyAccess", false);
        DocumentListFragment fragment = new DocumentListFragment();
        fragment.setArguments(bundle);
        AppNavigationActivity.getInstance().replaceFragment(fragment);
    }

    //User selected new family member to proceed
    @Override
    public void onUserSelected(String abhaAddress, String name, int position, String gender, boolean containsN) {
        if (bottomSheetDialog2 != null)
            bottomSheetDialog2.dismiss();

        // The value passed as gender is what is displayed and stored as the dashboard health id.
        // Member details are fetched only when it is empty and containsN is set.
        if (gender.isEmpty() && containsN)
            dashboardPresenter.loadMemberDetails(abhaAddress);

        userGender = gender;

        //Show the stored value directly if no internet connected
        if (!NetworkUtils.isConnected() && !gender.isEmpty()) {
            addAddressText.setVisibility(View.GONE);
            detailLabel.setVisibility(View.GONE);
            abhaAddressText.setText(gender);
            shimmerLayout.setVisibility(View.GONE);
            abhaAddressText.setVisibility(View.VISIBLE);
        }
        DriefCaseApplication.setHealthIdOnDashboard(gender);

        abhaAddress2 = abhaAddress;
        //Collapse whitespace runs in the displayed name
        memberNameText.setText(name.replaceAll("\\s+", " "));
        DriefCaseApplication.setPendingAbhaNumber(name);
        DriefCaseApplication.setTrackingId(abhaAddress2);

        dashboardPresenter.refreshMemberData();
        //Load again if the container is hidden
        if (appointmentContainer.getVisibility() == View.GONE) {
            bannerShimmerTwo.c();
            bannerShimmerTwo.setVisibility(View.VISIBLE);
            dashboardPresenter.loadBanners();
        }

        //Clear shown details when another member was selected and no value is known for it
        if (!emptyString.equals(abhaAddress2) && gender.isEmpty()) {
            currentAbhaAddress = "";
            abhaAddressText.setVisibility(View.GONE);
            detailLabel.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.GONE);
            addAddressText.setVisibility(View.VISIBLE);
            DriefCaseApplication.setHealthIdOnDashboard("");
            DriefCaseApplication.setReferenceNumber("");
            DriefCaseApplication.setApiEndpoint("");
            bpmDetailsLayout.setVisibility(View.GONE);
            dateText.setVisibility(View.VISIBLE);
        }
        // This must run after the comparison above, so the next call compares against this
        // selection.
        emptyString = abhaAddress2;

        try {
            //update selected index
            if (familyMembers.size() > 1 && (position > 0 || selectedAccountIndex > 0)) {
                selectedAccountIndex = position;

                //Log an event for user selected member from the list
                analytics.logEvent("family_member_selection_dropdown", new Bundle());
                clevertapClient.d0("Family Member Selection Dropdown");
            }

            // A null or blank birth date leaves the bottom card's visibility as it was before this
            // call.
            if (((Model_MediaItem) familyMembers.get(position)).getBirthDate() != null && !((Model_MediaItem) familyMembers.get(position)).getBirthDate().trim().isEmpty()) {
                //Fetch current year
                Calendar cal = Calendar.getInstance();
                int iCurrYear = cal.get(Calendar.YEAR);
                AppUtils.logMessage("DashBoardFragment", "iCurrYear = " + iCurrYear);

                //Fetch birthdate
                Pattern p = Pattern.compile("/");
                String[] birthDate = p.split(((Model_MediaItem) familyMembers.get(position)).getBirthDate());
                // The birth date must split on "/" with the year as its third field, e.g.
                // "05/03/1990". A missing field or a non-numeric year throws, and the catch below
                // hides the card.
                int iBirthYear = Integer.parseInt(birthDate[2]);
                AppUtils.logMessage("DashBoardFragment", "iBirthYear = " + iBirthYear);
                int yearDifference = iCurrYear - iBirthYear;
                AppUtils.logMessage("DashBoardFragment", "iCurrYear - iBirthYear = " + yearDifference);

                // Age is only the difference between calendar years, so a member born 31/12/2010
                // counts as 14 for all of 2024. The card is shown when that age is below the
                // getTokenValidityMinutes() threshold, or when isVaccineAvailable() is exactly the
                // string "true".
                if (yearDifference < DriefCaseApplication.getTokenValidityMinutes() || ((Model_MediaItem) familyMembers.get(position)).isVaccineAvailable().equals("true")) {
                    //Show layout in case family member is under the age limit or vaccine available
                    bottomCard.setTag(familyMembers.get(position));
                    bottomCard.setVisibility(View.VISIBLE);
                } else {
                    bottomCard.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            AppUtils.logMessage("Exception", "Error: " + ex.getMessage());
            bottomCard.setVisibility(View.GONE);
        }
        //Only load ABHA addresses if network is active
        if (NetworkUtils.isConnected()) {
            loadAbhaAddresses();
            abhaAddressText.setVisibility(View.GONE);
            addAddressText.setVisibility(View.GONE);
            shimmerLayout.c();
            shimmerLayout.setVisibility(View.VISIBLE);
        }

        // Runs last, after the tracking id and selected index above have been updated.
        dashboardPresenter.updateSelectedUser();
    }

    //Common error, info messages
    @Override
    public void showSnackbar(String message) {
        try {
            // Empty messages are ignored. Any exception while building or showing the bar is
            // printed and the message is dropped.
            if (!message.isEmpty()) {
                Snackbar snackBar = Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE);
                snackBar.S(DriefCaseApplication.getMaxPinAttempts() * 1000);
                snackBar.G().setBackgroundColor(ColorHelper.getColor(context, R.color.paid_status_light_green));
                TextView tv = snackBar.G().findViewById(R.id.snackbar_text);
                tv.setTextColor(ColorHelper.getColor(context, R.color.black));
                tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                // Longer messages are cut at two lines.
                tv.setMaxLines(2);
                ViewGroup.LayoutParams params = tv.getLayoutParams();
                // Full width lets the centred alignment span the whole bar instead of only the
                // text's own width.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                tv.setLayoutParams(params);
                snackBar.W();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAbhaNumberChecked(String result) {
        // An empty result means no ABHA number is linked, so the dialog offers to create one
        // instead of continuing.
        if (result.isEmpty()) {
            try {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_user_not_found);
                dialog.getWindow().setBackgroundDrawableResource(R.color.black_transperent_light);

                TextView positiveButton = (TextView) dialog.findViewById(R.id.positiveButton);
                TextView negativeButton = (TextView) dialog.findViewById(R.id.negativeButton);
                TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
                TextView dialogNote = (TextView) dialog.findViewById(R.id.dialog_note);
                dialogTitle.setText(this.getResources().getString((R.string.no_abha_connected)));
                dialogNote.setText(this.getResources().getString(R.string.abha_number_required_for_booking_apt));
                positiveButton.setText(this.getResources().getString(R.string.create_new_abha_number));
                negativeButton.setText(this.getString(R.string.cancel));
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCreateAbhaNumberScreen(dialog, v);
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (bottomSheetDialog != null)
                bottomSheetDialog.dismiss();
            boolean validTokenRequestMap = false;

            try {
                // A stored entry for this address whose token time, in "dd-MM-yyyy HH:mm", passes
                // isWithinTwentyEightMinutes skips login and opens KYC verification with that
                // token.
                if (DriefCaseApplication.getPendingRequestMap().get(result) != null) {
                    String dtmTokenRequestMap = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(result)).getAccessTokenDtm();

                    //If x tokens map value is valid
                    validTokenRequestMap = DateTimeUtils.isWithinTwentyEightMinutes(DateTimeUtils.parseDate(dtmTokenRequestMap, "dd-MM-yyyy HH:mm"));
                    if (validTokenRequestMap) {
                        Intent intent = new Intent(context, CreateAbhaNumberUsingAadhaar.class);
                        String x_token_kyc = ((CheckUserLoginStatusResponse) DriefCaseApplication.getPendingRequestMap().get(result)).getAccessToken();

                        intent.putExtra("abhaAddress", result);
                        intent.putExtra("isKycVerification", true);
                        intent.putExtra("x_token_kyc", x_token_kyc);
                        intent.putExtra("userIdKyc", DriefCaseApplication.getTrackingId());
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The login flow runs when there is no entry, the token time is outside the window, or
            // anything above threw, since validTokenRequestMap then stays false.
            if (!validTokenRequestMap)
                startLoginFlow(false, false, new String[]{""}, result, "", false, false);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is matched against pageCount. The result carries the SMS Retriever
        // message, which is passed to the OTP dialog only if one exists.
        if (requestCode == pageCount) {
            if (data != null) {
                //Handle OTP auto fill
                String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                if (abhaVerifier != null) {
                    abhaVerifier.autoFillOtp(message);
                }
            }
        } else if (requestCode == 999) {
            // Request 999 shows a success toast on RESULT_OK. Result code 2 with data shows the
            // API error from the extra. Any other result shows nothing.
            if (resultCode == Activity.RESULT_OK) {
                // Show success message
                ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.token_number_saved_to_gw));
            } else if (resultCode == 2 && data != null) {
                // Show error message
                String errorMessage = data.getStringExtra("extra_api_error_message");
                ToastHelper.getInstance().showToast((Activity) context, errorMessage);
                AppUtils.logMessage("AbhaDetailsFragment", "Pass save error: " + errorMessage);
            }
        }
    }

    @Override
    public void showDashboardOptions(String[] otps, String abhaAddress, String isOTP, String type) {
        // Any previously opened sheet in this field is closed before the shortcut opens a new one.
        if (bottomSheetDialog3 != null)
            bottomSheetDialog3.dismiss();

        openAbhaCardFromShortcut(otps, abhaAddress, isOTP, type);
    }
}
