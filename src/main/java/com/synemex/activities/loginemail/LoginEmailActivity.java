/*
 * Runs an email-and-password sign-in screen that also lets the user request a password reset. Text
 * watchers tint each field red while its content fails the validators. The sign-in button checks
 * the trimmed values again, then fills a LoginData and hands it to LoginEmailPresenter. The
 * presenter answers through the LoginEmailListener methods here: on success they store the token
 * and user, then either return RESULT_OK or open phone verification; on errors they show alerts.
 * The reset dialog fills a shared ForgotPassData and goes through the same presenter.
 */
package com.synemex.activities.loginemail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.synemex.R;
import com.synemex.activities.verifyphone.VerifyPhoneActivity;
import com.synemex.items.apidata.ForgotPassData;
import com.synemex.items.apidata.LoginData;
import com.synemex.items.response.LoginDto;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;

import java.util.Locale;

public class LoginEmailActivity extends Activity implements View.OnClickListener, LoginEmailListener {

    private EditText mEdtEmail, mEdtPass;
    private Button mBtnSignin, mBtnCancel, mBtnReset;
    private LoginEmailPresenter loginEmailPresenter;
    /**
     * Reused for every sign-in attempt; each of its fields is overwritten in onClick before it is
     * sent.
     */
    private LoginData loginData;
    private ForgotPassData forgotPassData;
    /**
     * Holds the email passed in by the starting intent; initView copies it into the email field
     * when it is non-empty.
     */
    private String strEmail = "";
    private static final String TAG = "LoginEmailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);
        Bundle bundle = getIntent().getExtras();
        // The extra is read before initView runs, because initView prefills the email field from
        // strEmail.
        if (bundle != null && bundle.getString("extra_email") != null) {
            strEmail = bundle.getString("extra_email");
        }
        initView();
        loginData = new LoginData();
        forgotPassData = new ForgotPassData();
        // The presenter keeps this activity as its listener and reports every network result back
        // through the callbacks below.
        loginEmailPresenter = new LoginEmailPresenter(this);
    }

    public void initView() {
        mEdtEmail = (EditText) findViewById(R.id.edit_emaill);
        mEdtPass = (EditText) findViewById(R.id.edit_email_pass);
        mEdtPass.setTransformationMethod(new PasswordTransformationMethod());
        mBtnSignin = (Button) findViewById(R.id.btn_email_signin);
        mBtnCancel = (Button) findViewById(R.id.btn_email_cancel);
        mBtnReset = (Button) findViewById(R.id.btn_email_reset_password);
        mBtnSignin.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);
        if (strEmail != null && !strEmail.isEmpty())
            mEdtEmail.setText(strEmail);
        // French labels are longer, so shrink the button text
        if (Locale.getDefault().getLanguage().toUpperCase().matches("FR")) {
            mBtnSignin.setTextSize(15.0f);
            mBtnCancel.setTextSize(15.0f);
        }
        // Watchers are attached after the prefill, so a prefilled email is not tinted until the
        // user edits it.
        checkEdtValid(mEdtEmail);
        checkEdtValid(mEdtPass);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the screen stops, for example after sign-in finishes or
        // after the verification screen opens on top.
        hideKeyboard();
    }

    /**
     * One watcher type serves both fields and tells them apart by reference: any field other than
     * mEdtEmail is checked as a password.
     */
    private void checkEdtValid(final EditText mEdt) {
        mEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change first restores the normal background, so a field drops its red tint
                // as soon as its text becomes valid.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mEdt.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edt_number));
                } else {
                    mEdt.setBackground(getResources().getDrawable(R.drawable.bg_edt_number));
                }
                mEdt.setBackgroundResource(R.drawable.bg_edt_number);

                // Unlike onClick, this check runs on the untrimmed text.
                if (mEdt == mEdtEmail) {
                    if (!GeneralUtils.isValidEmail(String.valueOf(s))) {
                        mEdt.setBackground(getResources().getDrawable(R.drawable.bg_edt_number_red));
                    }
                } else {
                    if (!GeneralUtils.isValidPassword(String.valueOf(s))) {
                        mEdt.setBackground(getResources().getDrawable(R.drawable.bg_edt_number_red));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_email_signin:
                // Both fields are validated on trimmed text, and the same trimmed values are what
                // get sent.
                boolean isValidEmail = GeneralUtils.isValidEmail(mEdtEmail.getText().toString().trim());
                boolean isValidPass = GeneralUtils.isValidPassword(mEdtPass.getText().toString().trim());
                if (isValidEmail && isValidPass) {
                    loginData.setEmail(mEdtEmail.getText().toString().trim());
                    loginData.setPassword(mEdtPass.getText().toString().trim());

                    // The device id sent is whatever token is stored under key_fcm_token.
                    loginData.setDeviceId(PreferenceUtils.getStringPref(this, "key_fcm_token", ""));
                    loginData.setDeviceType("ANDROID");
                    // The language code is upper-cased, so a French default locale sends FR.
                    loginData.setLanguage(Locale.getDefault().getLanguage().toUpperCase());
                    // The presenter shows a progress dialog and answers asynchronously through
                    // loginEmailResultSuccess, loginEmailResultNotSuccess or fail.
                    loginEmailPresenter.loginEmail(this, loginData);
                } else {
                    // Only one alert is shown, so when both values are invalid the email message
                    // wins.
                    if (!isValidEmail) {
                        GeneralUtils.showAlert(this, getString(R.string.error_alert_invalid_email), getString(R.string.btn_ok));
                    } else {
                        GeneralUtils.showAlert(this, getString(R.string.error_alert_invalid_pass), getString(R.string.btn_ok));
                    }
                }
                break;
            case R.id.btn_email_cancel:
                // Finishes without calling setResult, so the calling activity receives
                // RESULT_CANCELED.
                finish();
                break;
            case R.id.btn_email_reset_password:
                showAlertForgotPassword();
                break;
        }
    }

    @Override
    public void loginEmailResultSuccess(LoginDto loginDto) {
        // Token, password and user are saved before the branch below, so they are stored in every
        // outcome, including unverified accounts.
        PreferenceUtils.saveStringPref(this, "access_token", loginDto.getAccessToken());
        PreferenceUtils.saveStringPref(this, "password", mEdtPass.getText().toString());
        UserInfoDto userinfo = loginDto.getUserInfo();
        PreferenceUtils.getInstance(this).saveUser(userinfo);
        boolean isVerify = userinfo.getIsVerify();
        String strPhone = userinfo.getPhone();
        Log.e(TAG, "isVerify = " + isVerify);
        // A verified user ends this screen with RESULT_OK; otherwise this activity stays open
        // beneath the verification screen.
        if (isVerify) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            // If no phone is on record, VerifyPhoneActivity opens with no extras; with a phone it
            // opens straight on the OTP view for that number.
            if (strPhone == null) {
                Intent intent = new Intent(this, VerifyPhoneActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, VerifyPhoneActivity.class);
                intent.putExtra("extra_type_verify_view", VerifyPhoneActivity.VERIFY_OTP);
                intent.putExtra("extra_phone", strPhone);
                startActivity(intent);
            }
        }
    }

    @Override
    public void loginEmailResultNotSuccess(int statusCode, String message) {
        // The known wrong-credentials status gets a localized message; any other status shows the
        // message the presenter passes, which is the HTTP response message.
        if (statusCode == SFConstant.WRONG_EMAIL_OR_PASS) {
            GeneralUtils.showAlert(this, getString(R.string.error_alert_wrong_email_pass), getString(R.string.btn_ok));
        } else {
            GeneralUtils.showAlert(this, message, getString(R.string.btn_ok));
        }
    }

    @Override
    public void forgotPassResultSuccess() {
        hideKeyboard();
        GeneralUtils.showAlert(this, getString(R.string.error_alert_reset_pass_success), getString(R.string.btn_ok));
    }

    @Override
    public void forgotPassResultNotSuccess(int statusCode, String message) {
        hideKeyboard();
        // Two known server statuses map to localized texts, and every other status falls back to
        // the response message.
        if (statusCode == SFConstant.INVALID_EMAIL) {
            GeneralUtils.showAlert(this, getString(R.string.error_alert_invalid_email), getString(R.string.btn_ok));
        } else if (statusCode == SFConstant.USER_NOT_FOUND) {
            GeneralUtils.showAlert(this, getString(R.string.error_user_not_found), getString(R.string.btn_ok));
        } else {
            GeneralUtils.showAlert(this, message, getString(R.string.btn_ok));
        }
    }

    @Override
    public void fail() {
        // Reached when a request gets no HTTP response at all, for both sign-in and password
        // reset.
        GeneralUtils.showAlert(this, getString(R.string.error_alert_connect_fail), getString(R.string.btn_ok));
    }

    /**
     * Builds a dialog with a single email field. The entered text is sent as typed, with no local
     * validation or trimming, so an invalid address is reported only through the server's
     * INVALID_EMAIL status.
     */
    private void showAlertForgotPassword() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText edittext = new EditText(this);
        edittext.requestFocus();
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        alert.setMessage(getString(R.string.text_dialog_please_enter_email));
        alert.setTitle(getString(R.string.app_name));

        alert.setView(edittext);

        alert.setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String strEmail = edittext.getText().toString();
                forgotPassData.setEmail(strEmail);
                forgotPassData.setLanguage(Locale.getDefault().getLanguage().toUpperCase());
                loginEmailPresenter.forgotPassword(LoginEmailActivity.this, forgotPassData);
                hideKeyboard();
            }
        });

        alert.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideKeyboard();
                    }
                });
        AlertDialog dialog = alert.create();
        // The dialog is created first so its window exists, then the keyboard is requested so the
        // email field can be typed into at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // A focused view is needed because its window token identifies which keyboard to close;
        // with nothing focused, nothing happens.
        if (inputMethodManager != null && getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
