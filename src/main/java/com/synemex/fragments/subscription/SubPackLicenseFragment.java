/*
 * Shows the license choice screen and labels its two buttons by the stored user's subscription
 * type. onCreateView hides the host's right-side add and edit buttons, shows its back image and
 * reads the user saved in preferences, then runs initView and loadData. A click on either button
 * hands control back to HomeActivity to start the matching subscription flow. onStop hides the
 * back image that onCreateView turned on.
 */
package com.synemex.fragments.subscription;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.fragments.BaseFragment;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;

public class SubPackLicenseFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "SubPackLicenseFragment";

    private TextView mTxtTile;
    private TextView mTxtExpireIn;
    private TextView mTxtDay;
    private TextView mTxtWhichLicense;
    private Button mBtnDou;
    private Button mBtnFamily;

    private View view;
    private UserInfoDto userinfo;
    private long countExpireDate = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sub_pack_license, container, false);
        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false,"");
        ((HomeActivity) getCurrentActivity()).displayImageBack(true);
        // The expiry count is only worked out when the stored user has an expiry value; otherwise
        // it keeps its starting value of 0.
        userinfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
        if (userinfo.getUserDayExpires() != null) {
            countExpireDate = GeneralUtils.countExpiresDate(GeneralUtils.convertTime(userinfo.getUserDayExpires()));
        }

        // initView must run before loadData, since loadData writes to the views that initView
        // looks up; in the other order those fields are still null and the first setVisibility
        // call throws.
        initView();
        loadData();
        return view;
    }

    private void initView(){
        mTxtTile = (TextView)view.findViewById(R.id.text_sub_pack_subscribe);
        mTxtExpireIn = (TextView)view.findViewById(R.id.text_sub_pack_expire_in);
        mTxtDay = (TextView)view.findViewById(R.id.text_sub_pack_day);
        mTxtWhichLicense = (TextView)view.findViewById(R.id.text_sub_pack_which_license);

        mBtnDou = (Button)view.findViewById(R.id.btn_sub_pack_duo);
        mBtnDou.setOnClickListener(this);
        mBtnFamily = (Button)view.findViewById(R.id.btn_sub_pack_family);
        mBtnFamily.setOnClickListener(this);
    }

    /**
     * The title and day labels are always hidden here. The announce text is always set. The button
     * labels change only when a subscription type is present; with a null type they keep the text
     * from the layout.
     */
    private void loadData(){
        mTxtDay.setVisibility(View.GONE);
        mTxtTile.setVisibility(View.GONE);
        mTxtExpireIn.setText(getString(R.string.text_sub_pack_license_announce));

        if (userinfo.getSubscriptionType() != null){

            Log.e(TAG, "userinfo.getSubscriptionType() = " + userinfo.getSubscriptionType() );
            // matches with a pattern that has no special characters needs the whole string to be
            // equal, so "Trial" lowercases and matches but "trial2" does not. "single" gets the
            // renew-duo label, and any other value, for example "family", gets the change-duo and
            // renew-maxi labels.
            if (userinfo.getSubscriptionType().toLowerCase().matches("trial")){
                mBtnDou.setText(getString(R.string.btn_sub_pack_license_duo));
                mBtnFamily.setText(getString(R.string.btn_sub_pack_license_maxi));
            } else if (userinfo.getSubscriptionType().toLowerCase().equals("single")){
                mBtnDou.setText(getString(R.string.btn_sub_pack_license_renew_duo));
                mBtnFamily.setText(getString(R.string.btn_sub_pack_license_maxi));
            } else {
                mBtnDou.setText(getString(R.string.btn_sub_pack_license_change_duo));
                mBtnFamily.setText(getString(R.string.btn_sub_pack_license_renew_maxi));
            }

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    public void onStop() {
        // Reverses the displayImageBack(true) from onCreateView so the host's back image goes away
        // when this screen stops.
        super.onStop();
        ((HomeActivity) getCurrentActivity()).displayImageBack(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Handles only the two button ids set up in initView; any other view id does nothing.
        switch (v.getId()){
            case R.id.btn_sub_pack_duo:
                ((HomeActivity) getCurrentActivity()).startSubscriptionFor();
                break;
            case R.id.btn_sub_pack_family:
                ((HomeActivity) getCurrentActivity()).startSubscriptionFamilyPack();
                break;
            default:
                break;
        }
    }
}
