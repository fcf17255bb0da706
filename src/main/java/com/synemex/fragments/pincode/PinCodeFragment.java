/*
 * A four-digit PIN screen that works in three modes: checking the stored PIN to stop an alarm and
 * end a trip, changing the PIN from the menu (check the old PIN, choose a new one, confirm it),
 * and setting up a first PIN. Keystrokes in an EditText are debounced through a Handler into
 * changeUI, which fills the stars and acts once four characters arrive. Server results come back
 * through the listener overrides from PinCodePresenter and HomeAlarmPresenter. After an end-trip
 * result, the fragment may offer an SMS to the trip's guardians, then reverse-geocodes the saved
 * coordinates and hands them to HomeActivity.startHomeFragment. The mode must be set with
 * setTypePinCodeView before the fragment resumes, and the stage of a PIN change lives in
 * correctPIN and strOldPassCode.
 */
package com.synemex.fragments.pincode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.customview.CustomDialog;
import com.synemex.fragments.BaseFragment;
import com.synemex.fragments.MapViewFragment;
import com.synemex.fragments.homealarm.HomeAlarmListener;
import com.synemex.fragments.homealarm.HomeAlarmPresenter;
import com.synemex.interfaces.DialogInterfaces;
import com.synemex.interfaces.DialogTwoButtonListener;
import com.synemex.items.apidata.AlarmData;
import com.synemex.items.apidata.EndTripData;
import com.synemex.items.apidata.ForgotPassData;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.FabricUtils;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;
import com.synemex.utils.SFManager;
import com.synemex.utils.TimeManager;

import java.util.List;
import java.util.Locale;

/**
 * Serves as the listener for both presenters and for the custom one-button and two-button dialogs,
 * so every network result and dialog click returns through the overrides below.
 */
public class PinCodeFragment extends BaseFragment implements View.OnClickListener, PinCodeListener, HomeAlarmListener, DialogInterfaces, DialogTwoButtonListener {

    private static final String TAG = "PinCodeFragment";
    /**
     * Tag given to the two-button dialog when it offers to send the end-trip SMS; the click
     * handlers use tag.contains to tell it apart from the account-expired dialog, which is shown
     * with an empty tag.
     */
    private static final String TAGSendSMS = "TAGSendSMS";

    /**
     * ENDTRIP checks the stored PIN to end a trip, MENU changes an existing PIN in three stages,
     * and SETUP chooses and confirms a first PIN and then opens the map.
     */
    public enum PINCODEVIEW{
        ENDTRIP,
        MENU,
        SETUP
    }

    private TextView mTxtEnterPasscode;
    private ImageView mImgStar1, mImgStar2, mImgStar3, mImgStar4;
    private TextView mTxtFail;
    private EditText mEdtPassCode;
    private Button mBtnForgotPin;
    private View view;

    /**
     * Delay in milliseconds for postDelayed; keystrokes closer together than this collapse into
     * one changeUI call.
     */
    private static final int TypingInterval = 100;
    /**
     * strOldPassCode holds the first entry of a new PIN until it is confirmed, strNewPassCode
     * holds the confirming entry that setPinCodeResultSuccess saves, and strTempPassCode carries
     * the latest text from the watcher to runChangeUI.
     */
    private String strOldPassCode, strNewPassCode, strTempPassCode;
    /**
     * Counts wrong entries in ENDTRIP and in the MENU check stage; the shown code only increases
     * it, and the value 4 triggers the forgot-PIN request.
     */
    private int failNumber = 0;

    private PinCodePresenter pinCodePresenter;
    private HomeAlarmPresenter homeAlarmPresenter;
    private FragmentManager fragmentManager;
    private ForgotPassData forgotPinData;
    private Dialog dialog;
    private ProgressDialog progressDialog;
    private CustomDialog.ViewDialogTwoButton dialogTwoButton;
    /**
     * Keeps fail() from opening the SMS dialog a second time; the shown code sets it but never
     * clears it.
     */
    private boolean isShowDialog = false;

    private EndTripData endTripData;
    private AlarmData alarmData;
    private MapViewFragment mapViewFragment;
    private String strUserName = "";
    /**
     * Set only when the ENDTRIP PIN is accepted and a location is known; every path that reaches
     * the home screen geocodes and shows this point.
     */
    private Double latitudeToSave = 0.0, longitudeToSave = 0.0;

