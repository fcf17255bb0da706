/*
 * Runs the active-alarm screen, and the hosting activity must be a HomeActivity because every call
 * into it is cast to that type. Creating the view starts the alarm sound and the flash through the
 * activity. The first time after the "pref_alarm" flag was false, it also sets that flag, clears
 * the trip flag and calls the alarm API. A runnable on the activity's handler swaps the bell image
 * every TIME_CHANGE_BELL ms until the view is destroyed. The cancel button opens a PinCodeFragment
 * in end-trip mode on top of this screen.
 */
package com.synemex.fragments.homealarm;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.fragments.BaseFragment;
import com.synemex.fragments.pincode.PinCodeFragment;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.PreferenceUtils;

import java.util.List;

public class HomeAlarmFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = "HomeAlarmFragment";

    private UserInfoDto userInfo;
    private PinCodeFragment pinCodeFragment;
    private FragmentManager fragmentManager;

    private View view;
    private ImageView mImgBell;
    private Button mBtnCancelAlarm;
    private TextView mTxtYourGuardian, mTxtKnowLocation;
    private Handler handler;
    /**
     * Delay in milliseconds between bell image swaps; it is used both for the first post and for
     * each repost.
     */
    protected static final int TIME_CHANGE_BELL = 500;
    /**
     * Which bell image is shown now; only changeImageBell flips it.
     */
    private boolean isBellWhite = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_home_alarm, container, false);
        initView();

        fragmentManager = getActivity().getSupportFragmentManager();

        // "pref_alarm" works as a one-time guard: only the first creation while it is false calls
        // callAlarmAPI. A later recreation, such as coming back from the pin code screen, only
        // restarts sound and flash, so the server is not alarmed twice.
        if(!PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_alarm", false)) {
            PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_alarm", true);
            PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_start_trip", false);
            // isSound is the negation of "key_silent_alarm": a saved true (silent) gives false,
            // and a missing key gives true.
            boolean isSound = PreferenceUtils.getBoolPref(getCurrentActivity(), "key_silent_alarm", false) ? false : true;
            ((HomeActivity)getCurrentActivity()).activeAlarm(isSound);
            ((HomeActivity)getCurrentActivity()).startFlickFlash();
            ((HomeActivity)getCurrentActivity()).callAlarmAPI();
        }else{
            boolean isSound = PreferenceUtils.getBoolPref(getCurrentActivity(), "key_silent_alarm", false) ? false : true;
            ((HomeActivity)getCurrentActivity()).activeAlarm(isSound);
            ((HomeActivity)getCurrentActivity()).startFlickFlash();
        }

        // Start blinking the bell
        handler = ((HomeActivity)getCurrentActivity()).getHandler();
        // The handler belongs to the activity, so posted callbacks outlive this view; removing
        // first keeps a single bell loop running when the view is recreated.
        handler.removeCallbacks(runChangeBell);
        handler.postDelayed(runChangeBell, TIME_CHANGE_BELL);

        ((HomeActivity)getCurrentActivity()).stopAlarm10();

        return view;
    }

    /**
     * Needs the inflated view in the view field, so it must run after inflate in onCreateView.
     */
    public void initView() {
        Log.e(TAG, "initView");
        ((HomeActivity)getCurrentActivity()).displayImageMenu(true);
        ((HomeActivity)getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity)getCurrentActivity()).showButtonRightEdit(false, "");

        mImgBell        = (ImageView)view.findViewById(R.id.img_home_alarm_bell);
        mBtnCancelAlarm = (Button)view.findViewById(R.id.btn_home_alarm_cancel);
        mBtnCancelAlarm.setOnClickListener(this);

        mTxtYourGuardian    = (TextView) view.findViewById(R.id.text_home_alarm_your_guardian);
        mTxtKnowLocation    = (TextView) view.findViewById(R.id.text_home_alarm_know_location);

        // A null list hides both labels, while any non-null list, even an empty one, shows them.
        List<BodyguardsListItem> bg = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
        if(bg != null){
            mTxtYourGuardian.setVisibility(View.VISIBLE);
            String strName = "";
            int size = bg.size();
            // Joins the names with ", ": for guardians A, B and C, the element whose last index is
            // size - 1 is C and gets no separator, giving "A, B, C".
            for (BodyguardsListItem element : bg) {
                if(bg.lastIndexOf(element) == size- 1){
                    strName += element.getName();
                }else{
                    strName += element.getName() + ", ";
                }
            }
            mTxtYourGuardian.setText(getString(R.string.text_home_start_trip_your_guardian) + strName);
            mTxtKnowLocation.setVisibility(View.VISIBLE);
        }else{
            mTxtYourGuardian.setVisibility(View.INVISIBLE);
            mTxtKnowLocation.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen becomes visible, it restates that the alarm is on and the trip is
        // not.
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_alarm", true);
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_start_trip", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_home_alarm_cancel:
                // The pin code screen is added, not replaced, over fragment_content and put on the
                // back stack, so Back returns to this alarm screen. commitAllowingStateLoss lets
                // the commit go through even after the activity state was saved.
                pinCodeFragment = new PinCodeFragment();
                pinCodeFragment.setTypePinCodeView(PinCodeFragment.PINCODEVIEW.ENDTRIP);
                fragmentManager.beginTransaction()
                        .add(R.id.fragment_content, pinCodeFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view starts the bell again.
        handler.removeCallbacks(runChangeBell);
    }

    /**
     * Reposts itself after each swap, so it keeps toggling until onDestroyView removes it.
     */
    private Runnable runChangeBell = new Runnable() {
        public void run() {
            changeImageBell();
            handler.postDelayed(this, TIME_CHANGE_BELL);
        }
    };

    /**
     * Alternates the two drawables: the first run, with isBellWhite false, shows
     * ic_deactive_alarm, the next shows ic_active_alarm, and so on.
     */
    private void changeImageBell(){
        if(isBellWhite){
            isBellWhite = false;
            mImgBell.setImageResource(R.drawable.ic_active_alarm);
        }else{
            isBellWhite = true;
            mImgBell.setImageResource(R.drawable.ic_deactive_alarm);
        }

    }
}
