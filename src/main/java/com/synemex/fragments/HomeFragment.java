/*
 * Home screen fragment that decides what to show when the view is created. If the previous trip
 * ended with an alarm, it offers to call or text that trip's first guardian; otherwise
 * checkDestination may offer to save the trip's destination. It then clears the per-trip
 * preferences, so each prompt fires only once. Saving a destination chains through the callbacks:
 * the two-button prompt leads to the name dialog, which calls btnSaveClicked, which writes to
 * Realm using the location passed in earlier through setLocationToSave. The start button opens
 * either the bodyguard screen or the subscription announcement, depending on remaining
 * subscription days and the stay-on-free preference. A headset receiver is registered in onResume
 * and unregistered in onPause, and the Realm instance lives from onCreate until onDestroy.
 */
package com.synemex.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.customview.CustomDialog;
import com.synemex.interfaces.DialogInterfaces;
import com.synemex.interfaces.DialogThreeButtonListener;
import com.synemex.interfaces.DialogTwoButtonListener;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.realmmodel.DestinationRealm;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;
import java.util.Locale;

/**
 * Implements the dialog listener interfaces itself; each CustomDialog is built with this fragment,
 * so every button callback below runs here.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
                    DialogInterfaces,
                    DialogTwoButtonListener,
                    DialogThreeButtonListener {

    private final static String TAG = "HomeFragment";
    /**
     * Created once in onCreate, so onResume and onPause register and unregister the same instance.
     */
    private HeadSetReceiver myReceiver;

    private View view;
    private Button mBtnStart;
    private TextView mTvHeadphones;
    private CustomDialog.ViewDialogTwoButton dialogTwoButton;
    private CustomDialog.ViewDialogOneButton dialogOneButton;
    private CustomDialog.ViewDialogEdit dialogEdit;
    private CustomDialog.ViewDialogThreeButton dialogThreeButton;
    private Realm mRealm;
    /**
     * Must be set before a save is confirmed; if it is null, saveDestinationToLocal writes
     * nothing.
     */
    private Location locationToSave;
    /**
     * Stays empty unless the end-of-alarm path found a guardian, and the call and SMS handlers
     * test for emptiness before using it.
     */
    private String strBGPhone = "";
    /**
     * Holds the last computed number of days until subscription expiry; when no user is stored it
     * keeps its previous value, starting at 0, which is treated as free.
     */
    private long countExpireDay = 0;

    public void setLocationToSave(Location locationToSave) {
        this.locationToSave = locationToSave;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get new instance receiver
        myReceiver = new HeadSetReceiver();

        // Realm must be initialized before getDefaultInstance; the instance is closed in
        // onDestroy.
        Realm.init(getContext());
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Filter an intent to the BroadcastReceiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Register an BroadcastReceiver
        getCurrentActivity().registerReceiver(myReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        // view must be assigned before initView, because initView looks up its widgets in it.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // initView creates the dialog objects, so it has to run before any dialog below is shown.
        initView();

        // Check for alarm ended
        if (PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_alarm", false)) {
            // Read before clearBodyguardForTrip runs below, which is why the phone is copied into
            // strBGPhone now for the later call and SMS buttons.
            List<BodyguardsListItem> bgForTrip = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
            if (bgForTrip != null) {
                // Call and SMS go to the trip's first guardian.
                strBGPhone = bgForTrip.get(0).getPhone();
                String strContent = getString(R.string.text_dialog_end_alarm);
                // The call, SMS and close buttons are handled by the Threebtn callbacks; close
                // does nothing.
                dialogThreeButton.showDialog(getCurrentActivity(),strContent,
                        getString(R.string.btn_dialog_call),
                        getString(R.string.btn_dialog_sms),
                        getString(R.string.btn_dialog_close),
                        true);
            } else {
                dialogOneButton.showDialog(getCurrentActivity(),
                        null,
                        getString(R.string.text_dialog_end_alarm_without_bg),
                        getString(R.string.btn_ok),
                        true,
                        false,
                        false);
            }
        } else {
            // Runs before the reset below because it reads pref_skip_destination, which is cleared
            // right after.
            checkDestination();
        }

        // Reset data
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_alarm", false);
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_skip_destination", false);
        PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_lat", "");
        PreferenceUtils.saveStringPref(getCurrentActivity(), "pref_destination_long", "");
        PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_arrived_destination", false);
        PreferenceUtils.getInstance(getCurrentActivity()).clearBodyguardForTrip();

        return view;
    }

    public void initView() {
        Log.e(TAG, "initView");
        ((HomeActivity) getCurrentActivity()).displayImageMenu(true);
        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");

        mTvHeadphones = (TextView) view.findViewById(R.id.text_home_earphones);
        mBtnStart = (Button) view.findViewById(R.id.btn_home_start);
        // matches tests the whole string, so only a language code exactly equal to FR after
        // uppercasing gets the larger 30sp label.
        if (Locale.getDefault().getLanguage().toUpperCase().matches("FR")) {
            mBtnStart.setTextSize(30.0f);
        }
        mBtnStart.setOnClickListener(this);


        // Init dialog
        dialogEdit = new CustomDialog.ViewDialogEdit(this);
        dialogTwoButton = new CustomDialog.ViewDialogTwoButton(this);
        dialogOneButton = new CustomDialog.ViewDialogOneButton(this);
        dialogThreeButton = new CustomDialog.ViewDialogThreeButton(this);
    }

    /**
     * Check for begin trip from alarm screen => need save destination
     */
    private void checkDestination() {
        // The first branch covers a trip that was started without a saved destination. The second
        // covers a skipped destination, but only when no alarm was raised.
        if (!PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_have_destination", false)
                && PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_start_trip", false)) {
            dialogTwoButton.showDialog(getCurrentActivity(),
                    getString(R.string.text_dialog_saving_this_destination),
                    getString(R.string.btn_dialog_save_destination),
                    getString(R.string.btn_dialog_not_this_time),
                    false,
                    "");
        } else if (PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_skip_destination", false)
                    && !PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_alarm", false)) {
            RealmQuery<DestinationRealm> query = mRealm.where(DestinationRealm.class);
            RealmResults<DestinationRealm> result = query.findAll();
            UserInfoDto userinfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
            if (userinfo != null) {
                // A positive day count means the subscription is still active; zero or less is
                // treated as a free user.
                countExpireDay = GeneralUtils.countExpiresDate(GeneralUtils.convertTime(userinfo.getUserDayExpires()));
            }
            // Free user can save 2 destination
            if (countExpireDay <= 0 && result.size() >= 2) {
                GeneralUtils.showAlert(getCurrentActivity(),
                        getString(R.string.error_alert_need_premium_des),
                        getString(R.string.btn_ok));
            } else if (result.size() >= 10) {
                dialogOneButton.showDialog(getCurrentActivity(),
                        null,
                        getString(R.string.text_dialog_max_save_10_destination),
                        getString(R.string.btn_dialog_ok_got_it),
                        false,
                        true,
                        true);
            } else {
                dialogTwoButton.showDialog(getCurrentActivity(),
                        getString(R.string.text_dialog_saving_this_destination),
                        getString(R.string.btn_dialog_save_destination),
                        getString(R.string.btn_dialog_not_this_time),
                        false,
                        "");
            }
        }

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the monitor
        getCurrentActivity().unregisterReceiver(myReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate; any Realm access after this would use a closed
        // instance.
        mRealm.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home_start:
                // Check level of UserType
                UserInfoDto userinfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
                if (userinfo != null) {
                    countExpireDay = GeneralUtils.countExpiresDate(GeneralUtils.convertTime(userinfo.getUserDayExpires()));
                    userinfo.getUserType();
                }

                // For example, with 5 days left the stay-on-free flag is cleared and the bodyguard
                // screen opens. With 0 days it opens only if the user earlier chose to stay free;
                // otherwise the subscription announcement is shown.
                if (countExpireDay > 0) {
                    PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_stay_on_free", false);
                    ((HomeActivity) getCurrentActivity()).startBGFragment();
                } else {
                    boolean isStayOnFree = PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_stay_on_free", false);
                    if (isStayOnFree) {
                        ((HomeActivity) getCurrentActivity()).startBGFragment();
                    } else {
                        ((HomeActivity) getCurrentActivity()).startSubscriptionAnnounce(0);
                    }
                }
                break;
        }
    }

    @Override
    public void btnSaveClicked(String s) {
        // An empty name brings up a notice instead of saving. pref_have_destination is set even
        // when the save is skipped because no location was available.
        if (s.length()>0) {
            saveDestinationToLocal(s,locationToSave);
            PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_have_destination",true);
        } else {
            dialogOneButton.showDialog(getCurrentActivity(), null, getString(R.string.text_dialog_choose_name_destination),getString(R.string.btn_dialog_ok_got_it), false, true, false);
        }
    }

    @Override
    public void btnCancelDialogEdit() {

    }

    @Override
    public void TwoBtn1Clicked(boolean isStayOnFree, String tag) {
        // Both two-button dialogs in this class pass false, so here the first button opens the
        // destination name dialog; with true it goes to the subscription announcement.
        if (!isStayOnFree) {
            dialogEdit.showDialog(getCurrentActivity(), getString(R.string.text_dialog_name_of_destination));
        } else {
            ((HomeActivity) getCurrentActivity()).startSubscriptionAnnounce(0);
        }
    }

    @Override
    public void TwoBtn2Clicked(boolean isStayOnFree, String tag) {
        // When the flag is false this button only dismisses the dialog; when it is true, the
        // stay-on-free choice is stored before the bodyguard screen opens.
        if (isStayOnFree) {
            PreferenceUtils.saveBoolPref(getCurrentActivity(), "pref_stay_on_free", true);
            ((HomeActivity) getCurrentActivity()).startBGFragment();
        }
    }

    @Override
    public void Threebtn1Clicked(boolean endAlarm) {
        // Call
        if (endAlarm) {
            // An empty phone means no guardian list was found when the view was created, so a
            // notice is shown instead of a call.
            if (strBGPhone.isEmpty()) {
                Log.e(TAG, "bgForTrip == null");
                dialogOneButton.showDialog(getCurrentActivity(),
                        null,
                        getString(R.string.text_dialog_call_no_bg),
                        getString(R.string.btn_ok),
                        true,
                        false,
                        false);
            } else {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + strBGPhone));
                // The call starts only when CALL_PHONE has been granted; otherwise nothing happens
                // and no message is shown.
                if (ActivityCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
            }
        }
    }

    @Override
    public void Threebtn2Clicked(boolean endAlarm) {
        // SMS
        if (endAlarm) {
            // Without a guardian phone the SMS button only logs.
            if (strBGPhone.isEmpty()) {
                Log.e(TAG, "bgForTrip == null");
            } else {
                GeneralUtils.sendSMSWithContent(getCurrentActivity(), strBGPhone, getString(R.string.sms_message_end_alarm));
            }
        }
    }

    @Override
    public void Threebtn3Clicked(boolean endAlarm) {

    }

    @Override
    public void btnOneButtonClicked(boolean enterNameAgain, boolean isFull10) {
        // Input name for destination
        if (enterNameAgain) {
            if (!isFull10) {
                dialogEdit.showDialog(getCurrentActivity(), getString(R.string.text_dialog_name_of_destination));
            }
        }
    }

    private void saveDestinationToLocal(String des, Location location) {
        // A null location means nothing is stored and no error is reported.
        if (location != null) {
            // Realm accepts writes only inside a transaction, so the object is created and filled
            // between begin and commit.
            mRealm.beginTransaction();
            DestinationRealm destination = mRealm.createObject(DestinationRealm.class); // Create a new object
            destination.setName(des);
            destination.setLatitude(location.getLatitude());
            destination.setLongitude(location.getLongitude());
            mRealm.commitTransaction();
        }
    }

    /**
     * Broadcast receiver for headset plug events
     */
    private class HeadSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action, so the check below also guards
            // against a null-free but different action.
            String action = intent.getAction();

            // Check action to know headphones on
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The headset plug broadcast reports 0 for unplugged and 1 for plugged; a missing
                // extra gives -1, and other values leave the text unchanged.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        mTvHeadphones.setText(R.string.text_home_headphones_unplug);
                        break;
                    case 1:
                        mTvHeadphones.setText(R.string.text_home_headphones_plug);
                        break;
                }
            }
        }
    }
}
