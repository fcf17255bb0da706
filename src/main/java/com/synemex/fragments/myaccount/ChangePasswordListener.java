/*
 * Carries a validated new password from ChangePasswordFragment to its owner.
 */
package com.synemex.fragments.myaccount;

public interface ChangePasswordListener {

    void onListenerNewPass(String strNewPass);

}
