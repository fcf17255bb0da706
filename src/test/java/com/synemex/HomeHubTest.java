package com.synemex;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.synemex.activities.HomeActivity;
import com.synemex.items.apidata.RegisterData;
import com.synemex.items.apidata.VerifyPhoneData;
import com.synemex.networkmanager.APIEndPoint;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class HomeHubTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        logIn("ann@example.com", "+33612345678");
        HomeActivity home = launch(HomeActivity.class);
        waitFor(() -> true);
        System.out.println(texts(home.getWindow().getDecorView()));
    }

    /** A user signed up, verified and with a PIN, stored as a login stores it; at a place in Paris. */
    private String logIn(String email, String phone) throws Exception {
        NetworkManager.setContext(context);
        APIEndPoint api = NetworkManager.getInstance().getAPIWebService();
        RegisterData data = new RegisterData();
        data.setEmail(email);
        data.setFullname("Ann");
        data.setPassword("secret1");
        data.setRepassword("secret1");
        String token = api.register(data).execute().body().getAccessToken();
        api.updatePhone(token, phone).execute();
        VerifyPhoneData verify = new VerifyPhoneData();
        verify.setVerifyCode(server.otpFor(phone));
        api.verifyPhone(token, verify).execute();
        api.setPinCode(token, "1234").execute();
        PreferenceUtils.saveStringPref(context, "access_token", token);
        PreferenceUtils.getInstance(context).saveUser(api.getInfo(token).execute().body().getUserInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        return token;
    }
}
