/*
 * Login screen with three ways in: create an account, sign in by email, or sign in with Facebook.
 * Each route ends at the home screen or at phone verification. The Facebook route runs from the
 * button through the SDK login and a Graph profile request to socialLoginAPI, which passes the
 * token to SocialLoginPresenter. The presenter answers through the SocialLoginListener methods
 * implemented here. The register and email routes are sub-activities started for a result and
 * resolved in onActivityResult. The Facebook SDK reports back only because onActivityResult
 * forwards results to callbackManager.
 */
package com.synemex.activities.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synemex.R;
import com.synemex.activities.BaseActivity;
import com.synemex.activities.HomeActivity;
import com.synemex.activities.loginemail.LoginEmailActivity;
import com.synemex.activities.register.SignUpActivity;
import com.synemex.activities.verifyphone.VerifyPhoneActivity;
import com.synemex.items.apidata.SocialLoginData;
import com.synemex.items.model.UserData;
import com.synemex.items.response.LoginDto;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.synemex.utils.SFConstant;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements  View.OnClickListener,  SocialLoginListener{
    private static final String TAG = LoginActivity.class.getSimpleName();
    private Button mBtnCreateAccount, mBtnLoginFace, mBtnLoginEmail;
    private CallbackManager callbackManager;
    private FirebaseAnalytics mFirebaseAnalytics;
    private SocialLoginData socialLoginData;
    private SocialLoginPresenter socialLoginPresenter;
    private ProgressDialog progressDialog;
    /**
     * Starts empty, so socialLoginAPI skips the server call until a Facebook login has stored a
     * token here.
     */
    private String strSocialToken = "";
    private UserData user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        processFacebookLogin();
        initView();
        socialLoginData = new SocialLoginData();
        socialLoginPresenter = new SocialLoginPresenter(this);
        getConfig();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void initView() {
        mBtnCreateAccount = (Button) findViewById(R.id.btn_login_register);
        mBtnLoginFace = (Button) findViewById(R.id.btn_login_face);
        mBtnLoginEmail = (Button) findViewById(R.id.btn_login_email);

        mBtnCreateAccount.setOnClickListener(this);
        mBtnLoginFace.setOnClickListener(this);
        mBtnLoginEmail.setOnClickListener(this);
    }

    /**
     * Process Login via Facebook
     */
    private void processFacebookLogin() {
        // The callback below fires only when onActivityResult passes the Facebook result to this
        // callbackManager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e(TAG, "onSuccess " + loginResult.getAccessToken().getUserId());
                        Log.e(TAG, "token received");
                        // Kept in a field because the Graph request completes asynchronously, and
                        // socialLoginAPI later reads the token from here.
                        strSocialToken = loginResult.getAccessToken().getToken();

                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        Log.e(TAG, response.toString());
                                        // Ends the loading dialog opened by the Facebook button;
                                        // the null check lets this callback run even when no
                                        // dialog was created.
                                        if(progressDialog != null){
                                            progressDialog.dismiss();
                                        }
                                        // Each getString throws if the profile lacks that field,
                                        // which leaves the later fields unset. The exception is
                                        // only printed, and the server login below still runs
                                        // because it needs just the token.
                                        try {
                                            user = new UserData();
                                            user.facebookID = object.getString("id");
                                            Log.e(TAG, "user.facebookID: " + user.facebookID);
                                            user.email = object.getString("email");
                                            Log.e(TAG, "user.email: " + user.email);
                                            user.name = object.getString("name");
                                            Log.e(TAG, "user.name: " + user.name);
                                            user.gender = object.getString("gender");
                                            Log.e(TAG, "user.gender: " + user.gender);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        socialLoginAPI();
                                    }

                                });
                        // Profile fields requested from the Graph API
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender, birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled or failed Facebook login ends the loading state started in
                        // onClick; an error is also shown as a long toast.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        progressDialog.dismiss();
                        Toast.makeText(LoginActivity.this, "" + error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Builds the request from the stored Facebook token, device type "ANDROID", the value saved
     * under key_fcm_token as device id ("" if none) and the uppercased locale language, e.g. "EN".
     * The presenter then reports back through socialLoginResultSuccess,
     * socialLoginResultNotSuccess or fail.
     */
    private void socialLoginAPI(){
        if(strSocialToken.isEmpty()){
            Log.e(TAG, "strSocialToken.isEmpty()");
        }else{
            socialLoginData.setSocialToken(strSocialToken);
            socialLoginData.setDeviceType("ANDROID");
            socialLoginData.setDeviceId(PreferenceUtils.getStringPref(this, "key_fcm_token", ""));
            socialLoginData.setLanguage(Locale.getDefault().getLanguage().toUpperCase());
            socialLoginPresenter.socialLogin(this, socialLoginData);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass the activity result to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK acts, so a cancelled sub-activity leaves the user on this screen.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == SFConstant.REQUEST_LOGIN){
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back from
                // home does not return to login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }else if (requestCode == SFConstant.REQUEST_REGISTER){
                String strEmail = data.getExtras().getString("extra_email");
                Intent intentLoginEmail = new Intent(LoginActivity.this, LoginEmailActivity.class);
                intentLoginEmail.putExtra("extra_email", strEmail);
                startActivityForResult(intentLoginEmail, SFConstant.REQUEST_LOGIN);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login_register :
                mFirebaseAnalytics.logEvent("create_account", new Bundle());
                Intent intentRegister = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivityForResult(intentRegister, SFConstant.REQUEST_REGISTER);
                break;
            case R.id.btn_login_face :
                mFirebaseAnalytics.logEvent("login_facebook", new Bundle());
                // The SDK opens its own login flow; its outcome returns through onActivityResult
                // to the callback registered in processFacebookLogin, which dismisses the dialog
                // created here.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.dialog_loading));
                progressDialog.show();
                break;
            case R.id.btn_login_email :
                mFirebaseAnalytics.logEvent("login_email", new Bundle());
                Intent intent = new Intent(LoginActivity.this, LoginEmailActivity.class);
                startActivityForResult(intent, SFConstant.REQUEST_LOGIN);
                break;
            default:
                break;
        }
    }


    @Override
    public void socialLoginResultSuccess(LoginDto response) {
        Log.e(TAG, "access token received");
        PreferenceUtils.saveStringPref(this, "access_token", response.getAccessToken());

        UserInfoDto userInfoDto = response.getUserInfo();
        PreferenceUtils.getInstance(this).saveUser(userInfoDto);

        boolean isVerify = response.getIsVerify();
        String strPhone = userInfoDto.getPhone();
        // A verified account goes home with a cleared back stack, and this screen finishes.
        // Otherwise VerifyPhoneActivity opens on top of this screen. With no phone on file it
        // starts with no extras; with a known phone it opens the VERIFY_OTP view for that number.
        if(isVerify){
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else {
            if(strPhone == null){
                Intent intent = new Intent(LoginActivity.this, VerifyPhoneActivity.class);
                startActivity(intent);
            }else{
                Intent intent = new Intent(LoginActivity.this, VerifyPhoneActivity.class);
                intent.putExtra("extra_type_verify_view", VerifyPhoneActivity.VERIFY_OTP);
                intent.putExtra("extra_phone", strPhone);
                startActivity(intent);
            }
        }

    }

    @Override
    public void socialLoginResultNotSuccess(int statusCode, String strMessage) {
        Log.e(TAG, "socialLoginResultNotSuccess");
        GeneralUtils.showAlert(LoginActivity.this, strMessage, getString(R.string.btn_ok));
    }

    @Override
    public void fail() {
        GeneralUtils.showAlert(LoginActivity.this, getString(R.string.error_alert_connect_fail), getString(R.string.btn_ok));
        Log.e(TAG, "fail");
    }
}
