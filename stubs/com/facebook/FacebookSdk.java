/*
 * Stand-in for com.facebook.FacebookSdk (Facebook Android SDK): the SDK's application context.
 * The real SDK is set up with the application when the process starts; the stand-in asks for the
 * running application each time.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("The SDK has not been initialized", e);
        }
    }
}
