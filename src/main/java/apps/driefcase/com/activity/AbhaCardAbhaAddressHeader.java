/*
 * Holds one ABHA address shown as a list header and wires up its two tappable views. The
 * constructor stores the address data and, if this address is the one on the dashboard, registers
 * the instance on the card view. A binder fills headerText, settings and abhaAddressHeader and
 * then calls onResolve. onResolve shows the address and, after two seconds, attaches the
 * listeners. The header row then refreshes or downloads the card for the matching entry, and the
 * settings icon opens a bottom sheet of profile options.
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

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mindorks.placeholderview.annotations.Layout;

import java.util.ArrayList;

import unnamed.AbhaCardView;
import unnamed.AppLogger;
import unnamed.AbdmProfileFragment;
import unnamed.LinkAbhaFragment;
import unnamed.AbhaProfileFragment;

@Layout(R.layout.abha_card_abha_address_header)
public class AbhaCardAbhaAddressHeader{

    /**
     * Static, so when a binder's unbind sets it to null, it is cleared for every instance.
     */
    public static String TAG = "HeaderView";

    public ArrayList<AbhaAddressListModel> getHealthIdArrayList() {
        return healthIdArrayList;
    }

    public void setHealthIdArrayList(ArrayList<AbhaAddressListModel> healthIdArrayList) {
        this.healthIdArrayList = healthIdArrayList;
    }

    /**
     * Package-private so the binders in this package can assign them; they stay null until
     * bindViews runs.
     */
    TextView headerText;
    ImageView settings;
    LinearLayout abhaAddressHeader;

    public Context mContext;
    public String abhaAddress;
    public String abhaNumber;
    public ArrayList<AbhaAddressListModel> healthIdArrayList;
    public AbhaCardView mView;
    private final AbhaCardAbhaAddressHeader headerView;

    public AbhaCardAbhaAddressHeader(Context mContext, String abhaAddress, String abhaNumber, AbhaCardView mView, ArrayList<AbhaAddressListModel> healthIdArrayList) {
        this.mContext = mContext;
        this.abhaAddress = abhaAddress;
        this.abhaNumber = abhaNumber;
        this.healthIdArrayList = healthIdArrayList;
        this.mView = mView;
        // headerView is just this, stored so it can be handed to the card view below.
        this.headerView = this;

        // Only the header whose address equals DriefCaseApplication.getHealthIdOnDashboard() registers itself on the
        // card view. Other headers leave abhaAddressView untouched.
        if(DriefCaseApplication.getHealthIdOnDashboard().equals(abhaAddress)){
            mView.abhaAddressView = headerView;
        }
    }

    public void onExpand(){
        AppLogger.log("AbhaAddressHeaderView","onExpand: "+abhaAddress);
    }

    public void onCollapse(){
    }

    public void onResolve(){
        headerText.setText(abhaAddress);
        // Both Handlers use the calling thread's looper. The listeners are attached only after
        // 2000 ms, so taps in the first two seconds after resolving do not reach this code.
        new Handler().postDelayed(() -> abhaAddressHeader.setOnClickListener(view -> {
            // Every entry whose address matches triggers an action, so a list holding the same
            // address twice acts twice, and an empty list or no match does nothing. For example,
            // one matching entry with isAbhaCardDownloaded true calls refreshAbhaProfileViews;
            // otherwise it calls downloadAbhaApi.
            for (int i=0;i<healthIdArrayList.size();i++){
                if(abhaAddress.equals(healthIdArrayList.get(i).getAbhaAddress())){
                    if(healthIdArrayList.get(i).isAbhaCardDownloaded()){
                        mView.refreshAbhaProfileViews();
                    }else {
                        mView.downloadAbhaApi();
                    }
                }
            }
        }),2000);

        new Handler().postDelayed(() -> settings.setOnClickListener(view -> showAbhaDetailsOptions()),2000);
    }

    private void showAbhaDetailsOptions(){
        // A new dialog is built on each tap, so the highlighted option is not carried over to the
        // next opening.
        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(mContext);
        mBottomSheetDialog.setContentView(R.layout.abha_settings_options);

        // The layout must contain all five ids; a missing one returns null here, and the
        // setOnClickListener call below then throws NullPointerException.
        TextView myProfile = mBottomSheetDialog.findViewById(R.id.tvMyProfile);
        TextView editProfile = mBottomSheetDialog.findViewById(R.id.tvEditProfile);
        TextView changeConsentPin = mBottomSheetDialog.findViewById(R.id.tvChangeConsentPin);
        TextView linkAbhaAddress = mBottomSheetDialog.findViewById(R.id.tvLinkAbhaAddress);
        TextView cancel = mBottomSheetDialog.findViewById(R.id.tvCancel);

        // Each option paints itself light blue and the other three white, then dismisses the
        // sheet. All options except change consent pin then replace the current fragment through
        // the navigation activity's instance.
        myProfile.setOnClickListener(view -> {
            editProfile.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_box));
            changeConsentPin.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_box));
            linkAbhaAddress.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_box));
            myProfile.setBackground(mContext.getResources().getDrawable(R.drawable.light_blue_bg_box));
            mBottomSheetDialog.dismiss();
            AppNavigationActivity.getInstance().replaceFragment(new AbhaProfileFragment());
        });
        editProfile.setOnClickListener(view -> {
            myProfile.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_box));
            changeConsentPin.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_box));
            linkAbhaAddress.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_box));
            editProfile.setBackground(mContext.getResources().getDrawable(R.drawable.light_blue_bg_box));
            mBottomSheetDialog.dismiss();
            AppNavigationActivity.getInstance().replaceFragment(new AbdmProfileFragment());
        });
        changeConsentPin.setOnClickListener(view -> {
            myProfile.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_box));
            editProfile.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_box));
            linkAbhaAddress.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_box));
            changeConsentPin.setBackground(mContext.getResources().getDrawable(R.drawable.light_blue_bg_box));
            mBottomSheetDialog.dismiss();
        });
        linkAbhaAddress.setOnClickListener(view -> {
            myProfile.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_box));
            editProfile.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_box));
            changeConsentPin.setBackground(mContext.getResources().getDrawable(R.drawable.white_bg_box));
            linkAbhaAddress.setBackground(mContext.getResources().getDrawable(R.drawable.light_blue_bg_box));
            mBottomSheetDialog.dismiss();
            AppNavigationActivity.getInstance().replaceFragment(new LinkAbhaFragment());
        });
        // Cancel only dismisses the sheet and changes no highlight.
        cancel.setOnClickListener(view -> mBottomSheetDialog.dismiss());
        mBottomSheetDialog.show();
    }
}
