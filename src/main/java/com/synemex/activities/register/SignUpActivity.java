/*
 * Registers a new account from a full name, email and password. Each field turns red while its
 * text fails validation. On submit, the trimmed values go to SignUpPresenter, which answers
 * through the SignUpListener methods here. On success, the access token, the typed password and
 * the returned user info are stored in preferences and VerifyPhoneActivity opens. A "user already
 * exists" status shows a dialog that closes this screen with RESULT_OK, and any other failure
 * shows a plain alert.
 */
package com.synemex.activities.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.synemex.R;
import com.synemex.activities.BaseActivity;
import com.synemex.activities.verifyphone.VerifyPhoneActivity;
import com.synemex.items.apidata.RegisterData;
import com.synemex.items.response.RegisterDto;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;

import java.util.Locale;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, SignUpListener{
    private final static String TAG = "SignUpActivity";
    private EditText mEdtEmail, mEdtPass, mEdtFullName;
    private Button mBtnCancel, mBtnSubmit;
    /**
     * One request object is reused for every submit, and each valid submit overwrites all five of
     * its fields before sending.
     */
    private RegisterData registerData;

    private SignUpPresenter signUpPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initView();
        getConfig();
    }

    @Override
    public void initView(){
        mEdtEmail = findViewById(R.id.edit_register_email);
        mEdtPass = findViewById(R.id.edit_register_pass);
        // Only masks the characters on screen; getText() still returns the real password.
        mEdtPass.setTransformationMethod(new PasswordTransformationMethod());
        mEdtFullName = findViewById(R.id.edit_register_name);

        mBtnCancel = findViewById(R.id.btn_register_cancel);
        mBtnSubmit = findViewById(R.id.btn_register_submit);

        // This activity is the listener, so results come back in registerResultSuccess,
        // registerResultNotSuccess or fail.
        signUpPresenter = new SignUpPresenter(this);
        registerData = new RegisterData();

        mBtnSubmit.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        // checkEdtValid picks the validator by comparing EditText references, so the three fields
        // must already be assigned by this point.
        checkEdtValid(mEdtFullName);
        checkEdtValid(mEdtEmail);
        checkEdtValid(mEdtPass);

    }

    /**
     * Re-validates on every keystroke using the untrimmed text, whereas signUpAPI trims before
     * validating.
     */
    private void checkEdtValid(final EditText mEdt){
        mEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Resetting to the normal background first lets a field that becomes valid lose
                // its red tint, since the branches below only ever set red.
                mEdt.setBackgroundResource(R.drawable.bg_edt_number);
                if(mEdt == mEdtFullName){
                    if(!(GeneralUtils.isValidName(String.valueOf(s)))){
                        mEdt.setBackgroundResource(R.drawable.bg_edt_number_red);
                    }
                }else if (mEdt == mEdtEmail){
                    if(!(GeneralUtils.isValidEmail(String.valueOf(s)))){
                        mEdt.setBackgroundResource(R.drawable.bg_edt_number_red);
                    }
                }else {
                    if(!(GeneralUtils.isValidPassword(String.valueOf(s))))
                    {
                        mEdt.setBackgroundResource(R.drawable.bg_edt_number_red);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_register_cancel:
                finish();
                break;
            case R.id.btn_register_submit:
                signUpAPI();
                break;
        }
    }
    //connect to api
    private void signUpAPI(){
        // Each field's trimmed text is validated, but only the first failure in name, email,
        // password order is reported; for example, a valid name with a bad email shows only the
        // email alert.
        boolean isValidName = GeneralUtils.isValidName(mEdtFullName.getText().toString().trim());
        boolean isValidEmail = GeneralUtils.isValidEmail(mEdtEmail.getText().toString().trim());
        boolean isValidPass = GeneralUtils.isValidPassword(mEdtPass.getText().toString().trim());
        if(isValidName && isValidEmail && isValidPass){
            registerData.setEmail(mEdtEmail.getText().toString().trim());
            registerData.setFullname(mEdtFullName.getText().toString().trim());
            registerData.setPassword(mEdtPass.getText().toString().trim());
            // There is a single password field, so the confirmation value sent is the same text.
            registerData.setRepassword(mEdtPass.getText().toString().trim());
            // Sends the device language code in upper case, so "en" becomes "EN".
            registerData.setLanguage(Locale.getDefault().getLanguage().toUpperCase());
            // The presenter shows a progress dialog and reports back asynchronously through the
            // listener methods below.
            signUpPresenter.register(this, registerData);
        }else if(!isValidName){
            GeneralUtils.showAlert(this, getString(R.string.error_alert_invalid_fullname),getString(R.string.btn_ok));
        }else if(!isValidEmail){
            GeneralUtils.showAlert(this, getString(R.string.error_alert_invalid_email),getString(R.string.btn_ok));
        }else {
            GeneralUtils.showAlert(this, getString(R.string.error_alert_invalid_pass),getString(R.string.btn_ok));
        }
    }
    @Override
    public void registerResultSuccess(RegisterDto registerDto) {
        Log.e(TAG, "token received");
        PreferenceUtils.saveStringPref(this, "access_token", registerDto.getAccessToken());
        PreferenceUtils.saveStringPref(this, "password", mEdtPass.getText().toString());

        //save user Info
        UserInfoDto userInfoDto = registerDto.getUserInfo();
        // User info from the response body goes to the preference store as a whole object.
        PreferenceUtils.getInstance(this).saveUser(userInfoDto); //save user info

        Intent intent = new Intent(this, VerifyPhoneActivity.class);
        // This screen is not finished, so pressing back from phone verification returns here.
        startActivity(intent);
    }

    @Override
    public void registerResultNotSuccess(int statusCode, String message) {
        // Only the already-exists status gets the dialog that closes this screen; other codes show
        // the response message text.
        if (statusCode == SFConstant.USER_ALREADY_EXIST){
            showAlertExist(getString(R.string.error_alert_user_already_exist));
        }else
            GeneralUtils.showAlert(this, message, getString(R.string.btn_ok));
    }

    @Override
    public void fail() {
        GeneralUtils.showAlert(this, getString(R.string.error_alert_connect_fail), getString(R.string.btn_ok));
    }

    /**
     * The OK button sets RESULT_OK with a return intent that gets the typed email under
     * "extra_email", then finishes this screen.
     */
    private void showAlertExist(String message){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.app_name));
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                returnIntent.putExtra("extra_email", mEdtEmail.getText().toString());
                finish();
            }
        });

        alertDialog.show();
    }

}
