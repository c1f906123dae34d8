package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.activity.AddEditMember;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.activity.BookConsultationActivity;
import apps.driefcase.com.activity.CallForBlood;
import apps.driefcase.com.activity.Create_Edit_Profile_Wizard_One;
import apps.driefcase.com.activity.HealthyBytesActivity;
import apps.driefcase.com.activity.HeartRateInsights;
import apps.driefcase.com.activity.NonMonitoryReelsVideoPlayback;
import apps.driefcase.com.activity.PMJAYSearchHospitalsActivity;
import apps.driefcase.com.activity.ReelsVideoPlayback;
import apps.driefcase.com.activity.StepRecordingActivity;
import apps.driefcase.com.bloodbank.BloodStockAvailabilityActivity;
import apps.driefcase.com.model.AbhaAddressDetails;
import apps.driefcase.com.model.GetServiceUrlRequest;
import apps.driefcase.com.model.Model_MediaItem;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardFragment extends Fragment implements DashboardView, CarouselListener, AbhaActionHandler, DashboardResultListener, AppStateListener {
	ReviewInfo reviewInfo;
	ReviewHelper reviewManager;
	private boolean adLoaded;

	private CardView bottomCard;
	private CardView abhaCard;
	private ShimmerFrameLayout shimmerLayout, healthCardsShimmer, abhaAddressShimmer;
	private FirebaseAnalytics analytics;
	private com.clevertap.android.sdk.j clevertapClient;
	private RelativeLayout bottomBanner, fourthServiceCardLayout;
	private LinearLayout actionsLayout, birthdayContainer, bloodContainer, badgeContainer, bannerContainer, bannerLayout;
	private final String[] activityPermissions;
	private LinearLayout addMemberLayout;
	private Button btnRetry;
	private ImageView changeLanguageIcon;
	private boolean isAbhaLinked;
	private boolean appUpdateHandled;
	private TextView abhaAddressText;
	private TextView abhaAddressText2;
	private TextView memberNameText;
	private TextView eighthServiceName;
	private TextView errorMessage;
	private LocalDocumentStore abhaDatabase;
	private BottomSheetDialog aboutSheet;
	private String deeplinkTitle;
	private DashboardPresenter presenter;
	private ArrayList abhaAddressDetails;
	private ArrayList familyMembers;
	private ImageView[] bannerIndicators;
	private String abhaAddress2 = "";
	private boolean hasHealthIdNumber = false;
	private boolean hasAbhaAddresses = false;
	private final Handler uiHandler;
	private Context context;
	private boolean carePayRequested, hasSeenIntro;
	BroadcastReceiver connectivityReceiver;

	public void refreshDashboard() {
		shimmerLayout.d();
		shimmerLayout.setVisibility(View.GONE);

		memberNameText.setVisibility(View.VISIBLE);

		if (!NetworkUtils.isConnected())
			familyMembers = abhaDatabase.getFamilyMembers(DriefCaseApplication.getUserId());

		if (!familyMembers.isEmpty()) {
			DriefCaseApplication.setFamilyMemberCount(familyMembers.size());

			if (DriefCaseApplication.getSelectedMemberName().isEmpty()) {
				if (!DriefCaseApplication.getSelectedMemberId().isEmpty()) {
					for (int i = 0; i < familyMembers.size(); i++) {
						if (DriefCaseApplication.getSelectedMemberId().equalsIgnoreCase(((Model_MediaItem) familyMembers.get(i)).getDetailId())) {
							abhaAddress2 = ((Model_MediaItem) familyMembers.get(i)).getDetailId();

							memberNameText.setText(((Model_MediaItem) familyMembers.get(i)).getTitle().replaceAll("\\s+", " "));

							DriefCaseApplication.setSelectedMemberName(((Model_MediaItem) familyMembers.get(i)).getTitle());
							DriefCaseApplication.setSelectedMemberId(abhaAddress2);
							break;
						}
					}
				} else {
					memberNameText.setText(((Model_MediaItem) familyMembers.get(0)).getTitle().replaceAll("\\s+", " "));

					DriefCaseApplication.setSelectedMemberName(((Model_MediaItem) familyMembers.get(0)).getTitle());
					abhaAddress2 = ((Model_MediaItem) familyMembers.get(0)).getDetailId();
					DriefCaseApplication.setSelectedMemberId(abhaAddress2);
				}
			} else {
				memberNameText.setText(DriefCaseApplication.getSelectedMemberName().replaceAll("\\s+", " "));
				abhaAddress2 = DriefCaseApplication.getSelectedMemberId();
			}

			for (int i = 0; i < familyMembers.size(); i++) {
				if (((Model_MediaItem) familyMembers.get(i)).getBirthDate() != null && !((Model_MediaItem) familyMembers.get(i)).getBirthDate().trim().isEmpty() && abhaAddress2.equals(((Model_MediaItem) familyMembers.get(i)).getDetailId())) {
					int iCurrYear = Calendar.getInstance().get(Calendar.YEAR);

					AppUtils.logMessage("DashBoardFragment", "iCurrYear = " + iCurrYear);

					// The year is the third "/"-separated part of the birth date
					String[] sDate = Pattern.compile("/").split(((Model_MediaItem) familyMembers.get(i)).getBirthDate());
					int iBirthYear = Integer.parseInt(sDate[2]);

					AppUtils.logMessage("DashBoardFragment", "iBirthYear = " + iBirthYear);
					int iAge = iCurrYear - iBirthYear;

					AppUtils.logMessage("DashBoardFragment", "iCurrYear - iBirthYear = " + iAge);

					if (iAge < DriefCaseApplication.getVaccinationAgeLimit() || ((Model_MediaItem) familyMembers.get(i)).isVaccineAvailable().equals("true")) {
						bottomCard.setTag(familyMembers.get(i));
						bottomCard.setVisibility(View.VISIBLE);
					} else {
						bottomCard.setVisibility(View.GONE);
					}
				}
			}
		} else {
			presenter.fetchFamilyMembers();
		}

		abhaAddressText.setVisibility(View.GONE);
		abhaAddressText2.setVisibility(View.GONE);

		abhaAddressShimmer.c();
		abhaAddressShimmer.setVisibility(View.VISIBLE);
		presenter.fetchAbhaAddresses();

		presenter.fetchReels(false, "", "", "");

		String deeplinkUrl;
		if (getArguments() != null) {
			if (getArguments().getBoolean("linkAbhaAddress")) {
				getArguments().remove("linkAbhaAddress");

				Fragment fragment = new LinkAbhaFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("linkAbhaAddress", true);
				bundle.putString("selectedAbhaAddress", getArguments().getString("selectedAbhaAddress"));
				bundle.putString("memberId", getArguments().getString("memberId"));
				fragment.setArguments(bundle);
				AppNavigationActivity.getInstance().replaceFragment(fragment);
			}

			deeplinkUrl = getArguments().getString("deeplinkUrl");
			if (deeplinkUrl != null && !deeplinkUrl.isEmpty()) {
				if (deeplinkUrl.contains("add-family-member")) {
					Intent intent = new Intent(context, AddEditMember.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", 2);
					startActivity(intent);
				} else if (deeplinkUrl.contains("BlogHome") || deeplinkUrl.contains("view-blogs") || deeplinkUrl.contains("view-blog-item")) {
					if (deeplinkUrl.endsWith("view-blogs")) {
						startActivity(new Intent(context, HealthyBytesActivity.class));
					} else {
						String articleLink = null;
						if (deeplinkUrl.contains("link=")) {
							articleLink = deeplinkUrl.substring(deeplinkUrl.indexOf("link=") + 5);
							articleLink = DriefCaseApplication.getBlogBaseUrl() + "" + articleLink;
						}

						AppUtils.logMessage("AppNavigationActivity", "Blogs URL: " + articleLink);
						if (articleLink != null) {
							Bundle bundle = new Bundle();
							bundle.putString("BlogUrl", articleLink);
							bundle.putBoolean("isCalledFromDeeplink", true);

							Fragment fragment = new BlogDetailFragment();
							fragment.setArguments(bundle);
							AppNavigationActivity.getInstance().replaceFragment(fragment);
						}
					}
				} else if (deeplinkUrl.contains("view-docs")) {
					getArguments().remove("deeplinkUrl");

					if (familyMembers.size() > 1) {
						aboutSheet = new BottomSheetDialog(context);
						aboutSheet.setContentView(apps.driefcase.com.R.layout.show_member_list);

						RecyclerView recyclerView = (RecyclerView) aboutSheet.findViewById(apps.driefcase.com.R.id.rv_abha_address_list);

						MemberListAdapter adapter = new MemberListAdapter(context, familyMembers, this);
						recyclerView.setLayoutManager(new LinearLayoutManager(context));
						recyclerView.setAdapter(adapter);

						aboutSheet.show();
						aboutSheet.setCancelable(false);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("UserId", DriefCaseApplication.getUserId());
						bundle.putString("UserName", DriefCaseApplication.getFirstName() + " " + DriefCaseApplication.getLastName());
						bundle.putBoolean("isEasyAccess", false);

						Fragment fragment = new DocumentListFragment();
						fragment.setArguments(bundle);
						AppNavigationActivity.getInstance().replaceFragment(fragment);
					}
				} else if (deeplinkUrl.contains("ShareWithMe.aspx")) {
					AppNavigationActivity.getInstance().replaceFragment(new SharedWithMeFragment());
				} else if (deeplinkUrl.contains("upload-doc-completed")) {
					Fragment fragment = new UploadDocumentFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isCalledFromUploadDocService", true);
					fragment.setArguments(bundle);
					getArguments().clear();
					AppNavigationActivity.getInstance().replaceFragment(fragment);
				} else if (deeplinkUrl.contains("upload")) {
					AppNavigationActivity.getInstance().openUploadOptions();
				} else if (deeplinkUrl.contains("createAbha")) {
					AppNavigationActivity.getInstance().replaceFragment(new LinkAbhaFragment());
				} else if (deeplinkUrl.contains("appUpdate")) {
					Fragment fragment = new DashboardFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("appUpdateRequest", true);
					fragment.setArguments(bundle);
					AppNavigationActivity.getInstance().replaceFragment(fragment);
				} else if (deeplinkUrl.contains("complete-profile")) {
					Intent intent = new Intent(context, Create_Edit_Profile_Wizard_One.class);
					intent.putExtra("id", 2);
					intent.putExtra("isCalledFromNavigationActivity", true);
					startActivity(intent);
				} else if (deeplinkUrl.contains("uhi-feedback")) {
					deeplinkUrl = deeplinkUrl.substring(deeplinkUrl.indexOf("uhi-feedback?link=") + 18);

					Fragment fragment = new SurveyFormFragment();
					Bundle bundle = new Bundle();
					bundle.putString("webViewUrl", deeplinkUrl);
					bundle.putBoolean("enableJavaScript", true);
					bundle.putString("webPageTitle", "Feedback");
					fragment.setArguments(bundle);

					AppNavigationActivity.getInstance().replaceFragment(fragment);
				} else if (deeplinkUrl.contains("consult-doctors")) {
					startActivity(new Intent(context, BookConsultationActivity.class));
				} else if (deeplinkUrl.contains("change-language")) {
					AppNavigationActivity.getInstance().showLanguageSelection();
				} else if (getArguments().containsKey("appUpdateRequest") && appUpdateHandled) {
					initConsentClient();
					appUpdateHandled = false;
				} else if (deeplinkUrl.contains("book-pristyn")) {
                    GetServiceUrlRequest request = new GetServiceUrlRequest();
                    request.setShortcode("Pristyn");

                    AppUtils.logMessage("DashboardFragment", "Get service url request: " + new JsonMapper().toJson(request));

                    new AuthTokenManager(context, (token, statusCode, errorResId) ->
                            fetchServiceUrlForName(request, "Surgery", token, statusCode, errorResId)).refreshToken();
                } else if (deeplinkUrl.contains("carepay")) {
					carePayRequested = true;
				} else if (deeplinkUrl.contains("call-for-blood")) {
					startActivity(new Intent(context, CallForBlood.class));
				} else if (deeplinkUrl.contains("view-abha-card-add-to-google-wallet")) {
					DriefCaseApplication.setShowAbhaCard(true);
					DriefCaseApplication.setAddToGoogleWallet(true);
				} else if (deeplinkUrl.contains("view-abha-card")) {
					DriefCaseApplication.setShowAbhaCard(true);
				} else if (deeplinkUrl.contains("delete-account")) {
                    AppNavigationActivity.getInstance().replaceFragment(new DeleteAccountFragment());
                } else if (deeplinkUrl.contains("play-reels-monetary") || deeplinkUrl.contains("play-reels-non-monetary")) {
					boolean isReelsAvailable = DriefCaseApplication.getReelsToken() != null && !DriefCaseApplication.getReelsToken().isEmpty();

					if (deeplinkUrl.contains("play-reels-monetary")) {
						if (deeplinkUrl.endsWith("play-reels-monetary")) {
							if (isReelsAvailable) {
								startActivity(new Intent(context, ReelsVideoPlayback.class));
							} else {
								presenter.fetchReels(true, "monitory", "", "");
							}
						} else {
							Uri uri = Uri.parse(deeplinkUrl);
							String shortcode = uri.getQueryParameter("shortcode");
							String reelId = uri.getQueryParameter("reelid");

							if (shortcode == null) {
								shortcode = "";
							}
							if (reelId == null) {
								reelId = "";
							}

							if (isReelsAvailable) {
								Intent intent = new Intent(context, ReelsVideoPlayback.class);
								intent.putExtra("isDirectReelDeeplink", true);
								intent.putExtra("shortCode", shortcode);
								intent.putExtra("reelId", reelId);
								startActivity(intent);
							} else {
								presenter.fetchReels(true, "monitory", shortcode, reelId);
							}
						}
					} else {
						if (deeplinkUrl.endsWith("play-reels-non-monetary")) {
							if (isReelsAvailable) {
								startActivity(new Intent(context, NonMonitoryReelsVideoPlayback.class));
							} else {
								presenter.fetchReels(true, "non-monitory", "", "");
							}
						} else {
							Uri uri = Uri.parse(deeplinkUrl);
							String shortcode = uri.getQueryParameter("shortcode");
							String reelId = uri.getQueryParameter("reelid");

							if (shortcode == null) {
								shortcode = "";
							}
							if (reelId == null) {
								reelId = "";
							}

							if (isReelsAvailable) {
								Intent intent = new Intent(context, NonMonitoryReelsVideoPlayback.class);
								intent.putExtra("isDirectReelDeeplink", true);
								intent.putExtra("shortCode", shortcode);
								intent.putExtra("reelId", reelId);
								startActivity(intent);
							} else {
								presenter.fetchReels(true, "non-monitory", shortcode, reelId);
							}
						}
					}
				} else if (deeplinkUrl.contains("launch-generic-service")) {
					String serviceName = "";
					if (deeplinkUrl.endsWith("Healthloan")) {
						checkAndNavigate("Healthloan");
					} else if (deeplinkUrl.endsWith("Medicine")) {
						checkAndNavigate("Medicine");
					} else if (deeplinkUrl.endsWith("Labs")) {
						checkAndNavigate("Labs");
					} else {
						if (deeplinkUrl.contains("id=")) {
							serviceName = deeplinkUrl.substring(deeplinkUrl.indexOf("id=") + 3);
						}
						if (serviceName.equalsIgnoreCase("UHI")) {
							startActivity(new Intent(context, BookConsultationActivity.class));
						} else {
							checkAndNavigate(serviceName);
						}
					}
				} else if (deeplinkUrl.contains("launch-service")) {
					String serviceId = "";

					if (deeplinkUrl.contains("id=") && !deeplinkUrl.contains("title")) {
						serviceId = deeplinkUrl.substring(deeplinkUrl.indexOf("id=") + 3);
					} else {
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
								Map parameters = parseQueryParams(new URL(deeplinkUrl));
								serviceId = (String) parameters.get("id");
								deeplinkTitle = (String) parameters.get("title");
							} else {
								Uri uri = Uri.parse(deeplinkUrl);
								serviceId = uri.getQueryParameter("id");
								deeplinkTitle = uri.getQueryParameter("title");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					String finalServiceId = serviceId != null ? serviceId : "";
					GetServiceUrlRequest request = new GetServiceUrlRequest();
					request.setShortcode(finalServiceId);

					AppUtils.logMessage("DashboardFragment", "Get service url request: " + new JsonMapper().toJson(request));

					new AuthTokenManager(context, (token, statusCode, errorResId) ->
							fetchServiceUrl(request, token, statusCode, errorResId)).refreshToken();
				} else if (deeplinkUrl.contains("measure-heart-rate")) {
					openHeartRateMonitor();
				} else if (deeplinkUrl.contains("hr-view-insights")) {
					startActivity(new Intent(context, HeartRateInsights.class));
				} else if (deeplinkUrl.contains("view-stepcount") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					List<String> permissions = new ArrayList<>();

					for (String permission : activityPermissions) {
						if (PermissionUtils.checkSelfPermission(context, permission) != 0)
							permissions.add(permission);
					}

					if (!permissions.isEmpty()) {
						ActivityCompat.requestPermissions(
								(Activity) context, permissions.toArray(new String[permissions.size()]), 203);
					} else {
						context.startActivity(new Intent(context, StepRecordingActivity.class));
					}
				} else if (deeplinkUrl.contains("logout-user")) {
					ToastHelper.getInstance().showMessage((Activity) context,
							"Due to some technical issue, you are logged out. Please login again.");
					AppNavigationActivity.getInstance().logoutUser();
				} else if (deeplinkUrl.contains("launch-bloodbank")) {
					context.startActivity(new Intent(context, BloodStockAvailabilityActivity.class));
				} else if (deeplinkUrl.contains("gw-book-appointment")) {
					DriefCaseApplication.setAppointmentId(deeplinkUrl.substring(deeplinkUrl.indexOf("appointment?id=") + 15));
					DriefCaseApplication.setOpenAppointmentBooking(true);
				} else if (deeplinkUrl.contains("launch-pmjay")) {
					context.startActivity(new Intent(context, PMJAYSearchHospitalsActivity.class));
				} else if (!deeplinkUrl.contains("scan-qr")) {
					Fragment fragment = new SurveyFormFragment();
					Bundle bundle = new Bundle();
					bundle.putString("webViewUrl", deeplinkUrl);
					bundle.putBoolean("enableJavaScript", false);
					fragment.setArguments(bundle);

					AppNavigationActivity.getInstance().replaceFragment(fragment);
				}
				getArguments().remove("deeplinkUrl");
			}

			presenter.fetchDashboardData();

			if (DriefCaseApplication.shouldRefreshProfile()) {
				presenter.refreshData(true, true);
			}
		}

		trackUserProfile();
	}

	public void showAddMemberOptions() {
		analytics.logEvent("add_family_member_clicked", new Bundle());
		clevertapClient.d0("Add Family Member Clicked");

		final BottomSheetDialog alertDialog = new BottomSheetDialog(context);
		alertDialog.setContentView(apps.driefcase.com.R.layout.add_member_option);
		AppConstants.applyTypeface((ViewGroup) alertDialog.findViewById(apps.driefcase.com.R.id.parent));
		alertDialog.show();

		LinearLayout addUsingAbha = (LinearLayout) alertDialog.findViewById(apps.driefcase.com.R.id.addUsingAbha);
		LinearLayout addUsingBasicDetails = (LinearLayout) alertDialog.findViewById(apps.driefcase.com.R.id.addUsingBasicDetails);
		LinearLayout addUsingAadhaarDetails = (LinearLayout) alertDialog.findViewById(apps.driefcase.com.R.id.addUsingAadhaarDetails);

		addUsingAbha.setOnClickListener(v -> onAddMemberAbhaClicked(alertDialog, v));
		addUsingBasicDetails.setOnClickListener(v -> onAddMemberBasicClicked(alertDialog, v));
		addUsingAadhaarDetails.setOnClickListener(v -> onAddMemberAadhaarClicked(alertDialog, v));
	}

	@Override
	public void onAbhaAddressListLoaded(String jsonResponse, boolean isAddressFound) {
		abhaAddressShimmer.d();
		abhaAddressShimmer.setVisibility(View.GONE);

		if (abhaAddressDetails == null)
			abhaAddressDetails = new ArrayList<>();
		else
			abhaAddressDetails.clear();

		hasAbhaAddresses = false;

		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);

			if (jsonObject.has("error")) {
				if (jsonObject.getString("error").equalsIgnoreCase("null")) {
					if (jsonObject.has("abhaAddressList")) {
						if (!jsonObject.getString("abhaAddressList").equalsIgnoreCase("null")) {
							JSONArray jsonArray = jsonObject.getJSONArray("abhaAddressList");
							if (jsonArray.length() > 0) {
								isAbhaLinked = false;

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jo_inside = jsonArray.getJSONObject(i);
									AbhaAddressDetails abhaAddressDetails = new AbhaAddressDetails();
									abhaAddressDetails.setAbhaAddress(jo_inside.getString("abhaAddress"));
									abhaAddressDetails.setHealthIDNumber(jo_inside.getString("healthIDNumber"));
									abhaAddressDetails.setUserId(DriefCaseApplication.getSelectedMemberId());

									this.abhaAddressDetails.add(abhaAddressDetails);
								}

								DriefCaseApplication.setAbhaAddressList(this.abhaAddressDetails);
								loadHealthIdList(this.abhaAddressDetails);
								this.abhaAddressDetails.clear();

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									processJsonResponse(jsonObject2, jsonArray.length());
								}

								btnRetry.setOnClickListener(this::onRetryClicked);
							} else {
								showAbhaAddressState();
							}
						} else {
							showAbhaAddressState();
						}
					}
				} else {
					ToastHelper.getInstance().showMessage((Activity) context, jsonObject.getString("error"));
				}
			}

			ProgressLoader.getInstance().hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
