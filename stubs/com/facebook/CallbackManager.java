/*
 * Stand-in for com.facebook.CallbackManager (Facebook Android SDK): the app hands it its activity
 * results. The stand-in sign-in opens no Facebook screen, so no result is ever its own and
 * LoginManager answers the registered callback directly.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
