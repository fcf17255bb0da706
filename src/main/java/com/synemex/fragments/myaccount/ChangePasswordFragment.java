/*
 * Screen for entering and confirming a new password, placed over the account screen by
 * AccountFragment. When its view is created, it sets the top bar's right button to Save and raises
 * the public isChangePass flag, which AccountFragment reads to route Save into checkPass.
 * checkPass is reached from the OK button or from that Save. It validates the new password and
 * compares it with the confirmation; on success it passes the password to the listener, clears the
 * flag and pops itself off the back stack. Cancel clears the flag and pops without calling the
 * listener.
 */
package com.synemex.fragments.myaccount;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.synemex.fragments.BaseFragment;
import com.synemex.utils.GeneralUtils;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "ChangePasswordFragment";
    private static final int TypingInterval = 100;

    /**
     * Must be set before checkPass succeeds; AccountFragment sets itself as the listener right
     * after creating this fragment.
     */
    private ChangePasswordListener changePasswordListener;
    public void setChangePasswordListener(ChangePasswordListener changePasswordListener) {
        this.changePasswordListener = changePasswordListener;
    }

    private View view;
    private Button mBtnCancel, mBtnOk;
    private FragmentManager fragmentManager;

    /**
     * True from onCreateView until Cancel or a successful checkPass.
     */
    public boolean isChangePass = false;

    private EditText mEdtConfirmPass, mEdtNewPass;

    private Handler handler = new Handler();
    private String strTempPass = "";

    public ChangePasswordFragment(){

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
        view = inflater.inflate(R.layout.fragment_change_password, container, false);

        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(true, getString(R.string.btn_save));

        initView();

        // Taken before isChangePass is raised, so whenever AccountFragment sees the flag true, the
        // views and the manager that checkPass uses already exist.
        fragmentManager = getActivity().getSupportFragmentManager();

        isChangePass = true;

        // Keyboard
        InputMethodManager imm = (InputMethodManager) getCurrentActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        return view;
    }


    public void initView(){

        // Init
        mBtnCancel = (Button) view.findViewById(R.id.btn_changepass_cancel);
        mBtnOk = (Button) view.findViewById(R.id.btn_changepass_ok);

        // Set OnClick
        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);

        mEdtConfirmPass = (EditText) view.findViewById(R.id.edt_changepass_confirm);
        mEdtConfirmPass.setTransformationMethod(new PasswordTransformationMethod());
        mEdtNewPass = (EditText) view.findViewById(R.id.edt_changepass_new);
        mEdtNewPass.setTransformationMethod(new PasswordTransformationMethod());
        // Focus starts in the new-password field; the keyboard is opened in onCreateView.
        mEdtNewPass.requestFocus();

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
            case R.id.btn_changepass_cancel: {
                isChangePass = false;
                hideKeyboard();
                // Pops the entry that AccountFragment added, returning to the account screen
                // without a new password.
                fragmentManager.popBackStack();
            }
            break;
            case R.id.btn_changepass_ok: {
                checkPass();
            }
            break;
        }
    }


    /**
     * Check input password
     */
    public void checkPass() {
        Log.e(TAG, "checkPass");

        // The validity rules in GeneralUtils.isValidPassword are checked before the match, so an
        // invalid password reports that error even when both fields agree.
        if (!GeneralUtils.isValidPassword(mEdtNewPass.getText().toString())) {
            GeneralUtils.showAlert(getCurrentActivity(),
                    getString(R.string.error_alert_invalid_pass), getString(R.string.btn_ok));
        } else if (!mEdtNewPass.getText().toString().equals(mEdtConfirmPass.getText().toString())) {
            GeneralUtils.showAlert(getCurrentActivity(),
                    getString(R.string.text_account_alert_not_match), getString(R.string.btn_ok));
        } else {
            // The listener runs before the flag is cleared, so AccountFragment still sees
            // isChangePass true and sends the update.
            changePasswordListener.onListenerNewPass(mEdtNewPass.getText().toString());
            isChangePass = false;
            hideKeyboard();
            fragmentManager.popBackStack();
        }
    }



    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null && getCurrentActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getCurrentActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

}