    private boolean endtripPIN = false;
    /**
     * True once the current PIN has been checked in MENU mode; together with strOldPassCode it
     * decides which of the three stages a four-digit entry belongs to.
     */
    private boolean correctPIN = false;

    private PINCODEVIEW typePinCodeView = PINCODEVIEW.MENU;

    /**
     * Call before the fragment resumes: loadPinType reads the mode in onResume, and changeUI reads
     * it on each four-digit entry.
     */
    public void setTypePinCodeView(PINCODEVIEW type) {
        this.typePinCodeView = type;
    }

    private Handler handler;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only to log the event when the end-trip SMS is resent.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getCurrentActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(TAG, "onViewCreated");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");

        // Runs on every resume, not once in onCreateView, so the prompt and toolbar icons match
        // the mode and stage each time the fragment returns.
        loadPinType();

        // Keeps the soft keyboard visible because the PIN is typed into a text field; onStop
        // switches the window back to resize mode.
        getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mEdtPassCode.requestFocus();
        InputMethodManager imm = (InputMethodManager) getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEdtPassCode, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pin_code, container, false);

        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");

        // Created before initView attaches the text watcher, whose callbacks post to this handler.
        handler = new Handler();
        fragmentManager = getActivity().getSupportFragmentManager();
        pinCodePresenter = new PinCodePresenter(this);
        endTripData = new EndTripData();
        alarmData = new AlarmData();
        forgotPinData = new ForgotPassData();
        // Both presenters receive this fragment, so their results arrive in the callback overrides
        // further down.
        homeAlarmPresenter = new HomeAlarmPresenter(PinCodeFragment.this);

        // Gives the alarm update a position in advance; accepting the PIN in ENDTRIP overwrites it
        // with the location at that moment.
        Location location = SFManager.getInstance().getCurrentLocation();
        if (location != null) {
            alarmData.setLatitude("" + location.getLatitude());
            alarmData.setLongitude("" + location.getLongitude());
            alarmData.setSafe(true);
        }

        // Needs the inflated view assigned above, because initView finds every widget through it.
        initView();

        // One dialog object is reused for both the account-expired prompt and the SMS-retry
        // prompt; the tag passed to showDialog tells them apart.
        dialogTwoButton = new CustomDialog.ViewDialogTwoButton(PinCodeFragment.this);

        // The full name replaces USERNAME in the end-trip SMS; it stays empty when no user is
        // stored.
        UserInfoDto userInfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
        if (userInfo != null) {
            strUserName = userInfo.getFullname();
        }

        return view;
    }

    /**
     * Binds the widgets, hides the failure text and attaches the text watcher; since enterPasscode
     * adds a new watcher on each call, this must run only once per view.
     */
    public void initView() {
        mTxtEnterPasscode = (TextView) view.findViewById(R.id.text_pincode_enter_passcode);

        mTxtFail = (TextView) view.findViewById(R.id.text_pincode_fail);
        mTxtFail.setVisibility(View.GONE);

        mImgStar1 = (ImageView) view.findViewById(R.id.img_pincode_star1);
        mImgStar2 = (ImageView) view.findViewById(R.id.img_pincode_star2);
        mImgStar3 = (ImageView) view.findViewById(R.id.img_pincode_star3);
        mImgStar4 = (ImageView) view.findViewById(R.id.img_pincode_star4);

        mEdtPassCode = (EditText) view.findViewById(R.id.edt_pincode);
        mEdtPassCode.setEnabled(true);
        mEdtPassCode.requestFocus();
        enterPasscode();

        mBtnForgotPin = (Button) view.findViewById(R.id.btn_pincode_forgot_pin);
        mBtnForgotPin.setOnClickListener(this);
    }

    /**
     * Sets the prompt and the toolbar icons for the mode: ENDTRIP shows the back image, SETUP
     * hides back and menu, and MENU shows the menu.
     */
    private void loadPinType() {
        if (typePinCodeView == PINCODEVIEW.ENDTRIP) {
            ((HomeActivity) getCurrentActivity()).displayImageBack(true);
            mTxtEnterPasscode.setText(getString(R.string.text_pincode_end_trip));
        } else if (typePinCodeView == PINCODEVIEW.SETUP) {
            mTxtEnterPasscode.setText(getString(R.string.text_pincode_choose_pass));
            ((HomeActivity) getCurrentActivity()).displayImageBack(false);
            ((HomeActivity) getCurrentActivity()).displayImageMenu(false);
        } else { // type == MENU
            // The prompt follows the stage reached, since this runs again on every resume.
            mTxtEnterPasscode.setText(getString(!correctPIN ? R.string.text_pincode_old_pass
                    : strOldPassCode == null ? R.string.text_pincode_new_pass : R.string.text_pincode_re_enter_pass));
            ((HomeActivity) getCurrentActivity()).displayImageMenu(true);
        }
    }

    /**
     * Debounces input: each change stores the text and reschedules runChangeUI, so only the text
     * present after a quiet pause reaches changeUI.
     */
    private void enterPasscode() {
        mEdtPassCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Kept in a field because runChangeUI reads it when it runs, not when it is
                // posted.
                strTempPassCode = charSequence.toString();

                // change UI after 0.1 second
                handler.removeCallbacks(runChangeUI);
                // Because the pending run is removed first, typing "1" and "2" within 100 ms gives
                // one changeUI("12") instead of two calls.
                handler.postDelayed(runChangeUI, TypingInterval);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * A single fixed instance, so removeCallbacks in the watcher matches the run posted earlier.
     */
    private Runnable runChangeUI = new Runnable() {
        @Override
        public void run() {
            changeUI(strTempPassCode);
        }
    };

    /**
     * Fills one star per character and acts only when the text reaches four. Longer text is cut
     * first, so "12345" is handled as "1234". Several branches clear the field with setText(""),
     * which fires the watcher again and leads to a later changeUI("") that resets the stars.
     */
    private void changeUI(String newText) {
        if (newText.length() > 4) {

            newText = newText.substring(0, 4);
        }

        switch (newText.length()) {
            case 0:
                resetUI();
                break;
            case 1:
                resetUI();
                mImgStar1.setImageResource(R.drawable.ic_starfilled);
                break;
            case 2:
                resetUI();
                mImgStar1.setImageResource(R.drawable.ic_starfilled);
                mImgStar2.setImageResource(R.drawable.ic_starfilled);
                break;
            case 3:
                resetUI();
                mImgStar1.setImageResource(R.drawable.ic_starfilled);
                mImgStar2.setImageResource(R.drawable.ic_starfilled);
                mImgStar3.setImageResource(R.drawable.ic_starfilled);
                break;
            case 4:
                resetUI();
                mImgStar1.setImageResource(R.drawable.ic_starfilled);
                mImgStar2.setImageResource(R.drawable.ic_starfilled);
                mImgStar3.setImageResource(R.drawable.ic_starfilled);
                mImgStar4.setImageResource(R.drawable.ic_starfilled);

                // If the stored user has no PIN, an entry in this mode does nothing beyond filling
                // the stars.
                if (typePinCodeView == PINCODEVIEW.ENDTRIP) {
                    UserInfoDto userinfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
                    if (userinfo.getPinCode() != null) {
                        // Check correct PIN to cancel Alarm
                        if (newText.equals(userinfo.getPinCode())) {
                            endtripPIN = true;

                            mEdtPassCode.setText("");
                            // Clearing and disabling the field stops any further entries once the
                            // trip is being ended.
                            mEdtPassCode.setEnabled(false);

                            // Both alarms are stopped as soon as the PIN matches, before any
                            // network call, so they stop even if the calls fail.
                            stopAlarm30();
                            ((HomeActivity) getCurrentActivity()).stopAlarm();

                            mTxtFail.setVisibility(View.INVISIBLE);
                            Location location = SFManager.getInstance().getCurrentLocation();
                            if (location != null) {
                                latitudeToSave = location.getLatitude();
                                longitudeToSave = location.getLongitude();

                                endTripData.setLatitude("" + latitudeToSave);
                                endTripData.setLongitude("" + longitudeToSave);
                                // The alarm update carries the place where the PIN was accepted.
                                alarmData.setLatitude("" + latitudeToSave);
                                alarmData.setLongitude("" + longitudeToSave);
                                alarmData.setSafe(true);

                                // The alarm update is sent only while the start-trip flag is set,
                                // while the end-trip call is always sent; neither is sent when no
                                // location is known, so no end-trip callback follows from this
                                // path.
                                boolean startTrip = PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_start_trip", false);
                                if (startTrip) {
                                    homeAlarmPresenter.alarmNew(false, getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), alarmData);
                                }
                                pinCodePresenter.endTripNew(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), endTripData);
                            }


                        } else {
                            failNumber++;
                            failedPincodeAttempts();
                        }
                    }
                    // Returning here has the same effect as reaching the break below, because
                    // nothing follows the switch.
                    return;
                } else {
                    // The first four digits are stored and a re-entry is asked for, and the second
                    // four are compared with them. For example, "1234" then "1234" sends
                    // setPinCode("1234"), while "1234" then "5678" clears both entries and asks
                    // for a choice again.
                    if (typePinCodeView == PINCODEVIEW.SETUP) {
                        if (strOldPassCode != null) {
                            strNewPassCode = newText;
                            if (strNewPassCode.equals(strOldPassCode)) {
                                pinCodePresenter.setPinCode(getCurrentActivity(),
                                        PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""),
                                        strNewPassCode);
                                return;
                            } else {
                                notMatchPINSetUp();

                                resetUI();
                                return;
                            }
                        } else {

                            strOldPassCode = newText;
                            mTxtFail.setVisibility(View.INVISIBLE);

                            reenterPinCode();
                        }
                    } else { // type == MENU
                        // MENU has three stages: while correctPIN is false the entry is checked
                        // against the stored PIN; once it is true and strOldPassCode is null the
                        // entry is a new choice; once strOldPassCode is set the entry is its
                        // confirmation.
                        UserInfoDto userinfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();

                        if (userinfo.getPinCode() != null) {
                            if (!correctPIN) {
                                // Check correct PIN
                                if (newText.equals(userinfo.getPinCode())) {
                                    correctPIN = true;

                                    mTxtFail.setVisibility(View.INVISIBLE);

                                    enterNewPassCode();
                                } else {
                                    failNumber++;
                                    failedPincodeAttempts();
                                }
                            } else { // correct
                                // On a mismatch strOldPassCode is kept, so only the confirmation
                                // is asked for again.
                                if (strOldPassCode != null) {
                                    strNewPassCode = newText;

                                    if (strNewPassCode.equals(strOldPassCode)) {
                                        mTxtFail.setVisibility(View.INVISIBLE);

                                        pinCodePresenter.setPinCode(getCurrentActivity(),
                                                PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""),
                                                strNewPassCode);
                                    } else {
                                        notMatchPIN();
                                        // Replaces the text notMatchPIN has just set, but keeps
                                        // its visibility and colour.
                                        mTxtFail.setText(getResources().getString(R.string.text_pincode_did_not_match));

                                        reenterPinCode();
                                    }
                                } else {
                                    // check not change passcode
                                    if (newText.equals(userinfo.getPinCode())) {
                                        // Choosing the current PIN as the new one is refused, and
                                        // the stage stays at choosing.
                                        notMatchPIN();

                                        enterNewPassCode();
                                    } else {
                                        mTxtFail.setVisibility(View.INVISIBLE);

                                        strOldPassCode = newText;

                                        reenterPinCode();
                                    }

                                }
                            }
                        } else {
                            // Without a stored PIN the four digits stay in the field and no stage
                            // changes.
                            return;
                        }
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * Shows all four stars as empty; it does not touch the text field or the messages.
     */
    private void resetUI() {
        mImgStar1.setImageResource(R.drawable.ic_star);
        mImgStar2.setImageResource(R.drawable.ic_star);
        mImgStar3.setImageResource(R.drawable.ic_star);
        mImgStar4.setImageResource(R.drawable.ic_star);
    }

    /**
     * Clearing the field also fires the watcher, which resets the stars again after the delay.
     */
    private void enterNewPassCode() {
        resetUI();
        mTxtEnterPasscode.setText(getResources().getString(R.string.text_pincode_new_pass));
        mEdtPassCode.setText("");
    }

    /**
     * Used both after a first choice and after a failed confirmation; only the prompt differs from
     * enterNewPassCode.
     */
    private void reenterPinCode() {
        resetUI();
        mTxtEnterPasscode.setText(getResources().getString(R.string.text_pincode_re_enter_pass));
        mEdtPassCode.setText("");
    }

    /**
     * The message is the count followed by a singular or plural string, so failNumber 1 gives "1"
     * plus the singular text and 3 gives "3" plus the plural text. Only the fourth failure sends
     * the forgot-PIN request; later failures only update the message.
     */
    private void failedPincodeAttempts() {
        resetUI();
        // wrong pin code
        mTxtFail.setVisibility(View.VISIBLE);
        mEdtPassCode.setText("");

        if (failNumber > 1) {
            mTxtFail.setText(failNumber + getResources().getString(R.string.text_pincode_fail_attempts));
        } else {
            mTxtFail.setText(failNumber + getResources().getString(R.string.text_pincode_fail_attempt));
        }
        mTxtFail.setTextColor(Color.RED);

        if (failNumber == 4) {
            pinCodePresenter.forgotPinCode(getCurrentActivity(),
                    PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""));
        }
    }

    /**
     * Changes only the message; callers handle the field, the stars and the stage.
     */
    private void notMatchPIN() {
        // mismatched 2 pin code
        mTxtFail.setVisibility(View.VISIBLE);
        mTxtFail.setTextColor(Color.parseColor("#00E1FF"));
        mTxtFail.setText(getResources().getString(R.string.text_pincode_enter_different_pass));
    }

    /**
     * Clears both entries, so the next four digits are taken as a new first choice.
     */
    private void notMatchPINSetUp() {
        strOldPassCode = null;
        strNewPassCode = null;
        mEdtPassCode.setText("");
        mTxtFail.setVisibility(View.VISIBLE);
        mTxtFail.setTextColor(Color.parseColor("#00E1FF"));
        mTxtFail.setText(getResources().getString(R.string.text_pincode_did_not_match));

        mTxtEnterPasscode.setText(getResources().getString(R.string.text_pincode_choose_pass));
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

    /**
     * Restores the toolbar buttons and the resize input mode that onCreateView and onResume
     * changed while the PIN screen was shown.
     */
    @Override
    public void onStop() {
        super.onStop();

        hideKeyboard();

        ((HomeActivity) getCurrentActivity()).displayImageMenu(true);
        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");
        getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pincode_forgot_pin:
                showAlertForgotPin();

                break;
            default:
                break;
        }
    }

    /**
     * Asks for an email address; an invalid address shows an error alert instead of sending, and
     * the user must press the forgot button again to retry.
     */
    private void showAlertForgotPin() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getCurrentActivity());
        final EditText edittext = new EditText(getCurrentActivity());

        edittext.requestFocus();
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        alert.setMessage(getString(R.string.text_dialog_please_enter_email));
        alert.setTitle(getString(R.string.app_name));

        alert.setView(edittext);
        alert.setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String strEmail = edittext.getText().toString();

                if (GeneralUtils.isValidEmail(strEmail)) {
                    forgotPinData.setEmail(strEmail);
                    // The language code of the default locale in upper case, for example "en"
                    // becomes "EN".
                    forgotPinData.setLanguage(Locale.getDefault().getLanguage().toUpperCase());
                    pinCodePresenter.forgotPinCodeEmail(getCurrentActivity(),
                            PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""),
                            forgotPinData);

                    hideKeyboard();
                } else {
                    GeneralUtils.showAlert(getCurrentActivity(), getString(R.string.error_alert_invalid_email), getString(R.string.btn_ok));
                }
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                hideKeyboard();
            }
        });

        AlertDialog dialog = alert.create();
        // Makes the keyboard appear for the email field as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Saves the new PIN into the stored user so that later checks in every mode compare against
     * it. SETUP then replaces the screen with the map and MENU shows a confirmation; ENDTRIP never
     * sends a new PIN, so it has no branch here.
     */
    @Override
    public void setPinCodeResultSuccess() {
        Log.e(TAG, "setPinCodeResultSuccess");

        UserInfoDto userinfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
        if (userinfo != null) {
            userinfo.setPinCode(strNewPassCode);
            PreferenceUtils.getInstance(getCurrentActivity()).saveUser(userinfo);
        }

        if (typePinCodeView == PINCODEVIEW.SETUP) {
            mapViewFragment = new MapViewFragment();
            fragmentManager.beginTransaction().replace(R.id.fragment_content, mapViewFragment).commit();
        } else if (typePinCodeView == PINCODEVIEW.MENU) {
            GeneralUtils.showAlert(getContext(), getString(R.string.success_alert_pincode_update), getString(R.string.btn_ok));
        }
    }

    @Override
    public void setPinCodeResultNotSuccess(int statusCode, String message) {
        Log.e(TAG, "setPinCodeResultNotSuccess");
        GeneralUtils.showAlert(getCurrentActivity(), message, getString(R.string.btn_ok));
        // The confirmation is asked for again, to send the PIN once more.
        mEdtPassCode.setText("");
    }

    @Override
    public void forgotPinCodeResultSuccess() {
        Log.e(TAG, "forgotPinCodeResultSuccess");

        GeneralUtils.showAlert(getCurrentActivity(), getString(R.string.text_pincode_forgot_success),
                getString(R.string.btn_ok));
    }

    /**
     * Known status codes get localized messages, and any other failure shows the server's message
     * as it is.
     */
    @Override
    public void forgotPinCodeResultNotSuccess(int statusCode, String message) {
        Log.e(TAG, "forgotPinCodeResultNotSuccess");

        if (statusCode == SFConstant.INVALID_EMAIL) {
            GeneralUtils.showAlert(getCurrentActivity(), getString(R.string.error_alert_invalid_email), getString(R.string.btn_ok));
        } else if (statusCode == SFConstant.USER_NOT_FOUND) {
            GeneralUtils.showAlert(getCurrentActivity(), getString(R.string.error_user_not_found), getString(R.string.btn_ok));
        } else {
            GeneralUtils.showAlert(getCurrentActivity(), message, getString(R.string.btn_ok));
        }
    }

    /**
     * Decides what follows a successful end-trip call. With guardians set, an inactive alarm shows
     * a notice dialog whose button leads to btnOneButtonClicked, while an active alarm goes
     * straight to geocoding. Without guardians during a trip, a counter value of 4 shows a notice
     * instead, and any other value geocodes.
     */
    @Override
    public void endTripResultSuccess() {
        Log.e(TAG, "endTripResultSuccess");
        hideKeyboard();

        if (PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip() != null) {
            if (!PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_alarm", false)) {

                CustomDialog.ViewDialogOneButton alert = new CustomDialog.ViewDialogOneButton(this);
                String msgDialog = getString(R.string.text_dialog_guardian_has_been_notified);
                alert.showDialog(getCurrentActivity(),
                        getString(R.string.title_dialog_synemex_inactive), msgDialog,
                        getString(R.string.btn_ok),
                        true, false, false);
            } else {
                Location tempLocation = SFManager.getInstance().getCurrentLocation();
                // The location object gets the coordinates saved when the PIN was accepted, so the
                // home screen shows that point and not a later fix.
                tempLocation.setLatitude(latitudeToSave);
                tempLocation.setLongitude(longitudeToSave);
                getAddressFromLocation(tempLocation);
            }
        } else {
            Location tempLocation = SFManager.getInstance().getCurrentLocation();
            tempLocation.setLatitude(latitudeToSave);
            tempLocation.setLongitude(longitudeToSave);

            if(PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_start_trip", false)) {
                if (PreferenceUtils.getIntPref(getCurrentActivity(), "pref_number_safe_without_bg", 0) == 4){
                    CustomDialog.ViewDialogOneButton alert = new CustomDialog.ViewDialogOneButton(this);
                    String msgDialog = getString(R.string.text_dialog_end_alarm_without_bg);
                    alert.showDialog(getCurrentActivity(),
                            null, msgDialog,
                            getString(R.string.btn_ok),
                            true, false, false);
                    // Reset to 0 once the notice has been shown, so the count starts over.
                    PreferenceUtils.saveIntPref(getCurrentActivity(), "pref_number_safe_without_bg", 0);
                } else {
                    getAddressFromLocation(tempLocation);
                }
            } else {
                getAddressFromLocation(tempLocation);
            }

        }
    }

    /**
     * Status 410 offers a subscription or an SMS. Other failures offer to resend the SMS when
     * guardians are set, and otherwise go straight to the home screen at the saved point.
     */
    @Override
    public void endTripResultNotSuccess(int statusCode, String message) {
        Log.e(TAG, "endTripResultNotSuccess");
        hideKeyboard();

        if (statusCode == 410) {
            dialogTwoButton.showDialog(getCurrentActivity(), getString(R.string.text_dialog_account_expired_during_trip),
                    getString(R.string.btn_dialog_subscribe), getString(R.string.btn_dialog_send_an_sms), false, "");
        } else {
            FabricUtils.getInstance().addLog("endTripResultNotSuccess");
            if (PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip() != null) {
                dialogTwoButton.showDialog(getCurrentActivity(), getString(R.string.error_send_sms),
                        getString(R.string.btn_sendSMS), getString(R.string.btn_skip), false, TAGSendSMS);
            } else {
                Location tempLocation = SFManager.getInstance().getCurrentLocation();
                tempLocation.setLatitude(latitudeToSave);
                tempLocation.setLongitude(longitudeToSave);
                getAddressFromLocation(tempLocation);
            }
        }
    }

    /**
     * The outcome of the alarm update is not used; ending the trip depends only on the end-trip
     * result.
     */
    @Override
    public void alarmResultSuccess() {

    }

    @Override
    public void alarmResultNotSuccess(int statusCode, String message) {

    }

    /**
     * Acts only while the trip or alarm flag is set. With guardians it offers the SMS at most once
     * per fragment through isShowDialog, and otherwise it continues to the home screen.
     */
    @Override
    public void fail() {
        if (PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_start_trip", false) || PreferenceUtils.getBoolPref(getCurrentActivity(), "pref_alarm", false)) {
            FabricUtils.getInstance().addLog("fail");

            if (PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip() != null) {
                if (!isShowDialog) {
                    dialogTwoButton.showDialog(getCurrentActivity(), getString(R.string.error_send_sms),
                            getString(R.string.btn_sendSMS), getString(R.string.btn_skip), false, TAGSendSMS);
                    isShowDialog = true;
                }
            } else {
                Location tempLocation = SFManager.getInstance().getCurrentLocation();
                tempLocation.setLatitude(latitudeToSave);
                tempLocation.setLongitude(longitudeToSave);
                getAddressFromLocation(tempLocation);
            }
        }
    }

    /**
     * Fills the template and texts every guardian on the trip. It uses the current location, not
     * the saved coordinates, and falls back to a template without coordinates when no location is
     * known.
     */
    private void sendSMSEndTrip() {
        String strMsgContent;
        Location location = SFManager.getInstance().getCurrentLocation();
        if (location != null) {
            strMsgContent = getString(R.string.sms_message_end_trip_location);
            // The placeholders "coordinate.latitude" and "coordinate.longitude" in the string
            // resource are replaced with the numbers as text.
            strMsgContent = strMsgContent.replace("coordinate.latitude", "" + location.getLatitude());
            strMsgContent = strMsgContent.replace("coordinate.longitude", "" + location.getLongitude());

        } else {
            strMsgContent = getString(R.string.sms_message_end_trip);
        }
        strMsgContent = strMsgContent.replace("USERNAME", strUserName);

        List<BodyguardsListItem> bgForTrip = PreferenceUtils.getInstance(getCurrentActivity()).getBodyguardForTrip();
        if (bgForTrip != null) {
            FabricUtils.getInstance().addLogAndSendFabric("" + strMsgContent);

            String strPhone = "";
            int size = bgForTrip.size();
            // Joins the phone numbers with ";" and adds none after the last one; guardians A, B
            // and C give "A;B;C".
            for (BodyguardsListItem element : bgForTrip) {
                if (bgForTrip.lastIndexOf(element) == (size - 1)) {
                    strPhone += element.getPhone();
                } else {
                    strPhone += element.getPhone() + ";";
                }
            }

            GeneralUtils.sendSMSWithContent(getCurrentActivity(), strPhone, strMsgContent);
        }

    }

    /**
     * Both arguments are ignored: any one-button dialog on this screen goes on to the home screen
     * at the saved point.
     */
    @Override
    public void btnOneButtonClicked(boolean enterNameAgain, boolean isFull10) {
        Log.e(TAG, "btnOneButtonClicked");
        Location tempLocation = SFManager.getInstance().getCurrentLocation();
        tempLocation.setLatitude(latitudeToSave);
        tempLocation.setLongitude(longitudeToSave);
        getAddressFromLocation(tempLocation);
    }

    /**
     * Shows a progress dialog, geocodes the saved coordinates synchronously on the calling thread,
     * and opens the home screen with an address string. An empty result or an exception falls back
     * to the stored destination address. The passed location is only forwarded; the lookup uses
     * the saved fields.
     */
    private void getAddressFromLocation(Location tempLocation) {
        progressDialog = ProgressDialog.show(getCurrentActivity(), "", getString(R.string.dialog_loading));
        // A safety net that closes the progress dialog after 10000 ms if it is still open; the
        // runnable checks for null, so running after a normal dismissal does nothing.
        pdCanceller.postDelayed(progressRunnable, 10000);
        try {
            Geocoder geo = new Geocoder(getCurrentActivity().getApplicationContext(), Locale.getDefault());
            List<Address> addresses = geo.getFromLocation(latitudeToSave, longitudeToSave, 1);
            if (addresses.isEmpty()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                String addressMap = PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_address", "");
                ((HomeActivity) getCurrentActivity()).startHomeFragment(tempLocation, addressMap);
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (addresses.size() > 0) {
                    // Joins the first result's address lines, at most five, with ", ".
                    String addressMap = addresses.get(0).getAddressLine(0);
                    for (int i = 1; i <= Math.min(4, addresses.get(0).getMaxAddressLineIndex()); i++) {
                        addressMap += ", " + addresses.get(0).getAddressLine(i);
                    }
                    ((HomeActivity) getCurrentActivity()).startHomeFragment(tempLocation, addressMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            String addressMap = PreferenceUtils.getStringPref(getCurrentActivity(), "pref_destination_address", "");
            ((HomeActivity) getCurrentActivity()).startHomeFragment(tempLocation, addressMap);
        }
    }

    @Override
    public void btnSaveClicked(String name) {

    }

    @Override
    public void btnCancelDialogEdit() {

    }

    /**
     * For the SMS dialog this logs an analytics event, sends the SMS and continues home; for the
     * account-expired dialog it opens the subscription screen and does not continue the trip flow.
     */
    @Override
    public void TwoBtn1Clicked(boolean isStayOnFree, String tag) {
        Log.e(TAG, "btn1Clicked");

        if (tag.contains(TAGSendSMS)) {
            mFirebaseAnalytics.logEvent("resent_SMS_end_trip", new Bundle());
            sendSMSEndTrip();

            Location tempLocation = SFManager.getInstance().getCurrentLocation();
            tempLocation.setLatitude(latitudeToSave);
            tempLocation.setLongitude(longitudeToSave);
            getAddressFromLocation(tempLocation);
        } else {
            ((HomeActivity) getCurrentActivity()).startSubscriptionChooseYear(null);
        }
    }

    /**
     * With TAGSendSMS, button 2 skips the SMS and continues. With the empty tag from the 410
     * dialog, button 2 sends the SMS and continues.
     */
    @Override
    public void TwoBtn2Clicked(boolean isStayOnFree, String tag) {
        Log.e(TAG, "btn2Clicked");
        FabricUtils.getInstance().addLog("TwoBtn2Clicked");
        if (tag.contains(TAGSendSMS)) {
            Location tempLocation = SFManager.getInstance().getCurrentLocation();
            tempLocation.setLatitude(latitudeToSave);
            tempLocation.setLongitude(longitudeToSave);
            getAddressFromLocation(tempLocation);
        } else {
            sendSMSEndTrip();

            Location tempLocation = SFManager.getInstance().getCurrentLocation();
            tempLocation.setLatitude(latitudeToSave);
            tempLocation.setLongitude(longitudeToSave);
            getAddressFromLocation(tempLocation);
        }
    }

    /**
     * Hides the keyboard only when some view has focus; with nothing focused it does nothing.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getCurrentActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentActivity().getCurrentFocus();
        if (inputMethodManager != null && focusedView != null)
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    /**
     * Used only to time out the progress dialog, separate from the handler that debounces typing.
     */
    Handler pdCanceller = new Handler();
    Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };

    /**
     * Cancels the scheduled alarm identified by SFConstant.TIME_ALARM_30 through TimeManager; it
     * is called when the ENDTRIP PIN is accepted.
     */
    protected void stopAlarm30() {
        Log.e(TAG, "stopAlarm30");
        TimeManager.cancelAlarm(getCurrentActivity(), SFConstant.TIME_ALARM_30);
    }
}
