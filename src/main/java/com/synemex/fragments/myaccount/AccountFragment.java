/*
 * Shows the signed-in user's profile from the stored user record, refreshes it from the server,
 * and lets the user edit the full name, change the password or log out. AccountPresenter runs the
 * get-info and update-info requests and reports back through the AccountListener methods here, and
 * a successful get-info overwrites the stored user and reloads the fields. The top bar's right
 * button toggles between Edit and Save through onMenuRight. While editing, the Logout button's
 * label reads Cancel, and onClick uses that label as the edit-mode flag. A new password travels
 * from ChangePasswordFragment through onListenerNewPass into strNewPass and is sent with the next
 * update.
 */
package com.synemex.fragments.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.activities.login.LoginActivity;
import com.synemex.customview.TopBarView;
import com.synemex.fragments.BaseFragment;
import com.synemex.items.apidata.UpdateInfoData;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;

import java.util.Locale;

public class AccountFragment extends BaseFragment implements ChangePasswordListener, View.OnClickListener, AccountListener {

    private static final String TAG = "AccountFragment";

    private View view;
    private AccountPresenter accountPresenter;

    private EditText mEdtFullname;
    private EditText mEdtEmail;
    private EditText mEdtPhone;
    private EditText mEdtValidTill;
    private Button mBtnChangePass, mBtnLogout, mBtnSubscription;
    /**
     * Request body reused for every update: it is created once in onCreateView and refilled by
     * setDataAndCallUpdateInfo before each call.
     */
    private UpdateInfoData updateInfoData;

    /**
     * New password from ChangePasswordFragment. When it is empty, the stored password is sent
     * instead, and it is written to preferences only after the server accepts the update.
     */
    private String strNewPass = "";

    /**
     * Single instance created in onCreateView. Its isChangePass flag tells onMenuRight whether
     * Save should first validate the password screen.
     */
    private ChangePasswordFragment changePasswordFragment;


    public AccountFragment() {


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_account, container, false);
        Log.e(TAG, "onCreateView");

        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(true, getString(R.string.btn_edit));
        ((HomeActivity) getCurrentActivity()).displayImageMenu(true);

