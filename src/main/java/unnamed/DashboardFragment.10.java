package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.customview.RoundCornerImageView;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.GetAllNonMonetoryServicesModel;
import apps.driefcase.com.model.Model_MediaItem;
import apps.driefcase.com.responsemodels.GetMemberListResponseModel;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;

public class DashboardFragment extends Fragment
        implements DashboardView,
        CarouselListener,
        AbhaActionHandler,
        DashboardCallback,
        AppStateListener {

    @Nullable
    private ServiceListAdapter serviceListAdapter;
    private TextView memberNameText;
    @Nullable
    private ArrayList abhaAddressTokens;
    private LinearLayout abhaCardLayout;
    private CardView healthCardView;

    @NonNull
    private DashboardPresenter presenter;

    @NonNull
    private RecyclerView reelsVideoSlider;

    @NonNull
    private LinearLayout llTop;
    private Context context;
    @Nullable
    private ArrayList familyMembers;

    @NonNull
    private TextView errorText;
    private TextView serviceTitle6;

    @NonNull
    private Button btnRetry;

    @NonNull
    private LinearLayout adContainer;
    private LinearLayout quickLinksLayout;
    private LinearLayout vitalsLayout;
    private com.clevertap.android.sdk.j clevertapClient;
    private CardView cardTwo;
    private LinearLayout recordsLayout;
    private LinearLayout remindersLayout;

    @Nullable
    private ShimmerFrameLayout loadingShimmer;
    private LinearLayout offersLayout;
    private Button btnSecondary;
    private CardView profileCardView;

    @NonNull
    private LinearLayout footerView;

    @NonNull
    private RoundCornerImageView profileImage;

    @NonNull
    private LinearLayout bannerLayout;
    private RelativeLayout fourthServiceCardLayout;
    private RelativeLayout fifthServiceCardLayout;

    @NonNull
    private NestedScrollView scrollView;

    @NonNull
    private RecyclerView recyclerView;

    @NonNull
    private ShimmerFrameLayout nonMonReelShimmer;

    @Nullable
    private BottomSheetDialog bottomSheetDialog3;
    private String abhaAddress2 = "";
    private String emptyString = "";
    private int selectedAccountIndex = 0;
    private boolean hasAbhaAddresses = false;
    private boolean hasBanner;
    private boolean appUpdateHandled;
    @Nullable
    private String lastRequestTime;
    final float[] touchCoordinates;
    private long lastClickTime;
    private boolean isBooking;
    private final int bannerScrollDelay;
    @NonNull
    private final Runnable bannerScrollRunnable;
    BroadcastReceiver broadcastReceiver;

    @Override
    public void onAbhaAddressesLoaded(@Nullable ArrayList abhaAddressSet) {
        // An empty list shows the no-ABHA state and returns before either flag below is read, so
        // both flags stay set for a later call.
        if (abhaAddressSet.isEmpty()) {
            showAbhaAddressState();
            return;
        }

        // The flag is cleared before the lists are built, so a later callback will not open this
        // picker again, even if building or showing it throws.
        if (DriefCaseApplication.isRegistered()) {
            if (!abhaAddressSet.isEmpty()) {
                DriefCaseApplication.setRegistered(false);
                // These are index-matched: index i in each list refers to the same account.
                ArrayList<String> abhaAddresses = new ArrayList<>();
                ArrayList<String> hbNumbers = new ArrayList<>();
                ArrayList<String> userIds = new ArrayList<>();
                // All three lists are filled in the same pass, so their sizes are always equal to
                // the input size.
                for (int i = 0; i < abhaAddressSet.size(); i++) {
                    abhaAddresses.add(((AbhaAddressDetails) abhaAddressSet.get(i)).getAbhaAddress());
                    hbNumbers.add(((AbhaAddressDetails) abhaAddressSet.get(i)).getHealthIDNumber());
                    userIds.add(((AbhaAddressDetails) abhaAddressSet.get(i)).getUserId());
                }
                try {
                    // With two or more addresses the user must pick one from a sheet that cannot
                    // be cancelled; with exactly one, it is chosen directly without a sheet.
                    if (abhaAddresses.size() > 1) {
                        bottomSheetDialog3 = new BottomSheetDialog(context);
                        bottomSheetDialog3.setContentView(R.layout.show_abha_address_list);
                        RecyclerView recyclerView1 = bottomSheetDialog3.findViewById(R.id.rv_abha_address_list);
                        // This picker passes false; the card-viewing picker below passes true, and
                        // that flag plus the title are the only differences between them.
                        AbhaAddressAdapter2 adapter = new AbhaAddressAdapter2(context, abhaAddresses, hbNumbers, this, false, userIds);
                        recyclerView1.setLayoutManager(new LinearLayoutManager(context));
                        recyclerView1.setAdapter(adapter);
                        bottomSheetDialog3.show();
                        bottomSheetDialog3.setCancelable(false);
                    } else {
                        onAbhaAddressChosen(abhaAddresses.get(0), userIds.get(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This check does not depend on the registered flag, so both blocks can run in one call,
        // and the field then refers to the second sheet.
        if (DriefCaseApplication.isUserFlag()) {
            DriefCaseApplication.setUserFlag(false);
            try {
                ArrayList<String> abhaAddresses = new ArrayList<>();
                ArrayList<String> hbNumbers = new ArrayList<>();
                ArrayList<String> userIds2 = new ArrayList<>();

                for (int i = 0; i < abhaAddressSet.size(); i++) {
                    abhaAddresses.add(((AbhaAddressDetails) abhaAddressSet.get(i)).getAbhaAddress());
                    hbNumbers.add(((AbhaAddressDetails) abhaAddressSet.get(i)).getHealthIDNumber());
                    userIds2.add(((AbhaAddressDetails) abhaAddressSet.get(i)).getUserId());
                }

                if (!abhaAddresses.isEmpty()) {
                    if (abhaAddresses.size() > 1) {
                        bottomSheetDialog3 = new BottomSheetDialog(context);
                        bottomSheetDialog3.setContentView(R.layout.show_abha_address_list);
                        ((TextView) bottomSheetDialog3.findViewById(R.id.abhaListMainTitle)).setText("Select ABHA address for viewing Card");
                        RecyclerView recyclerView1 = bottomSheetDialog3.findViewById(R.id.rv_abha_address_list);
                        AbhaAddressAdapter2 adapter = new AbhaAddressAdapter2(context, abhaAddresses, hbNumbers, this, true, userIds2);
                        recyclerView1.setLayoutManager(new LinearLayoutManager(context));
                        recyclerView1.setAdapter(adapter);
                        bottomSheetDialog3.show();
                        bottomSheetDialog3.setCancelable(false);
                    } else {
                        if (!hbNumbers.isEmpty()) {
                            // The whole address list is passed along with the values of the single
                            // entry.
                            openAbhaCardFromShortcut(abhaAddresses.toArray(new String[0]), abhaAddresses.get(0), hbNumbers.get(0), userIds2.get(0));
                        } else {
                            openAbhaCardFromShortcut(abhaAddresses.toArray(new String[0]), abhaAddresses.get(0), "", userIds2.get(0));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @UiThread
    @Override
    public void onItemsLoaded(@NonNull ArrayList mediaItems) {
        // Reels are loaded — hide the shimmer and show the real video slider
        nonMonReelShimmer.d();
        nonMonReelShimmer.setVisibility(View.GONE);
        reelsVideoSlider.setVisibility(View.VISIBLE);

        MediaItemAdapter adapter = new MediaItemAdapter(context, mediaItems, true);
        reelsVideoSlider.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        reelsVideoSlider.setAdapter(adapter);
        // The horizontal slider does not take part in nested scrolling with a parent.
        reelsVideoSlider.setNestedScrollingEnabled(false);
    }

    @UiThread
    @Override
    public void showContent() {
        // loadingShimmer is nullable; any exception is only logged and leaves the scroll view
        // hidden.
        try {
            loadingShimmer.d();
            loadingShimmer.setVisibility(View.GONE);
            // The ABHA card is only ever hidden here, never made visible.
            if (!DriefCaseApplication.isSyncEnabled()) abhaCardLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    @Override
    public void showBpmReading(@NonNull String readingDate, int bpm) {
        try {
            // A bpm of 0 means no reading: the text becomes "--" with an empty category. Otherwise
            // a bpm of 72 becomes "72 BPM".
            if (bpm != 0) {
                String formattedDate = readingDate;
                // An empty date is kept as is and is not sent to the reformatter, which turns
                // yyyy-MM-dd into dd-MMM-yyyy with a short month name.
                if (!readingDate.isEmpty())
                    formattedDate = DateConverter.reformatDate(readingDate, "yyyy-MM-dd", "dd-MMM-yyyy");
                DriefCaseApplication.setSelectedCategory(formattedDate);
                DriefCaseApplication.setPlaceholderText(bpm + " BPM");
            } else {
                DriefCaseApplication.setPlaceholderText("--");
                DriefCaseApplication.setSelectedCategory("");
            }
            footerView.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Null or empty health records both lead to the empty state. The adapter is created
            // once, and later calls reload it in place.
            if (DriefCaseApplication.getHealthRecords() != null) {
                if (DriefCaseApplication.getHealthRecords().length() > 0) {
                    if (serviceListAdapter == null) {
                        setupRecyclerView();
                    } else {
                        serviceListAdapter.loadServices();
                        serviceListAdapter.notifyDataSetChanged();
                    }
                } else {
                    showEmptyContent();
                }
            } else {
                showEmptyContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onMemberListLoaded(@Nullable GetMemberListResponseModel responseModel, boolean isAppStateRefresh) {
        try {
            // A null member list only shows a toast. An empty list skips the loop but still
            // refreshes the dashboard.
            if (responseModel.Result.MemberList != null) {
                AppUtils.logMessage("DashboardFragment", "Get Members List response.Result.MemberList.size(): " + responseModel.Result.MemberList.size());
                if (!responseModel.Result.MemberList.isEmpty()) {
                    // The list is reused and cleared, so each load replaces the members instead of
                    // appending to them.
                    if (familyMembers != null) familyMembers.clear();
                    else familyMembers = new ArrayList();

                    for (int i = 0; i < responseModel.Result.MemberList.size(); i++) {
                        AppUtils.logMessage("Member", responseModel.Result.MemberList.get(i).FirstName + " deleted" + responseModel.Result.MemberList.get(i).IsDeleted);

                        // The first member's DetailId is stored before the DetailId comparisons
                        // below, which read it back through getUserId.
                        if (i == 0)
                            DriefCaseApplication.setUserId(responseModel.Result.MemberList.get(0).DetailId);

                        Model_MediaItem member = new Model_MediaItem();
                        String name = responseModel.Result.MemberList.get(i).FirstName
                                + " " + responseModel.Result.MemberList.get(i).Middlename
                                + " " + responseModel.Result.MemberList.get(i).LastName;

                        // Runs of whitespace are collapsed, so an empty middle name turns "A  B"
                        // into "A B".
                        member.setTitle(name.replaceAll("\\s+", " "));
                        // A member with no first and no last name is titled "You", using the
                        // stored mobile number first, then the member's own, then no number.
                        if (responseModel.Result.MemberList.get(i).FirstName.isEmpty()
                                && responseModel.Result.MemberList.get(i).LastName.isEmpty()) {
                            // Match as "You (<mobile number>)"
                            if (responseModel.Result.MemberList.get(i).DetailId
                                    .equals(DriefCaseApplication.getUserId())) {
                                if (DriefCaseApplication.getMobileNumber() != null) {
                                    member.setTitle("You (" + DriefCaseApplication.getMobileNumber() + ")");
                                    // In all three unnamed branches the wallet flag is set to
                                    // true; a named user sets it to false.
                                    DriefCaseApplication.setWalletReady(true);
                                } else if (responseModel.Result.MemberList.get(i).MobileNumber != null
                                        && !responseModel.Result.MemberList.get(i).MobileNumber.isEmpty()) {
                                    member.setTitle("You (" + responseModel.Result.MemberList.get(i).MobileNumber + ")");
                                    DriefCaseApplication.setMobileNumber(
                                            responseModel.Result.MemberList.get(i).MobileNumber);
                                    DriefCaseApplication.setWalletReady(true);
                                } else {
                                    member.setTitle("You");
                                    DriefCaseApplication.setWalletReady(true);
                                }
                                // Both branches build the same two keys, and only IsNameExists
                                // differs.
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("IsNameExists", false);
                                if (DriefCaseApplication.isFamilyMember())
                                    map.put("AccountType", "FamilyMember");
                                else
                                    map.put("AccountType", "MasterUser");
                                clevertapClient.h0(map);
                            }
                        } else {
                            // match as master user name or default user name
                            if (responseModel.Result.MemberList.get(i).DetailId
                                    .equals(DriefCaseApplication.getUserId())) {
                                DriefCaseApplication.setFirstName(responseModel.Result.MemberList.get(i).FirstName);
                                DriefCaseApplication.setLastName(responseModel.Result.MemberList.get(i).LastName);
                                DriefCaseApplication.setWalletReady(false);
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("IsNameExists", true);
                                if (DriefCaseApplication.isFamilyMember())
                                    map.put("AccountType", "FamilyMember");
                                else
                                    map.put("AccountType", "MasterUser");
                                clevertapClient.h0(map);
                            }
                        }

                        // The initial is the first character of the first name, or "Y" to go with
                        // a title of "You".
                        if (!responseModel.Result.MemberList.get(i).FirstName.isEmpty())
                            member.setInitialText(responseModel.Result.MemberList.get(i).FirstName.charAt(0) + "");
                        else
                            member.setInitialText("Y");

                        member.setDetailId(responseModel.Result.MemberList.get(i).DetailId);
                        // A null birthdate is stored as an empty string.
                        member.setBirthdate(
                                responseModel.Result.MemberList.get(i).BirthDate != null
                                        ? responseModel.Result.MemberList.get(i).BirthDate : "");
                        member.setVaccineAvailable(responseModel.Result.MemberList.get(i).IsVaccineAvailable);

                        familyMembers.add(member);
                        // The loop index is copied into an effectively final local so the lambda
                        // can capture it.
                        int index = i;

                        // Per-member work runs off the UI thread
                        Executors.newSingleThreadExecutor().execute(() ->
                                syncMemberItem(responseModel, index, member));
                    }
                }
                refreshDashboard();
                checkReturningUserPopup();
            } else {
                ToastHelper.getInstance().show((Activity) context, context.getString(R.string.get_member_list_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The presenter's error path is taken only for an app-state refresh; otherwise the
            // exception is only logged.
            if (isAppStateRefresh) {
                presenter.onError();
            }
        }
    }

    @UiThread
    @Override
    public void showReturningUserPopup(@NonNull ArrayList services,
                                       @NonNull String shortCode) {
        BottomSheetDialog dialog =
                new BottomSheetDialog(
                        context, R.style.AppBottomSheetDialogTheme);
        dialog.setContentView(R.layout.returning_user_layout);

        Button scanQrBtn = dialog.findViewById(R.id.btnScanQrCode);
        Button actionBtn = dialog.findViewById(R.id.btnAction);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        ImageView serviceImage = dialog.findViewById(R.id.ivReturningUserServiceImage);

        // Every service whose short code matches, ignoring case, overwrites the views, so the last
        // match wins. With no match, the layout defaults are shown.
        for (int i = 0; i < services.size(); i++) {
            if (shortCode.equalsIgnoreCase(((GetAllNonMonetoryServicesModel) services.get(i)).getShort_code())) {
                String imgUrl      = ((GetAllNonMonetoryServicesModel) services.get(i)).getBig_image_url();
                String title       = ((GetAllNonMonetoryServicesModel) services.get(i)).getSubtitle1();
                String description = ((GetAllNonMonetoryServicesModel) services.get(i)).getSubtitle2().replaceAll("\n", "");

                tvTitle.setText(title);
                actionBtn.setText(description);

                // The literal text "null" counts as a missing image, and the image view is then
                // hidden.
                if (!imgUrl.equalsIgnoreCase("null") && !imgUrl.isEmpty()) {
                    Glide.with(context)
                            .load(imgUrl)
                            .f(ImageCacheStrategy.DEFAULT)
                            .into(serviceImage);
                } else {
                    serviceImage.setVisibility(View.GONE);
                }
            }
        }

        scanQrBtn.setOnClickListener(v ->
                onReturningUserScanQrClicked(dialog, v));

        actionBtn.setOnClickListener(v ->
                onReturningUserActionClicked(shortCode, dialog, v));

        dialog.show();
        // Locale.US keeps the digits in the timestamp ASCII whatever the device locale is.
        DriefCaseApplication.setPrefString("returningUserPopupTime",
                new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
                        .format(new Date()));

        DriefCaseApplication.commitPrefPairQuietly("returningUserShortCode", shortCode);
    }

    @Override
    public void handleAppointmentAddress(@NonNull ArrayList abhaAddressTokens) {
        // The comparison ignores case. The first match sets the ids and returns, so the logout
        // prompt is reached only when nothing matches.
        for (int i = 0; i < abhaAddressTokens.size(); i++) {
            if (((AbhaAddressDetails) abhaAddressTokens.get(i)).getAbhaAddress()
                    .equalsIgnoreCase(DriefCaseApplication.getUserIdentifier())) {
                DriefCaseApplication.setTrackingId(((AbhaAddressDetails) abhaAddressTokens.get(i)).getUserId());
                DriefCaseApplication.setHealthIdOnDashboard(((AbhaAddressDetails) abhaAddressTokens.get(i)).getAbhaAddress());

                // ── Permission check ───────────────────────────────────────
                if (PermissionHelper.checkSelfPermission(context, AppNavigationActivity.cameraPermission[0])
                        != PackageManager.PERMISSION_GRANTED) {
                    DriefCaseApplication.setLoginFlag(true);
                    ActivityCompat.requestPermissions(
                            (Activity) context,
                            AppNavigationActivity.cameraPermission,
                            201);
                } else {
                    openAbhaAddressSheet(DriefCaseApplication.getUserIdentifier());
                }

                // Cleared whether or not the permission was already granted.
                DriefCaseApplication.setMobileVerified(false);
                return;
            }
        }
        // ── ABHA address not found — prompt logout ─────────────────────────
        String message = "ABHA Address selected for booking appointment not found in this account. "
                + "Please login with the account which has linked ABHA Address: "
                + DriefCaseApplication.getUserIdentifier();

        // Both buttons lead to the logout dialog, so the user cannot stay signed in from this
        // prompt.
        new MessageDialog(context, message, new DialogCallback() {
            @Override
            public void onPositiveClick() {
                AppNavigationActivity.getInstance().showLogoutDialog();
            }

            @Override
            public void onNegativeClick() {
                AppNavigationActivity.getInstance().showLogoutDialog();
            }
        }).show();
    }

    @Override
    public void hideLoading() {
        // Hide the reels shimmer and its text
        nonMonReelShimmer.d();
        nonMonReelShimmer.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
    }

    @Override
    public void onAbhaAddressChosen(@Nullable String abhaAddress, @Nullable String token) {
        // The sheet is null when no picker was ever shown, for example when only one address was
        // found.
        if (bottomSheetDialog3 != null) bottomSheetDialog3.dismiss();
        DriefCaseApplication.setTrackingId(token);
        DriefCaseApplication.setHealthIdOnDashboard(abhaAddress);

        // ── Permission check ───────────────────────────────────────
        if (PermissionHelper.checkSelfPermission(context, AppNavigationActivity.cameraPermission[0])
                != PackageManager.PERMISSION_GRANTED) {
            // Only the permission-request path stores the address as the user identifier; the
            // granted path passes it straight to the sheet.
            DriefCaseApplication.setUserIdentifier(abhaAddress);
            DriefCaseApplication.setLoginFlag(true);
            ActivityCompat.requestPermissions(
                    (Activity) context,
                    AppNavigationActivity.cameraPermission,
                    201);
        } else {
            openAbhaAddressSheet(abhaAddress);
        }
    }

}
