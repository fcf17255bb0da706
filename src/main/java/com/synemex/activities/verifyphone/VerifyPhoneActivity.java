/*
 * Runs phone verification in two steps: the user enters a phone number, the server sends a code by
 * SMS, and the user enters that code. The activity builds the screen, checks the number as it is
 * typed and starts each request through VerifyPresenter, which reports back through the
 * VerifyListener callbacks implemented here. The typeVerifyView field records which step is
 * showing and decides what Submit and Cancel do. Success and failure callbacks switch that step,
 * update the stored user and open the PIN, login or email-login screen. The stored user's update
 * count makes Cancel block the account once it reaches three.
 */
package com.synemex.activities.verifyphone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synemex.R;
import com.synemex.activities.BaseActivity;
import com.synemex.activities.PinCodeActivity;
import com.synemex.activities.login.LoginActivity;
import com.synemex.activities.loginemail.LoginEmailActivity;
import com.synemex.items.apidata.VerifyPhoneData;
import com.synemex.items.response.UpdatePhoneDto;
import com.synemex.items.response.UserInfoDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the view for VerifyPresenter. It passes itself as the listener, so every network outcome
 * comes back into the callback methods below.
 */
public class VerifyPhoneActivity extends BaseActivity implements View.OnClickListener,
        VerifyListener {
    private static final String TAG = "VerifyPhoneActivity";

    private LinearLayout mLlEnterPhone, mLlEnterOtp;

    private TextView mTxtSendSMS, mTxtVerification;

    private Button mBtnCancel, mBtnSubmit, mBtnResend;
    private TextView mBtnRegion;
    private EditText mEdtPhone;

    private EditText mEdtCode;

    private PhoneNumberUtil phoneNumberUtil;
    private ProgressDialog progress;

    /**
     * Debounces code entry. Each keystroke cancels the pending runChangeUI and posts it again, so
     * it runs only after typing pauses.
     */
    private Handler handler = new Handler();
    /**
     * Pause in milliseconds before the typed code is checked.
     */
    private final static int TypingInterval = 100;
    /**
     * Latest text of the code field, saved by the code watcher and read by runChangeUI after the
     * delay.
     */
    private String strOTP = "";

    public static String VERIFY_PHONE = "PHONE";
    public static String VERIFY_OTP = "OTP";
    /**
     * Current step, either VERIFY_PHONE or VERIFY_OTP. Submit, Cancel and the auto-submit runnable
     * all branch on it.
     */
    private String typeVerifyView = VERIFY_PHONE;
    /**
     * Full number sent to the server: the region label followed by the typed digits. It also fills
     * the "we sent" message.
     */
    private String strPhone = "";
    /**
     * Counts successful phone updates. It starts from the stored user's times and goes up by one
     * on each success. From 3 on, Cancel blocks the account instead of going back.
     */
    private int updatePhoneCount = 0;
    /**
     * Set only by the phone watcher. Submit refuses to send while it is false.
     */
    private boolean isPhoneValid = false;

    private VerifyPhoneData verifyPhoneData;
    private VerifyPresenter verifyPresenter;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);

        phoneNumberUtil = PhoneNumberUtil.createInstance(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The caller can open the screen straight in the code step with a known phone number.
        // Without extras it starts in the phone step with an empty number.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String typeViewVerify = bundle.getString("extra_type_verify_view");
            if (typeViewVerify != null) {
                typeVerifyView = bundle.getString("extra_type_verify_view");
            }
            String phone = bundle.getString("extra_phone");
            if (phone != null) {
                strPhone = bundle.getString("extra_phone");
            }
        }

        verifyPresenter = new VerifyPresenter(this);
        verifyPhoneData = new VerifyPhoneData();

        initView();

        // Loaded after initView, but any updatePhone started there answers asynchronously, after
        // onCreate has finished. For example, a stored times of 2 becomes 3 after that first
        // success, so Cancel then blocks the account.
        UserInfoDto userinfo = PreferenceUtils.getInstance(this).getUser();
        if (userinfo != null) {
            updatePhoneCount = Integer.parseInt(userinfo.getTimes());
            Log.e(TAG, "updatePhoneCount = " + updatePhoneCount);
        }

        // Fills the region label from the device's country code when one is found. Otherwise the
        // label keeps its layout text, which the watcher and Submit treat as no region chosen.
        if (!GeneralUtils.getCountryCode(this).isEmpty()) {
            mBtnRegion.setText("+" + GeneralUtils.getCountryCode(this));
        }
    }

    @Override
    public void initView() {
        mEdtPhone = (EditText) findViewById(R.id.edit_verify_phone);
        mEdtCode = (EditText) findViewById(R.id.edit_verify_otp_code);

        mBtnCancel = (Button) findViewById(R.id.btn_verify_cancel);
        mBtnSubmit = (Button) findViewById(R.id.btn_verify_submit);
        mBtnRegion = (TextView) findViewById(R.id.tv_verify_region);

        mLlEnterPhone = (LinearLayout) findViewById(R.id.layout_verify_fillphone);
        mLlEnterOtp = (LinearLayout) findViewById(R.id.layout_verify_fillotp);

        mTxtSendSMS = (TextView) findViewById(R.id.text_we_sent_sms);
        mTxtVerification = (TextView) findViewById(R.id.text_verify_verification);
        mBtnResend = (Button) findViewById(R.id.btn_verify_resend);

        mBtnSubmit.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnRegion.setOnClickListener(this);
        mBtnResend.setOnClickListener(this);

        // The phone step shows the number field and Submit. The code step hides them and shows the
        // code field and Resend.
        if (typeVerifyView.equals(VERIFY_PHONE)) {
            mLlEnterPhone.setVisibility(View.VISIBLE);
            mBtnSubmit.setVisibility(View.VISIBLE);
            mTxtVerification.setVisibility(View.INVISIBLE);
            mLlEnterOtp.setVisibility(View.INVISIBLE);

            mTxtSendSMS.setText(getString(R.string.verify_please_input_phone));

            mEdtPhone.setEnabled(true);
            mEdtPhone.setVisibility(View.VISIBLE);

            mBtnResend.setVisibility(View.INVISIBLE);
        } else {
            mLlEnterPhone.setVisibility(View.INVISIBLE);
            mBtnSubmit.setVisibility(View.INVISIBLE);
            mTxtVerification.setVisibility(View.VISIBLE);
            mLlEnterOtp.setVisibility(View.VISIBLE);

            mTxtSendSMS.setText(getString(R.string.verify_we_sent_otp) + strPhone);

            enterOTPCode();

            mEdtPhone.setEnabled(false);
            mEdtPhone.setVisibility(View.INVISIBLE);

            mBtnResend.setVisibility(View.VISIBLE);

            // Entering in the code step sends the number again at once, so a fresh code is sent to
            // strPhone.
            verifyPresenter.updatePhone(this, PreferenceUtils.getStringPref(this, "access_token", ""), strPhone);

        }

        mEdtPhone.requestFocus();
        mEdtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validation runs on every change. Clearing the field makes the number invalid.
                if (mEdtPhone.getText().toString().isEmpty()) {
                    isPhoneValid = false;
                } else {
                    mEdtPhone.setBackgroundResource(R.drawable.bg_edt_number);
                    // Typing before a region is picked shows an alert whose OK button clears the
                    // field.
                    if (mBtnRegion.getText().toString().equals("Region")) {
                        showAlertRegion();
                    } else if (mBtnRegion.getText().toString().contains(" ")) {
                        if (s.length() > 8 && GeneralUtils.isValidPhoneNumber(String.valueOf(s)))
                            isPhoneValid = true;
                        else {
                            isPhoneValid = false;
                            mEdtPhone.setBackgroundResource(R.drawable.bg_edt_number_red);
                        }
                    } else {
                        try {
                            // Turns the label into a country code ("+84" → 84) and asks
                            // libphonenumber for its region, then validates the typed number
                            // against that region.
                            String regionCodeString = (phoneNumberUtil.getRegionCodeForCountryCode(Integer.parseInt(mBtnRegion.getText().toString().replace("+", ""))));

                            // "ZZ" is libphonenumber's unknown region. Any number is accepted
                            // there, since no rule can be applied.
                            if (regionCodeString.equals("ZZ")) {
                                isPhoneValid = true;
                            } else if (phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(s.toString(),
                                    regionCodeString))) {
                                isPhoneValid = true;
                            } else {
                                isPhoneValid = false;
                                mEdtPhone.setBackgroundResource(R.drawable.bg_edt_number_red);
                            }
                        } catch (NumberParseException e) {
                            e.printStackTrace();
                            isPhoneValid = false;
                            mEdtPhone.setBackgroundResource(R.drawable.bg_edt_number_red);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Auto-submits the code. It fires only once the debounced text is exactly four characters long
     * and the screen is in the code step. Typing "1234" quickly therefore sends a single verify
     * request.
     */
    private Runnable runChangeUI = new Runnable() {
        @Override
        public void run() {

            if (strOTP.length() == 4 && typeVerifyView.matches(VERIFY_OTP)) {
                if (checkValidCode()) {
                    callVerifyPhoneAPI(mEdtCode.getText().toString());
                }
            }
        }
    };

    /**
     * Adds a watcher to the code field. It saves the text and restarts the delay before
     * runChangeUI.
     */
    private void enterOTPCode() {
        mEdtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                strOTP = s.toString();
                handler.removeCallbacks(runChangeUI);
                handler.postDelayed(runChangeUI, TypingInterval);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the region picker with the current label. The chosen code comes back in
            // onActivityResult.
            case R.id.tv_verify_region: {
                Intent intentCountry = new Intent(VerifyPhoneActivity.this, RegionActivity.class);
                intentCountry.putExtra("extra_previous_code", mBtnRegion.getText().toString());
                startActivityForResult(intentCountry, SFConstant.PICK_COUNTRY_REQUEST);
            }
            break;
            case R.id.btn_verify_cancel:
                // After three or more successful updates Cancel blocks the user. The outcome then
                // leads to the block alert or the login screen.
                if (updatePhoneCount >= 3) {
                    verifyPresenter.blockUser(this, PreferenceUtils.getStringPref(this, "access_token", ""));
                } else {
                    // Below the limit, Cancel in the code step goes back to phone entry without a
                    // request. In the phone step it opens the login screen without clearing the
                    // session.
                    if (typeVerifyView.equals(VERIFY_OTP)) {
                        mBtnSubmit.setVisibility(View.VISIBLE);
                        mLlEnterPhone.setVisibility(View.VISIBLE);
                        mLlEnterOtp.setVisibility(View.INVISIBLE);
                        mTxtVerification.setVisibility(View.INVISIBLE);
                        mBtnResend.setVisibility(View.INVISIBLE);

                        mTxtSendSMS.setText(getString(R.string.verify_please_input_phone));
                        mEdtPhone.setEnabled(true);
                        mEdtPhone.setVisibility(View.VISIBLE);
                        typeVerifyView = VERIFY_PHONE;
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                }

                break;
            case R.id.btn_verify_resend: {
                callUpdatePhoneAPI(PreferenceUtils.getStringPref(this, "access_token", ""), strPhone);
            }
            break;
            case R.id.btn_verify_submit: {
                // Submit depends on the watcher's last result. In the code step the number field
                // is hidden, so this flag still holds the value from phone entry.
                if (!isPhoneValid) {
                    Toast.makeText(this, getString(R.string.error_alert_verify_enter_correct_phone), Toast.LENGTH_SHORT).show();
                } else {
                    if (typeVerifyView.matches(VERIFY_PHONE)) {
                        if (mBtnRegion.getText().toString().matches(getString(R.string.region))) {
                            GeneralUtils.showAlert(this, getString(R.string.error_alert_verify_choose_region), getString(R.string.btn_ok));
                        } else {
                            String strTempPhone = mEdtPhone.getText().toString();
                            // Drops one leading trunk zero. With region "+84" and input
                            // "0912345678", strPhone becomes "+84912345678".
                            if (strTempPhone.startsWith("0")) {
                                strTempPhone = strTempPhone.substring(1);
                            }

                            mFirebaseAnalytics.logEvent("send_mobile_phone", new Bundle());

                            strPhone = mBtnRegion.getText().toString() + strTempPhone;

                            // Keeps the chosen region's digits in preferences under "key_region".
                            PreferenceUtils.saveStringPref(this, "key_region", GeneralUtils.getOnlyDigits(mBtnRegion.getText().toString()));

                            // The step only changes to code entry when updatePhoneResultSuccess is
                            // called back.
                            verifyPresenter.updatePhone(this, PreferenceUtils.getStringPref(this, "access_token", ""), strPhone);
                        }
                    } else if (typeVerifyView.matches(VERIFY_OTP)) {
                        callVerifyPhoneAPI(mEdtCode.getText().toString());
                    }
                }

            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick changes the label. A cancel just logs and leaves it as it was.
        if (resultCode == RESULT_OK) {
            String result = data.getStringExtra("extra_country_code");
            mBtnRegion.setText(result);
        }
        if (resultCode == RESULT_CANCELED) {
            Log.e(TAG, "RESULT_CANCELED");
        }
    }

    private boolean checkValidCode() {
        return !mEdtCode.getText().toString().isEmpty();
    }

    /**
     * Sends the code together with the device type and the stored FCM token as the device id. Both
     * Submit and the auto-submit runnable use it.
     */
    private void callVerifyPhoneAPI(String code) {
        verifyPhoneData.setDeviceType("ANDROID");
        verifyPhoneData.setDeviceId(PreferenceUtils.getStringPref(this, "key_fcm_token", ""));
        verifyPhoneData.setVerifyCode(code);

        verifyPresenter.verifyPhone(this, PreferenceUtils.getStringPref(this, "access_token", ""), verifyPhoneData);
    }

    /**
     * Clears the stored user, access token and password, then opens login. This activity stays on
     * the back stack.
     */
    private void showLogin() {
        PreferenceUtils.getInstance(this).clearUser();
        PreferenceUtils.saveStringPref(this, "access_token", "");
        PreferenceUtils.saveStringPref(this, "password", "");

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void updatePhoneResultSuccess() {
        // Counts every accepted number change, including the automatic send in the code step.
        // Cancel compares this count to three.
        updatePhoneCount++;
        Log.e(TAG, "updatePhoneCount = " + updatePhoneCount);

        mBtnSubmit.setVisibility(View.INVISIBLE);
        mBtnResend.setVisibility(View.VISIBLE);

        mLlEnterPhone.setVisibility(View.INVISIBLE);
        mTxtVerification.setVisibility(View.VISIBLE);
        mLlEnterOtp.setVisibility(View.VISIBLE);

        mTxtSendSMS.setText(getString(R.string.verify_we_sent_otp) + strPhone);
        // Switching to the code step makes Submit and Cancel act on the code from now on.
        typeVerifyView = VERIFY_OTP;

        // Saves the new number on the stored user, so the profile matches what the server
        // accepted.
        UserInfoDto userinfo = PreferenceUtils.getInstance(this).getUser();
        if (userinfo != null) {
            userinfo.setPhone(strPhone);
            PreferenceUtils.getInstance(this).saveUser(userinfo);
        }

        enterOTPCode();
    }

    @Override
    public void updatePhoneResultNotSuccess(int code, String error, String email) {
        Log.e(TAG, "email = " + email);

        // A server 401 ends the session through showLogin. Status 409 means the number already
        // belongs to an account, and its email is passed along.
        if (code == SFConstant.UNAUTHORIZED) {
            showLogin();
        } else if (code == 409) {
            showAlertExist(getString(R.string.error_alert_phone_already_exist), email);
        } else {
            GeneralUtils.showAlert(this, error, getString(R.string.btn_ok));
        }

    }

    /**
     * Marks the stored user as verified, then moves to the PIN screen. finish() keeps Back from
     * coming here again.
     */
    @Override
    public void verifyPhoneResultSuccess() {
        UserInfoDto userinfo = PreferenceUtils.getInstance(this).getUser();
        if (userinfo != null) {
            userinfo.setIs_verify(true);
            PreferenceUtils.getInstance(this).saveUser(userinfo);
        }

        Intent intent = new Intent(this, PinCodeActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    public void verifyPhoneResultNotSuccess(int code, String error) {
        // A wrong code gets a fixed message. Any other error shows the server's text.
        if (code == SFConstant.WRONG_VERIFY_CODE) {
            GeneralUtils.showAlert(this, getString(R.string.error_alert_wrong_verify_code), getString(R.string.btn_ok));
        } else {
            GeneralUtils.showAlert(this, error, getString(R.string.btn_ok));
        }
    }

    @Override
    public void blockUserResultSuccess() {
        showAlertBlock();
    }

    /**
     * Whatever the reason, a failed block ends the session and goes to login.
     */
    @Override
    public void blockUserResultNotSuccess(int code, String error) {
        showLogin();
    }

    /**
     * Network failures are only logged, so the screen stays on its current step.
     */
    @Override
    public void fail() {
        Log.e(TAG, "fail");
    }

    /**
     * Shows the blocked message. Its OK button ends the session through showLogin.
     */
    private void showAlertBlock() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.error_alert_blocked));
        alert.setTitle(getString(R.string.app_name));
        alert.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                showLogin();
            }
        });

        alert.show();
    }

    /**
     * Lets the user sign in to the account that already owns the number. OK opens email login
     * prefilled with that email and closes this screen.
     */
    private void showAlertExist(String message, String email) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(message);

        alertDialog.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(VerifyPhoneActivity.this, LoginEmailActivity.class);
                intent.putExtra("extra_email", email);
                startActivity(intent);
                finish();

            }
        });

        alertDialog.show();
    }

    /**
     * Resend makes the same request as VerifyPresenter.updatePhone, but straight from the
     * activity. A 200 body leaves the screen and the count unchanged. Error statuses go to
     * updatePhoneResultNotSuccess, except 401, which shows the shared unauthorized alert.
     */
    private void callUpdatePhoneAPI(String authToken, String strPhone) {
        progress = ProgressDialog.show(this, "", this.getString(R.string.dialog_loading));

        NetworkManager.setContext(this);
        Call<UpdatePhoneDto> call = NetworkManager.getInstance().getAPIWebService().updatePhone(authToken, strPhone);
        call.enqueue(new Callback<UpdatePhoneDto>() {
            @Override
            public void onResponse(Call<UpdatePhoneDto> call, Response<UpdatePhoneDto> response) {

                progress.dismiss();

                Log.e(TAG, "updatePhone: response.code = " + response.code());
                Log.e(TAG, "updatePhone: response.isSuccess = " + response.isSuccessful());
                if (response.isSuccessful()) {
                    // A successful HTTP response can still carry an error status in its body, so
                    // the body code is checked as well.
                    if (response.body().getStatusCode() != 200) {
                        if (response.body().getStatusCode() == SFConstant.UNAUTHORIZED) {
                            GeneralUtils.showAlertUnauthorized(VerifyPhoneActivity.this);
                        } else {
                            updatePhoneResultNotSuccess(response.body().getStatusCode(), response.body().getMessage(), response.body().getEmail());
                        }

                    }
                } else {
                    if (response.code() == SFConstant.UNAUTHORIZED) {
                        GeneralUtils.showAlertUnauthorized(VerifyPhoneActivity.this);
                    } else {
                        updatePhoneResultNotSuccess(response.code(), response.message(), "");
                    }

                }

            }

            @Override
            public void onFailure(Call<UpdatePhoneDto> call, Throwable t) {

                //handle execution failures like no internet connectivity
                progress.dismiss();

            }
        });
    }

    /**
     * Shows the "choose Region" alert when typing starts with no region picked. OK clears the
     * number field, which resets isPhoneValid through the watcher.
     */
    public void showAlertRegion() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(VerifyPhoneActivity.this);
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage("Please choose Region");

        alertDialog.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Clearing the field triggers the watcher again, and it marks the number invalid.
                mEdtPhone.setText("");
            }
        });

        alertDialog.show();
    }

}
