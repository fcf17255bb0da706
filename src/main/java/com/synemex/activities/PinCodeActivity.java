package com.synemex.activities;

/**
 * PIN setup after phone verification. PinCodeFragment in SETUP mode talks to its activity as the
 * home hub and, once the PIN is saved, replaces itself with the map in the same content frame,
 * so this screen is the hub starting on PIN setup instead of the map.
 */
public class PinCodeActivity extends HomeActivity {

    @Override
    protected void showFirstScreen() {
        showPinCodeSetup();
    }
}
