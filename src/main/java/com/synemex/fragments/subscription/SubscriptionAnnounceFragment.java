/*
 * Shows how long the user's trial or subscription has left and offers to continue or subscribe.
 * onCreateView hides the host's header controls and first fills the screen from the user cached in
 * preferences. It then asks AccountPresenter for fresh account info using the stored access token.
 * On success the new info is saved to preferences and loadData runs again, so the cached values
 * show first and the refreshed ones replace them. Continue returns to the menu item in itemMenu
 * and records the free-version choice; Subscribe opens the license pack screen.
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
import com.synemex.fragments.myaccount.AccountListener;
import com.synemex.fragments.myaccount.AccountPresenter;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;

public class SubscriptionAnnounceFragment extends BaseFragment implements View.OnClickListener, AccountListener{
    private static final String TAG = "SubscriptionAnnounce";

    private TextView mTxtExpiresIn;
    private TextView mTxtDay;
    private TextView mTxtAnnounceContent;
    private Button mBtnContinue;
    private Button mBtnSubscribe;

    /**
     * Index passed to HomeActivity.selectItem when Continue is pressed. This class never assigns
     * it, so it stays 0 unless set from outside.
     */
    public int itemMenu = 0;
    private View view;
    private UserInfoDto userinfo;
    /**
     * Kept across loadData calls. If a later user record has no expiry, the count from the earlier
     * record stays in place.
     */
    private long countExpireDate = 0;

    private AccountPresenter accountPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_subscription_announce, container, false);
        Log.e(TAG, "onCreateView");
        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false,"");
        ((HomeActivity) getCurrentActivity()).displayImageMenu(false);
        ((HomeActivity) getCurrentActivity()).displayImageBack(false);
        initView();
        loadData();

        // Created only after the views exist, because the success callback calls loadData, which
        // writes to them.
        accountPresenter = new AccountPresenter(this);
        accountPresenter.getInfo(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token",""));
        return view;
    }

    public void initView(){
        mTxtExpiresIn = (TextView) view.findViewById(R.id.text_sub_announce_expire_in);
        mTxtDay = (TextView)view.findViewById(R.id.text_sub_announce_day);
        mTxtAnnounceContent = (TextView)view.findViewById(R.id.text_sub_announce_content);
        mBtnContinue = (Button)view.findViewById(R.id.btn_sub_announce_continue);
        mBtnContinue.setOnClickListener(this);
        mBtnSubscribe = (Button) view.findViewById(R.id.btn_sub_announce_subscribe_now);
        mBtnSubscribe.setOnClickListener(this);
    }

    private void loadData(){
        // getString throws IllegalStateException once the fragment is no longer attached, which
        // can happen when loadData runs from the network callback after the user has left. The
        // catch drops that update instead of crashing.
        try{
            userinfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
            if (userinfo.getUserDayExpires() != null) {
                countExpireDate = GeneralUtils.countExpiresDate(GeneralUtils.convertTime(userinfo.getUserDayExpires()));
            }
            mTxtDay.setVisibility(View.VISIBLE);
            mTxtExpiresIn.setVisibility(View.VISIBLE);

            // For 1 the singular day string is used; for 5 the text becomes "5" followed by the
            // plural string. A count of 0 or below leaves the day text unchanged.
            if (countExpireDate == 1){
                mTxtDay.setText("1"+getCurrentActivity().getString(R.string.text_sub_day));
            } else if (countExpireDate > 1){
                mTxtDay.setText(countExpireDate+getString(R.string.text_sub_days));
            }

            if (userinfo.getSubscriptionType() != null){ //have subscription type
                Log.e(TAG, "userinfo.getSubscriptionType() = " + userinfo.getSubscriptionType() );
                // Only the exact lowercased value "trial" takes this branch; every other non-null
                // type falls to the renew branch.
                if (userinfo.getSubscriptionType().toLowerCase().matches("trial")){  //trial version
                    mBtnSubscribe.setText(R.string.btn_sub_subscribe_now);

                    // A positive count means time is left. At 0 or below both labels become
                    // INVISIBLE, which keeps their layout space, and Continue offers the free
                    // version.
                    if (countExpireDate > 0){ //still in trial
                        mTxtExpiresIn.setText(getString(R.string.text_sub_your_trial_expires_in));
                        mTxtAnnounceContent.setText(getString(R.string.text_sub_announce_trial));

                        mBtnContinue.setText(R.string.btn_sub_got_it);
                    } else {
                        mTxtExpiresIn.setVisibility(View.INVISIBLE);
                        mTxtDay.setVisibility(View.INVISIBLE);
                        mTxtAnnounceContent.setText(R.string.text_sub_announce_trial_expired);

                        mBtnContinue.setText(R.string.btn_sub_choose_free_version);
                    }

                } else { // any other subscription type
                    mBtnSubscribe.setText(R.string.btn_sub_renew_now);
                    if (countExpireDate > 0){
                        mTxtExpiresIn.setText(getString(R.string.text_sub_your_subscription_expires_in));
                        String strContent = getString(R.string.text_sub_announce_subscription);
                        // String.replace swaps every "XX" for the day count, so with 12 days left
                        // each placeholder reads "12".
                        strContent = strContent.replace("XX", countExpireDate+"");
                        mTxtAnnounceContent.setText(strContent);

                        mBtnContinue.setText(R.string.btn_sub_got_it);
                    } else {
                        mTxtExpiresIn.setVisibility(View.INVISIBLE);
                        mTxtDay.setVisibility(View.INVISIBLE);
                        mTxtAnnounceContent.setText(getString(R.string.text_sub_announce_subscription_expired));

                        mBtnContinue.setText(R.string.btn_sub_choose_free_version);
                    }
                }

            }
        }catch (IllegalStateException ex){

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
        super.onStop();
        Log.e(TAG, "onStop");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_sub_announce_continue:
                ((HomeActivity) getCurrentActivity()).selectItem(itemMenu);

                // Records that the user chose to stay on the free version. It is written after
                // selectItem has already been asked to switch screens.
                PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_stay_on_free", true);
                break;
            case R.id.btn_sub_announce_subscribe_now:
                ((HomeActivity) getCurrentActivity()).startSubscriptionPackLicense();
                break;
            default:
                break;
        }
    }

    /**
     * update user info to Preferences
     * @param userInfoDto
     */
    @Override
    public void getInfoResultSuccess(UserInfoDto userInfoDto) {
        Log.e(TAG, "getInfoResultSuccess");
        // A null result is ignored. Saving must come before loadData, because loadData reads the
        // user back from preferences, not from this parameter.
        if (userInfoDto != null){ // update user info
            PreferenceUtils.getInstance(getCurrentActivity()).saveUser(userInfoDto);
            loadData();
        }
    }

    @Override
    public void getInfoResultNotSuccess(int statusCode, String message) {
        // Failures are only logged, and the screen keeps showing the cached data.
        Log.e(TAG, "getInfoResultNotSuccess");
    }


    @Override
    public void updateInfoResultSuccess() {

    }

    @Override
    public void updateInfoResultNotSuccess(int statusCode, String message) {

    }

    @Override
    public void fail() {

    }

}
