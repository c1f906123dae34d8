/*
 * Models one ABHA address header row: it keeps the address, number, listener and shared address
 * list, and its views are filled by the binder classes. If the address equals the one on the
 * dashboard, construction asks the listener to load that card right away. After binding, onResolve
 * shows the address and, after a delay, makes a tap on the header either open the card that was
 * already downloaded or load it through the listener.
 */
package apps.driefcase.com.activity;


import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.driefcase.com.DriefCaseApplication;
import apps.driefcase.com.R;
import apps.driefcase.com.model.AbhaAddressListModel;

import com.mindorks.placeholderview.annotations.Layout;

import java.util.ArrayList;

import unnamed.AppLogger;

@Layout(R.layout.abha_address_header_layout)
public class AbhaAddressHeaderView {

    TextView headerText;

    ImageView downArrow;

    LinearLayout abhaAddressHeader;

    public Context mContext;
    public String abhaAddress;
    public String abhaNumber;
    public AbhaCardListener mView;
    public ArrayList<AbhaAddressListModel> healthIdArrayList;
    public static String TAG = "HeaderView";

    /**
     * Always refers to this instance; the listener receives it as currentView, including from
     * inside the lambdas.
     */
    private final AbhaAddressHeaderView headerView;


    public AbhaAddressHeaderView(Context context, String mAbhaAddress, String mAbhaNumber, AbhaCardListener mView,
                                 ArrayList<AbhaAddressListModel> healthIdList) {

        this.mContext = context;
        this.abhaAddress = mAbhaAddress;
        this.abhaNumber = mAbhaNumber;
        this.mView = mView;
        this.healthIdArrayList = healthIdList;
        this.headerView = this;
        // The load happens during construction, before any view is bound, and the listener
        // receives this header even though headerText is still null.
        if(DriefCaseApplication.getHealthIdOnDashboard().equals(abhaAddress))
            mView.loadAbhaCard(healthIdArrayList, mAbhaAddress, mAbhaNumber, headerView);
    }


    public void onResolve() {
        headerText.setText(abhaAddress);
        // The click handler is attached only after a delay
        new Handler().postDelayed(() -> abhaAddressHeader.setOnClickListener(view -> {
            // The loop scans the whole list, so each entry with a matching address triggers one
            // callback; duplicate addresses would fire it more than once, and no match means the
            // tap does nothing.
            for(int i = 0; i < healthIdArrayList.size(); i++) {
                if(abhaAddress.equals(healthIdArrayList.get(i).getAbhaAddress())) {
                    // A card that is already downloaded is opened through onAbhaCardAdded; any
                    // other card is fetched through loadAbhaCard.
                    if(healthIdArrayList.get(i).isAbhaCardDownloaded()) {
                        mView.onAbhaCardAdded(abhaAddress, headerView);
                    } else {
                        mView.loadAbhaCard(healthIdArrayList, abhaAddress, abhaNumber, headerView);
                    }
                }
            }
        }), 5000);
    }

    public ArrayList<AbhaAddressListModel> getHealthIdArrayList() {
        return healthIdArrayList;
    }

    /**
     * The tap handler reads this field when the tap happens, so replacing the list changes what
     * later taps scan.
     */
    public void setHealthIdArrayList(ArrayList<AbhaAddressListModel> healthIdArrayList) {
            this.healthIdArrayList = healthIdArrayList;

    }

    public void onExpand() {
        AppLogger.log("AbhaAddressHeaderView", "onExpand: " + abhaAddress);
    }

    public void onCollapse() {
    }

    /**
     * The ABHA card screen (DisplayHealthIdCardActivity) as its header and card rows see it: load a
     * card under its header, open one already loaded, close the screen.
     */
    interface AbhaCardListener {

        /**
         * Every call in this class passes the header's abhaNumber as memberId.
         */
        void loadAbhaCard(ArrayList<AbhaAddressListModel> healthIdArrayList, String abhaAddress, String memberId, AbhaAddressHeaderView currentView);

        void onAbhaCardAdded(String abhaAddress, AbhaAddressHeaderView currentView);

        void onBackPress();
    }
}
