/*
 * The "view all" services page; it hands itself to OurServicesAdapter as both listeners. Picking a
 * service only records its short code. Opening a service page or a partner records the choice in
 * DriefCaseApplication and then goes through openPage. openPage builds the web view arguments and
 * swaps the fragment through the navigation activity's singleton.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.activity.AppNavigationActivity;
import apps.driefcase.com.model.GetAllServicesModel;

import java.util.ArrayList;

/**
 * Every service the dashboard offers (ServicesAdapter's "view all"), listed by OurServicesAdapter;
 * a service or one of its partners opens its page in a web view.
 */
public class ServicesFragment extends Fragment implements ServiceActionListener, AppStateListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_services, container, false);
        ((TextView) view.findViewById(R.id.tvPageTitle)).setText(R.string.services_we_offer);
        view.findViewById(R.id.back).setOnClickListener(v -> getActivity().onBackPressed());
        RecyclerView servicesList = view.findViewById(R.id.rvServices);
        servicesList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Both listener arguments are this fragment, so row taps come back to the callbacks below.
        servicesList.setAdapter(new OurServicesAdapter(getContext(), this, this));
        return view;
    }

    @Override
    public void onServiceSelected(ArrayList services, int position) {
        // The list and position come from the adapter; the item must be a GetAllServicesModel.
        GetAllServicesModel service = (GetAllServicesModel) services.get(position);
        // Only remembers the short code; no page opens here.
        DriefCaseApplication.setLastUsedShortCode(service.getShortcode());
    }

    @Override
    public void openServiceUrl(String url, String title) {
        openPage(url, title);
    }

    @Override
    public void onPartnerSelected(String serviceName, String inAppUrl, String serviceDetailsId, String shortCode) {
        // Service id and short code are recorded before the page opens, so they are in place when
        // the web view loads.
        DriefCaseApplication.setLastUsedServiceId(serviceDetailsId);
        DriefCaseApplication.setLastUsedShortCode(shortCode);
        openPage(inAppUrl, serviceName);
    }

    private void openPage(String url, String title) {
        // A link carrying "userid" gets the user's id appended, as on the dashboard.
        if (url.contains("userid")) {
            url = url + DriefCaseApplication.getAppUserId();
        }
        Bundle bundle = new Bundle();
        bundle.putString("webViewUrl", url);
        bundle.putString("webPageTitle", title);
        bundle.putBoolean("enableJavaScript", true);
        // Android versions above P, API 29 and newer, get WebViewFragment; older ones get
        // LegacyWebViewFragment with the same arguments.
        Fragment fragment = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? new WebViewFragment() : new LegacyWebViewFragment();
        fragment.setArguments(bundle);
        // Navigation goes through the activity singleton, so this needs a live
        // AppNavigationActivity.
        AppNavigationActivity.getInstance().replaceFragment(fragment);
    }
}
