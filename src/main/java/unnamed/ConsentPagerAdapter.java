/*
 * Backs the two-tab consent pager: position 0 is the Request tab built from pending requests,
 * every other position the Approved tab's ConsentRequestFragment. The constructor writes both
 * lists, plus a separate copy of the approved one, into AbhaDetailsFragment's static fields. The
 * page fragments read them from there, so the adapter must be built before any page is created,
 * and a later adapter replaces what earlier pages would read.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.driefcase.com.R;

import java.util.ArrayList;

/**
 * Pages of the Request and Approved tabs. The pages read their rows from AbhaDetailsFragment's
 * lists, so the lists given here are stored there first.
 */
public class ConsentPagerAdapter extends FragmentStatePagerAdapter {

    Context context;
    int tabCount;

    public ConsentPagerAdapter(Context context, FragmentManager fm, int tabCount, ArrayList pending, ArrayList approved) {
        // With this behaviour only the visible page is moved to resumed; the other pages stay at
        // started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.tabCount = tabCount;
        AbhaDetailsFragment.pendingRequests = pending;
        AbhaDetailsFragment.approvedRequests = approved;
        // A new list with the same elements, so adding or removing in approvedConsents leaves
        // approvedRequests unchanged, while the element objects themselves are shared.
        AbhaDetailsFragment.approvedConsents = new ArrayList(approved);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new PendingRequestsFragment();
        }
        return new ConsentRequestFragment(context);
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow getItem: position 0 is Request and any other position Approved.
        return context.getString(position == 0 ? R.string.Request : R.string.Approved);
    }

    /**
     * The Request tab: the pending requests, each opening its approve/deny screen.
     */
    public static class PendingRequestsFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.user_consent_request_list_view, container, false);
            // The shared list layout carries approve, deny and spinner controls that this tab
            // hides.
            view.findViewById(R.id.btn_deny).setVisibility(View.GONE);
            view.findViewById(R.id.btn_approve).setVisibility(View.GONE);
            view.findViewById(R.id.rl_Spinnerlayout).setVisibility(View.GONE);
            RecyclerView recyclerView = view.findViewById(R.id.rv_ConsentList);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setAdapter(new ConsentRequestListAdapter(getActivity(), AbhaDetailsFragment.getPendingRequests(), new ArrayList(), false));
            return view;
        }
    }
}
