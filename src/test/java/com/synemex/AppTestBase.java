package com.synemex;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synemex.items.apidata.LoginData;
import com.synemex.items.apidata.RegisterData;
import com.synemex.items.apidata.VerifyPhoneData;
import com.synemex.items.response.LoginDto;
import com.synemex.items.response.RegisterDto;
import com.synemex.items.response.UserInfoDto;
import com.synemex.networkmanager.APIEndPoint;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import retrofit2.Response;
import stubserver.AppServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the server stand-in on 127.0.0.1: the prefs point the app at it, and the
 * app's singletons are cleared so that each test starts like a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The password of the accounts that {@link #signUp(String, String, String)} makes. */
    protected static final String DEFAULT_PASSWORD = "secret12";

    /** The PIN that {@link #signUp(String, String, String, String)} sets. */
    protected static final String DEFAULT_PIN = "1234";

    protected AppServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        for (String[] field : new String[][]{{"com.synemex.utils.PreferenceUtils", "mInstance"},
                {"com.synemex.utils.SFManager", "sfManager"},
                // A later test's server may get the same port: a kept client would reuse a
                // connection to the stopped one.
                {"com.synemex.networkmanager.NetworkManager", "mInstance"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        server = AppServer.start(0);
        context = RuntimeEnvironment.getApplication();
        PreferenceUtils.saveStringPref(context, "base_url", server.baseUrl());
        PreferenceUtils.saveStringPref(context, "maps_base_url", server.baseUrl());
        PreferenceUtils.saveStringPref(context, "maps_api_key", "AIza-local-stand-in");
    }

    @After
    public void stopServer() {
        server.stop();
        for (HttpServer failing : failingServers) {
            failing.stop(0);
        }
    }

    private final List<HttpServer> failingServers = new ArrayList<>();

    /**
     * Points the app at a server that answers every request with this status; setting base_url to
     * server.baseUrl() again points it back.
     */
    protected void failingServer(int code) throws IOException {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        failing.start();
        failingServers.add(failing);
        PreferenceUtils.saveStringPref(context, "base_url", "http://127.0.0.1:" + failing.getAddress().getPort());
    }

    /**
     * Runs the main looper until the condition holds: the server answers on other threads. It then
     * settles, so that the answer of a request that the server has already handled reaches the app
     * before the test's next step.
     */
    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    settle();
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }

    /**
     * Runs the main looper until no call of the app is under way: OkHttp names the thread of each
     * call it runs after the call's URL.
     */
    protected void settle() {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                boolean busy = false;
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    busy |= thread.getName().startsWith("OkHttp http");
                }
                if (!busy) {
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        fail("calls still under way after 10 s");
    }

    protected <T extends Activity> T launch(Class<T> activityClass) {
        return launch(activityClass, new Intent(context, activityClass));
    }

    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        return controller.setup().get();
    }

    /** The activity that the given one started last, launched in its turn. */
    protected Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started from " + from.getClass().getSimpleName());
        }
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> c = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(c, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown under the view, in layout order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    protected UserInfoDto storedUser() {
        return PreferenceUtils.getInstance(context).getUser();
    }

    // ------------------------------------------------------------------ set-up through the app's API

    /** The app's Retrofit API, pointed at the server stand-in as the app's own calls are. */
    protected APIEndPoint api() {
        NetworkManager.setContext(context);
        return NetworkManager.getInstance().getAPIWebService();
    }

    /**
     * Registers an account through the app's register endpoint, as a sign-up does (language "EN"),
     * and checks that the server took it; returns its access token.
     */
    protected String register(String email, String name, String password) throws IOException {
        RegisterData data = new RegisterData();
        data.setEmail(email);
        data.setFullname(name);
        data.setPassword(password);
        data.setRepassword(password);
        data.setLanguage("EN");
        Response<RegisterDto> reply = api().register(data).execute();
        assertTrue("register " + email, reply.isSuccessful());
        return reply.body().getAccessToken();
    }

    /**
     * Registers with {@link #DEFAULT_PASSWORD}, verifies the phone with the code the server sent
     * and sets {@link #DEFAULT_PIN}; returns the access token.
     */
    protected String signUp(String email, String name, String phone) throws IOException {
        return signUp(email, name, phone, DEFAULT_PASSWORD);
    }

    /**
     * Registers with the given password, verifies the phone with the code the server sent and sets
     * {@link #DEFAULT_PIN}; returns the access token.
     */
    protected String signUp(String email, String name, String phone, String password) throws IOException {
        String token = register(email, name, password);
        api().updatePhone(token, phone).execute();
        VerifyPhoneData verify = new VerifyPhoneData();
        verify.setVerifyCode(server.otpFor(phone));
        api().verifyPhone(token, verify).execute();
        api().setPinCode(token, DEFAULT_PIN).execute();
        return token;
    }

    /** Stores the token and the server's user for it (getInfo), without a password. */
    protected void storeLoginWithoutPassword(String token) throws IOException {
        PreferenceUtils.saveStringPref(context, "access_token", token);
        PreferenceUtils.getInstance(context).saveUser(api().getInfo(token).execute().body().getUserInfo());
    }

    /**
     * Stores the login as LoginEmailActivity does: the token, the password
     * ({@link #DEFAULT_PASSWORD}) and the server's user for the token.
     */
    protected void storeLogin(String token) throws IOException {
        PreferenceUtils.saveStringPref(context, "password", DEFAULT_PASSWORD);
        storeLoginWithoutPassword(token);
    }

    /** Logs in through the app's login endpoint and stores what LoginEmailActivity stores. */
    protected void logIn(String email, String password) throws IOException {
        LoginData data = new LoginData();
        data.setEmail(email);
        data.setPassword(password);
        LoginDto login = api().login(data).execute().body();
        PreferenceUtils.saveStringPref(context, "access_token", login.getAccessToken());
        PreferenceUtils.saveStringPref(context, "password", password);
        PreferenceUtils.getInstance(context).saveUser(login.getUserInfo());
    }

    // ------------------------------------------------------------------ the device's contacts

    /** The rows that {@link Contacts} answers with: name and number. */
    private static List<String[]> contactRows = new ArrayList<>();

    /** Installs {@link Contacts} as the device's contacts provider, holding these name and number rows. */
    protected void contacts(String[]... rows) {
        contactRows = Arrays.asList(rows);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** The device's contacts as the contacts provider gives them, in the order given to {@link #contacts}. */
    public static class Contacts extends ContentProvider {
        /** The cursor that the last query answered with. */
        static Cursor lastCursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_URI});
            for (String[] row : contactRows) {
                cursor.addRow(new Object[]{row[0], row[1], null});
            }
            lastCursor = cursor;
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