        // initView must run before loadData, which writes into the fields it looks up. The
        // presenter is built after both, so the stored values show first and the server reply
        // replaces them.
        initView();
        loadData();
        accountPresenter = new AccountPresenter(this);
        accountPresenter.getInfo(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""));

        updateInfoData = new UpdateInfoData();

        changePasswordFragment = new ChangePasswordFragment();
        // The listener is set once here, so onListenerNewPass is reached whether the password
        // screen is confirmed by its own OK button or by Save in the top bar.
        changePasswordFragment.setChangePasswordListener(this);

        return view;
    }


    public void initView() {


        // Init
        mBtnChangePass = (Button) view.findViewById(R.id.btn_account_change_password);
        mBtnLogout = (Button) view.findViewById(R.id.btn_account_logout);
        mBtnSubscription = (Button) view.findViewById(R.id.btn_account_subscription);

        mEdtFullname = (EditText) view.findViewById(R.id.edt_account_fullname);
        mEdtEmail = (EditText) view.findViewById(R.id.edt_account_email);
        mEdtPhone = (EditText) view.findViewById(R.id.edt_account_phone);
        mEdtValidTill = (EditText) view.findViewById(R.id.edt_account_valid_till);


        // Check subscription user
        UserInfoDto userInfoDto = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
        if (userInfoDto != null) {
            // matches needs the whole lowercased type to be trial, so a trial user sees the
            // subscribe label and any other type sees renew. With no stored user, the label from
            // the layout stays.
            if (userInfoDto.getSubscriptionType().toLowerCase().matches("trial")) {
                mBtnSubscription.setText(getString(R.string.btn_account_subscription));
            } else {
                mBtnSubscription.setText(getString(R.string.btn_account_renew));
            }
        }

        // Hidden until edit mode, and shown then only when a password is stored.
        mBtnChangePass.setVisibility(View.INVISIBLE);

        // All fields start read-only; only the name becomes editable in onMenuRight.
        mEdtFullname.setFocusable(false);
        mEdtEmail.setFocusable(false);
        mEdtPhone.setFocusable(false);
        mEdtValidTill.setFocusable(false);

        mBtnChangePass.setOnClickListener(this);
        mBtnSubscription.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);

    }

    private void loadData() {

        UserInfoDto userinfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();

        if (userinfo != null) {
            mEdtEmail.setText(userinfo.getEmail());
            mEdtFullname.setText(userinfo.getFullname());
            mEdtPhone.setText(userinfo.getPhone());

            // Keeps the first ten characters of the expiry text, so that text must be at least ten
            // characters long or substring throws.
            String strDayExpires = userinfo.getUserDayExpires().substring(0, 10);
            mEdtValidTill.setText(strDayExpires);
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
        hideKeyboard();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_account_change_password: {
                showAlertChangePassword();
            }
            break;
            case R.id.btn_account_logout: {
                // Check if user is in edit mode
                if (mBtnLogout.getText().toString().matches(getString(R.string.cancel))) {
                    resetUI();
                    // Shows the saved name again in place of the edited one.
                    loadData();
                } else {
                    // Logging out clears the stored user, token and password before opening
                    // LoginActivity. Finishing the host activity then removes it from the back
                    // stack.
                    PreferenceUtils.getInstance(getCurrentActivity()).clearUser();
                    PreferenceUtils.saveStringPref(getCurrentActivity(), "access_token", "");
                    PreferenceUtils.saveStringPref(getCurrentActivity(), "password", "");
                    startActivity(new Intent(getCurrentActivity(), LoginActivity.class));
                    getCurrentActivity().finish();
                }
            }
            break;
            case R.id.btn_account_subscription: {
                ((HomeActivity) getCurrentActivity()).startSubscriptionAnnounce(5);
            }
            break;
        }
    }

    /**
     * Handles the top bar's right button. With the Edit label it switches to edit mode and
     * relabels the button Save; with Save it either validates the open password screen or sends
     * the update directly.
     */
    public void onMenuRight() {
        // Edit mode
        if (((HomeActivity) getCurrentActivity()).getTopBarView().getTypeBtnRight() == TopBarView.BUTTON_RIGHT.EDIT) {
            ((HomeActivity) getCurrentActivity()).showButtonRightEdit(true, getString(R.string.btn_save));
            mBtnLogout.setText(R.string.cancel);
            mEdtFullname.setFocusableInTouchMode(true);
            mEdtFullname.requestFocus();

            // Changing the password needs the current one re-entered and compared with the stored
            // value, so the button is offered only when a password is stored.
            if (!PreferenceUtils.getStringPref(getCurrentActivity(), "password", "").isEmpty()) {
                mBtnChangePass.setVisibility(View.VISIBLE);
            }

        }
        // Save
        else {

            // When the password screen is open, checkPass calls onListenerNewPass before clearing
            // isChangePass, and that callback sends the update. An invalid or mismatched password
            // shows an alert and sends nothing.
            if (changePasswordFragment.isChangePass) {
                changePasswordFragment.checkPass();
            } else {
                setDataAndCallUpdateInfo();
            }

        }
    }


    @Override
    public void getInfoResultSuccess(UserInfoDto userInfoDto) {
        // A null body leaves the stored user and the fields unchanged.
        if (userInfoDto != null) {
            PreferenceUtils.getInstance(getCurrentActivity()).saveUser(userInfoDto);
            loadData();
        }

    }

    @Override
    public void getInfoResultNotSuccess(int statusCode, String message) {
        GeneralUtils.showAlert(getCurrentActivity(), message, getString(R.string.btn_ok));
    }


    @Override
    public void updateInfoResultSuccess() {

        // Check change password
        if (!strNewPass.isEmpty()) {
            // Stored only now, after the server accepted it, so the next current-password check
            // compares against the new value.
            PreferenceUtils.saveStringPref(getCurrentActivity(), "password", strNewPass);
        }
        resetUI();
        // Brings the stored user up to the saved name.
        accountPresenter.getInfo(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""));
    }

    @Override
    public void updateInfoResultNotSuccess(int statusCode, String message) {
        GeneralUtils.showAlert(getCurrentActivity(), message, getString(R.string.btn_ok));
    }

    @Override
    public void fail() {
        GeneralUtils.showAlert(getCurrentActivity(), getString(R.string.error_alert_connect_fail), getString(R.string.btn_ok));
    }

    /**
     * Reverses what onMenuRight changed: the Edit label, the Logout text, the hidden
     * change-password button and the read-only name. Field text is left as it is.
     */
    private void resetUI() {
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(true, getString(R.string.btn_edit));
        mBtnLogout.setText(R.string.btn_account_logout);
        mBtnChangePass.setVisibility(View.INVISIBLE);
        mEdtFullname.setFocusable(false);
    }

    // Show alert edit password
    private void showAlertChangePassword() {

        AlertDialog.Builder alert = new AlertDialog.Builder(getCurrentActivity());

        // The entry is masked, and the soft keyboard is forced open because this field is the
        // dialog's only content.
        final EditText edittext = new EditText(getCurrentActivity());
        edittext.setTransformationMethod(new PasswordTransformationMethod());
        edittext.requestFocus();
        InputMethodManager imm = (InputMethodManager) getCurrentActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);


        alert.setMessage(getString(R.string.text_account_enter_current_pass));
        alert.setTitle(getString(R.string.btn_account_change_pass));

        alert.setView(edittext);

        alert.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {


                String strCurrentPass = edittext.getText().toString();

                // Compares the entry with the password saved in preferences. On a mismatch an
                // alert shows and the dialog closes without opening the password screen.
                if (!strCurrentPass.equals(PreferenceUtils.getStringPref(getCurrentActivity(), "password", ""))) {
                    GeneralUtils.showAlert(getCurrentActivity(), AccountFragment.this.getString(R.string.text_account_password_incorrect),
                            getString(R.string.btn_ok));
                } else {
                    FragmentManager fragmentManager = AccountFragment.this.getActivity().getSupportFragmentManager();
                    // Adds the shared instance on top of fragment_content with a back-stack entry,
                    // so the popBackStack in ChangePasswordFragment returns to this screen.
                    // commitAllowingStateLoss lets the commit go through even after state is
                    // saved.
                    fragmentManager.beginTransaction().add(R.id.fragment_content, changePasswordFragment).addToBackStack(null).commitAllowingStateLoss();

                }

            }
        });

        alert.setNegativeButton(AccountFragment.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                InputMethodManager inputManager = (InputMethodManager)
                        getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (inputManager != null && getCurrentActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getCurrentActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        });

        alert.show();

    }

    @Override
    public void onListenerNewPass(String newPass) {
        strNewPass = newPass;
        Log.e(TAG, "onListenerNewPass");
        // isChangePass is still true here because checkPass clears it only after this call
        // returns.
        if (changePasswordFragment.isChangePass) {
            setDataAndCallUpdateInfo();
        }
    }


    private void setDataAndCallUpdateInfo() {
        // Set data
        updateInfoData.setFullname(mEdtFullname.getText().toString());
        // Sends the device's current language code with every update.
        updateInfoData.setRegistrationLanguage(Locale.getDefault().getLanguage());

        // Example: with no password change, strNewPass is empty and the stored password is resent;
        // after a change to a new value, that value is sent.
        if (strNewPass.isEmpty()) {
            updateInfoData.setPassword(PreferenceUtils.getStringPref(getCurrentActivity(), "password", ""));
        } else {
            updateInfoData.setPassword(strNewPass);
        }

        // Call update info api
        accountPresenter.updateInfo(getCurrentActivity(),
                PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""),
                updateInfoData);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Nothing is hidden when no view has focus, since the window token comes from the focused
        // view.
        if (inputManager != null && getCurrentActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
