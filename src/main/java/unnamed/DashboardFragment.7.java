package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.DayHeartBeatData;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Dashboard screen. It shows a weekly heart-rate strip with a latest-reading card and a
 * health-records carousel, and opens partner pages. It also implements the listed view and
 * callback interfaces.
 */
public class DashboardFragment extends Fragment
        implements DashboardView,
        CarouselListener,
        AbhaActionHandler, ActivityResultCallback, AppStateListener {

    // Views
    private RecyclerView recyclerView; // For health records carousel

    // UI Components
    private TextView abhaCardTv;
    private LinearLayout footerView, adContainer,
            bannerLayout, addMemberLayout, bottomLinksContainer;
    private ImageView ivProfile, calorieIcon, ivMonday, ivWednesday,
            heartIcon, fridayDataIcon, bellIcon;

    /**
     * Used for toasts, strings and colours. The toast calls cast it to Activity.
     */
    private Context context;

    private ServiceListAdapter bannerAdapter;
    private boolean hasAbhaAddresses = false;
    private boolean hasBanner;
    private ArrayList abhaAddressTokens;
    private TextView heartRateNoDataText;
    private LinearLayout bpmDetailsLayout;

    private TextView bpmValue;
    private TextView dateText2;
    private TextView bpText;
    private CardView healthCardView;

    private BottomSheetDialog bottomSheetDialog;
    private ShimmerFrameLayout bannerShimmerTwo;

    /**
     * Handles the partner lookup result. It opens the partner page with JavaScript enabled through
     * openAfterPermissions, or shows a toast when the URL is null, empty or "null".
     */
    @Override
    public void onPartnerDetailsReceived(String partnerName, String webUrl, String serviceId, String shortCode) {

        // Any open bottom sheet is closed before a page is opened or the toast is shown.
        if (bottomSheetDialog != null)
            bottomSheetDialog.dismiss();

        // The service id and short code are stored before the URL is checked, so they are recorded
        // even when only the toast is shown.
        DriefCaseApplication.setLastUsedServiceId(serviceId);
        DriefCaseApplication.setLastUsedShortCode(shortCode);

        if (webUrl != null) {
            // The literal text "null" counts as missing, just as an empty URL does.
            if (!webUrl.isEmpty() && !webUrl.equals("null")) {
                Bundle bundle = new Bundle();
                // When the URL contains "userid", the user id is appended to the very end. The URL
                // must therefore end where that value belongs, e.g. "...?userid=" with id 42 gives
                // "...?userid=42".
                if (webUrl.contains("userid")) {
                    String userId = DriefCaseApplication.getUserId();
                    webUrl += userId;
                }

                bundle.putBoolean("enableJavaScript", true);
                bundle.putString("webViewUrl", webUrl);

                // The flag is true only when the URL contains "Amazon" with that exact case.
                openAfterPermissions(bundle, webUrl.contains("Amazon"));
            } else
                ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.partner_details_not_available));
        } else
            ToastHelper.getInstance().showToast((Activity) context, context.getString(R.string.partner_details_not_available));
    }

    /**
     * Fills the seven weekday heart-rate icons and the latest-reading card from the given rates,
     * then shows the records carousel or the no-data view depending on the health records.
     */
    @Override
    public void showWeeklyHeartRates(ArrayList sanitisedRates, Comparator dateOrderComparator) {

        bannerShimmerTwo.d();
        bannerShimmerTwo.setVisibility(View.GONE);

        // addMemberLayout is shown only while bottomLinksContainer is GONE, and is hidden
        // otherwise.
        if (bottomLinksContainer.getVisibility() == View.GONE) {
            addMemberLayout.setVisibility(View.VISIBLE);
        } else {
            addMemberLayout.setVisibility(View.GONE);
        }

        // With no rates, all seven day slots show the no-bpm icon and the details give way to the
        // no-data text.
        if (sanitisedRates.isEmpty()) {
            ivMonday.setImageResource(R.drawable.ic_hr_no_bpm);
            // ivMonday, heartIcon, ivWednesday, calorieIcon, fridayDataIcon, ivProfile and
            // bellIcon are the Monday to Sunday slots, in that order.
            ivMonday.setVisibility(View.VISIBLE);

            heartIcon.setImageResource(R.drawable.ic_hr_no_bpm);
            heartIcon.setVisibility(View.VISIBLE);

            ivWednesday.setImageResource(R.drawable.ic_hr_no_bpm);
            ivWednesday.setVisibility(View.VISIBLE);

            calorieIcon.setImageResource(R.drawable.ic_hr_no_bpm);
            calorieIcon.setVisibility(View.VISIBLE);

            fridayDataIcon.setImageResource(R.drawable.ic_hr_no_bpm);
            fridayDataIcon.setVisibility(View.VISIBLE);

            ivProfile.setImageResource(R.drawable.ic_hr_no_bpm);
            ivProfile.setVisibility(View.VISIBLE);

            bellIcon.setImageResource(R.drawable.ic_hr_no_bpm);
            bellIcon.setVisibility(View.VISIBLE);

            bpmDetailsLayout.setVisibility(View.GONE);
            heartRateNoDataText.setVisibility(View.VISIBLE);
        } else {
            // Today's index is Monday = 0 through Saturday = 5. Sunday keeps the default 6. Each
            // slot after Monday is filled only when today is on or after that weekday, so an entry
            // for a later weekday cannot fill a day that has not come yet this week.
            int nowPos = 6; // default index (Sunday)

            for (int count = 0; count < sanitisedRates.size(); count++) {

                // Determine position based on today (1 = Sunday, 2 = Monday, ..., 7 = Saturday)
                switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.MONDAY:    nowPos = 0; break; // Monday index = 0
                    case Calendar.TUESDAY:   nowPos = 1; break;
                    case Calendar.WEDNESDAY: nowPos = 2; break;
                    case Calendar.THURSDAY:  nowPos = 3; break;
                    case Calendar.FRIDAY:    nowPos = 4; break;
                    case Calendar.SATURDAY:  nowPos = 5; break;
                    default: break;
                }

                // Takes the first two letters of the full weekday name of the entry's date and
                // matches them against the English prefixes below, ignoring case. A name that
                // matches none of them fills no slot. A formatted result shorter than two
                // characters makes substring throw.
                String day = DateUtils.convertFormat(((DayHeartBeatData) sanitisedRates.get(count)).getForValue(), "yyyy-MM-dd", "EEEE").substring(0, 2);
                // A null or non-numeric average throws here and is not caught, so the rest of this
                // method does not run.
                float averageHRPerDay = Float.parseFloat(((DayHeartBeatData) sanitisedRates.get(count)).getAverageValue());

                // Monday
                if (day.equalsIgnoreCase("Mo")) {
                    // Icon bands: 99 or more gives the 100 icon, above 90 gives 95, and so on down
                    // to above 55, which gives 60. Anything else gives the no-bpm icon. For
                    // example, 90.0 is not above 90 and gets the 90 icon, 98.5 gets the 95 icon,
                    // and exactly 55 gets no-bpm.
                    if (averageHRPerDay >= 99) {
                        ivMonday.setImageResource(R.drawable.ic_hr_100_bpm);
                        ivMonday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        ivMonday.setImageResource(R.drawable.ic_hr_95_bpm);
                        ivMonday.setVisibility(View.VISIBLE);

                    } else if (averageHRPerDay > 85) {
                        ivMonday.setImageResource(R.drawable.ic_hr_90_bpm);
                        ivMonday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        ivMonday.setImageResource(R.drawable.ic_hr_85_bpm);
                        ivMonday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        ivMonday.setImageResource(R.drawable.ic_hr_80_bpm);
                        ivMonday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        ivMonday.setImageResource(R.drawable.ic_hr_75_bpm);
                        ivMonday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        ivMonday.setImageResource(R.drawable.ic_hr_70_bpm);
                        ivMonday.setVisibility(View.VISIBLE);

                    } else if (averageHRPerDay > 60) {
                        ivMonday.setImageResource(R.drawable.ic_hr_65_bpm);
                        ivMonday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        ivMonday.setImageResource(R.drawable.ic_hr_60_bpm);
                        ivMonday.setVisibility(View.VISIBLE);
                    } else {
                        ivMonday.setImageResource(R.drawable.ic_hr_no_bpm);
                        ivMonday.setVisibility(View.VISIBLE);
                    }
                }

                // Tuesday
                if (day.equalsIgnoreCase("Tu") && nowPos >= 1) {
                    if (averageHRPerDay >= 99) {
                        heartIcon.setImageResource(R.drawable.ic_hr_100_bpm);
                        heartIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        heartIcon.setImageResource(R.drawable.ic_hr_95_bpm);
                        heartIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 85) {
                        heartIcon.setImageResource(R.drawable.ic_hr_90_bpm);
                        heartIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        heartIcon.setImageResource(R.drawable.ic_hr_85_bpm);
                        heartIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        heartIcon.setImageResource(R.drawable.ic_hr_80_bpm);
                        heartIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        heartIcon.setImageResource(R.drawable.ic_hr_75_bpm);
                        heartIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        heartIcon.setImageResource(R.drawable.ic_hr_70_bpm);
                        heartIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 60) {
                        heartIcon.setImageResource(R.drawable.ic_hr_65_bpm);
                        heartIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        heartIcon.setImageResource(R.drawable.ic_hr_60_bpm);
                        heartIcon.setVisibility(View.VISIBLE);
                    } else {
                        heartIcon.setImageResource(R.drawable.ic_hr_no_bpm);
                        heartIcon.setVisibility(View.VISIBLE);
                    }
                }

                // Wednesday
                if (day.equalsIgnoreCase("We") && nowPos >= 2) {
                    if (averageHRPerDay >= 99) {
                        ivWednesday.setImageResource(R.drawable.ic_hr_100_bpm);
                        ivWednesday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        ivWednesday.setImageResource(R.drawable.ic_hr_95_bpm);
                        ivWednesday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 85) {
                        ivWednesday.setImageResource(R.drawable.ic_hr_90_bpm);
                        ivWednesday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        ivWednesday.setImageResource(R.drawable.ic_hr_85_bpm);
                        ivWednesday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        ivWednesday.setImageResource(R.drawable.ic_hr_80_bpm);
                        ivWednesday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        ivWednesday.setImageResource(R.drawable.ic_hr_75_bpm);
                        ivWednesday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        ivWednesday.setImageResource(R.drawable.ic_hr_70_bpm);
                        ivWednesday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 60) {
                        ivWednesday.setImageResource(R.drawable.ic_hr_65_bpm);
                        ivWednesday.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        ivWednesday.setImageResource(R.drawable.ic_hr_60_bpm);
                        ivWednesday.setVisibility(View.VISIBLE);
                    } else {
                        ivWednesday.setImageResource(R.drawable.ic_hr_no_bpm);
                        ivWednesday.setVisibility(View.VISIBLE);
                    }
                }

                // Thursday
                if (day.equalsIgnoreCase("Th") && nowPos >= 3) {
                    if (averageHRPerDay >= 99) {
                        calorieIcon.setImageResource(R.drawable.ic_hr_100_bpm);
                        calorieIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        calorieIcon.setImageResource(R.drawable.ic_hr_95_bpm);
                        calorieIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 85) {
                        calorieIcon.setImageResource(R.drawable.ic_hr_90_bpm);
                        calorieIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        calorieIcon.setImageResource(R.drawable.ic_hr_85_bpm);
                        calorieIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        calorieIcon.setImageResource(R.drawable.ic_hr_80_bpm);
                        calorieIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        calorieIcon.setImageResource(R.drawable.ic_hr_75_bpm);
                        calorieIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        calorieIcon.setImageResource(R.drawable.ic_hr_70_bpm);
                        calorieIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 60) {
                        calorieIcon.setImageResource(R.drawable.ic_hr_65_bpm);
                        calorieIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        calorieIcon.setImageResource(R.drawable.ic_hr_60_bpm);
                        calorieIcon.setVisibility(View.VISIBLE);
                    } else {
                        calorieIcon.setImageResource(R.drawable.ic_hr_no_bpm);
                        calorieIcon.setVisibility(View.VISIBLE);
                    }
                }

                // Friday
                if (day.equalsIgnoreCase("Fr") && nowPos >= 4) {
                    if (averageHRPerDay >= 99) {
                        fridayDataIcon.setImageResource(R.drawable.ic_hr_100_bpm);
                        fridayDataIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        fridayDataIcon.setImageResource(R.drawable.ic_hr_95_bpm);
                        fridayDataIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 85) {
                        fridayDataIcon.setImageResource(R.drawable.ic_hr_90_bpm);
                        fridayDataIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        fridayDataIcon.setImageResource(R.drawable.ic_hr_85_bpm);
                        fridayDataIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        fridayDataIcon.setImageResource(R.drawable.ic_hr_80_bpm);
                        fridayDataIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        fridayDataIcon.setImageResource(R.drawable.ic_hr_75_bpm);
                        fridayDataIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        fridayDataIcon.setImageResource(R.drawable.ic_hr_70_bpm);
                        fridayDataIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 60) {
                        fridayDataIcon.setImageResource(R.drawable.ic_hr_65_bpm);
                        fridayDataIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        fridayDataIcon.setImageResource(R.drawable.ic_hr_60_bpm);
                        fridayDataIcon.setVisibility(View.VISIBLE);
                    } else {
                        fridayDataIcon.setImageResource(R.drawable.ic_hr_no_bpm);
                        fridayDataIcon.setVisibility(View.VISIBLE);
                    }
                }

                // Saturday
                if (day.equalsIgnoreCase("Sa") && nowPos >= 5) {
                    if (averageHRPerDay >= 99) {
                        ivProfile.setImageResource(R.drawable.ic_hr_100_bpm);
                        ivProfile.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        ivProfile.setImageResource(R.drawable.ic_hr_95_bpm);
                        ivProfile.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 85) {
                        ivProfile.setImageResource(R.drawable.ic_hr_90_bpm);
                        ivProfile.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        ivProfile.setImageResource(R.drawable.ic_hr_85_bpm);
                        ivProfile.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        ivProfile.setImageResource(R.drawable.ic_hr_80_bpm);
                        ivProfile.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        ivProfile.setImageResource(R.drawable.ic_hr_75_bpm);
                        ivProfile.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        ivProfile.setImageResource(R.drawable.ic_hr_70_bpm);
                        ivProfile.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 60) {
                        ivProfile.setImageResource(R.drawable.ic_hr_65_bpm);
                        ivProfile.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        ivProfile.setImageResource(R.drawable.ic_hr_60_bpm);
                        ivProfile.setVisibility(View.VISIBLE);
                    } else {
                        ivProfile.setImageResource(R.drawable.ic_hr_no_bpm);
                        ivProfile.setVisibility(View.VISIBLE);
                    }
                }

                // Sunday
                if (day.equalsIgnoreCase("Su") && nowPos == 6) {
                    if (averageHRPerDay >= 99) {
                        bellIcon.setImageResource(R.drawable.ic_hr_100_bpm);
                        bellIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 90) {
                        bellIcon.setImageResource(R.drawable.ic_hr_95_bpm);
                        bellIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 85) {
                        bellIcon.setImageResource(R.drawable.ic_hr_90_bpm);
                        bellIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 80) {
                        bellIcon.setImageResource(R.drawable.ic_hr_85_bpm);
                        bellIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 75) {
                        bellIcon.setImageResource(R.drawable.ic_hr_80_bpm);
                        bellIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 70) {
                        bellIcon.setImageResource(R.drawable.ic_hr_75_bpm);
                        bellIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 65) {
                        bellIcon.setImageResource(R.drawable.ic_hr_70_bpm);
                        bellIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 60) {
                        bellIcon.setImageResource(R.drawable.ic_hr_65_bpm);
                        bellIcon.setVisibility(View.VISIBLE);
                    } else if (averageHRPerDay > 55) {
                        bellIcon.setImageResource(R.drawable.ic_hr_60_bpm);
                        bellIcon.setVisibility(View.VISIBLE);
                    } else {
                        bellIcon.setImageResource(R.drawable.ic_hr_no_bpm);
                        bellIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Only slots still GONE get the no-bpm icon. A slot already VISIBLE keeps whatever
            // icon it has, including one set by an earlier call.
            if (ivMonday.getVisibility() == View.GONE) {
                ivMonday.setImageResource(R.drawable.ic_hr_no_bpm);
                ivMonday.setVisibility(View.VISIBLE);
            }

            if (heartIcon.getVisibility() == View.GONE) {
                heartIcon.setImageResource(R.drawable.ic_hr_no_bpm);
                heartIcon.setVisibility(View.VISIBLE);
            }

            if (ivWednesday.getVisibility() == View.GONE) {
                ivWednesday.setImageResource(R.drawable.ic_hr_no_bpm);
                ivWednesday.setVisibility(View.VISIBLE);
            }

            if (calorieIcon.getVisibility() == View.GONE) {
                calorieIcon.setImageResource(R.drawable.ic_hr_no_bpm);
                calorieIcon.setVisibility(View.VISIBLE);
            }

            if (fridayDataIcon.getVisibility() == View.GONE) {
                fridayDataIcon.setImageResource(R.drawable.ic_hr_no_bpm);
                fridayDataIcon.setVisibility(View.VISIBLE);
            }

            if (ivProfile.getVisibility() == View.GONE) {
                ivProfile.setImageResource(R.drawable.ic_hr_no_bpm);
                ivProfile.setVisibility(View.VISIBLE);
            }

            if (bellIcon.getVisibility() == View.GONE) {
                bellIcon.setImageResource(R.drawable.ic_hr_no_bpm);
                bellIcon.setVisibility(View.VISIBLE);
            }

            // Sorts the caller's list in place. It must run before the get(size - 1) calls below,
            // which take the element sorted last as the current reading and date.
            Collections.sort(sanitisedRates, dateOrderComparator);
            // The latest average is stored through setPaymentType and read back with
            // getPaymentType for both the label and the range check below.
            DriefCaseApplication.setPaymentType(((DayHeartBeatData) sanitisedRates.get(sanitisedRates.size() - 1)).getAverageValue());
            bpmValue.setText(DriefCaseApplication.getPaymentType());
            heartRateNoDataText.setVisibility(View.GONE);
            bpmDetailsLayout.setVisibility(View.VISIBLE);

            // A date that cannot be reformatted is only logged, and dateText2 keeps its previous
            // text.
            try {
                dateText2.setText(DateHelper.formatDate(((DayHeartBeatData) sanitisedRates.get(sanitisedRates.size() - 1)).getForValue(), "yyyy-MM-dd", "dd MMM yyyy"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The stored average must be a whole number. A value such as "72.5" fails parseInt
                // and hides the card instead.
                int paymentBpm = Integer.parseInt(DriefCaseApplication.getPaymentType());
                // Ranges: below 50 is low (orange), 50 to 90 inclusive is normal (green), and
                // above 90 is high (red). For example, 90 is normal and 91 is high.
                if (paymentBpm < 50) {
                    healthCardView.setCardBackgroundColor(context.getColor(R.color.orange));
                    bpText.setText(context.getString(R.string.low));
                } else if (paymentBpm <= 90) {
                    bpText.setText(context.getString(R.string.normal));
                    healthCardView.setCardBackgroundColor(context.getColor(R.color.theme_green));
                } else {
                    bpText.setText(context.getString(R.string.high));
                    healthCardView.setCardBackgroundColor(context.getColor(R.color.red));
                }
            } catch (Exception e) {
                // Any failure in the block above, including the parse, hides the card. Nothing in
                // this method makes it visible again.
                healthCardView.setVisibility(View.GONE);
            }
        }

        // These three visibility changes run for both empty and non-empty rates.
        footerView.setVisibility(View.GONE);
        bannerLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // Null and zero-length health records both fall through to the no-data view. With records
        // present, the carousel is set up only while no adapter exists, so an existing adapter is
        // not rebuilt.
        if (DriefCaseApplication.getHealthRecords() != null) {
            if (DriefCaseApplication.getHealthRecords().length() > 0) {
                if (bannerAdapter == null) {
                    setupRecyclerView();
                }
            } else {
                showNoHeartRateData();
            }
        } else {
            showNoHeartRateData();
        }
    }

}
