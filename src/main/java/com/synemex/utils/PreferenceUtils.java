/*
 * Persists app data in two SharedPreferences files. The static get and save helpers read and write
 * single typed values in the file named by prefName. A singleton instance wraps the REFERENCE_USER
 * file and stores the current user, the trip bodyguard list and a contact map as Gson JSON. Each
 * instance getter returns its cached object once loaded and otherwise parses the stored JSON, so
 * writes must go through the matching save or set method to keep cache and file in step. Every
 * write is committed synchronously.
 */
package com.synemex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.response.UserInfoDto;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SharedPreferences utils to save/retrieve data
 */

public class PreferenceUtils {

    public final static String REFERENCE_USER = "reference_user";
    /**
     * Created once by getInstance with the first Context passed in; contexts passed on later calls
     * are ignored.
     */
    private static PreferenceUtils mInstance;
    private final static String CURRENT_USER_DATA = "current_user_data";
    /**
     * Bound to the REFERENCE_USER file, not the prefName file used by the static helpers, so the
     * same key in the two sets of methods names two separate values.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * One editor is kept and reused by every instance write.
     */
    private SharedPreferences.Editor editor;
    private static final String prefName = "SDF";
    /**
     * In-memory cache; null means not loaded yet, so getUser reads the file again.
     */
    private UserInfoDto currentUser = null;

    private Map<String, String> contactDB;

    private List<BodyguardsListItem> bgForTrip = null;

    public PreferenceUtils(Context context) {
        mSharedPreferences = context.getSharedPreferences(REFERENCE_USER, Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    public static PreferenceUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreferenceUtils(context);
        }
        return mInstance;
    }

    /**
     * On a null context the static save helpers do nothing and the getters return the caller's
     * default; commit blocks until the value is written.
     */
    public static void saveIntPref(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void saveStringPref(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void saveLongPref(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static void saveBoolPref(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public static boolean getBoolPref(Context context, String key, boolean def) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            return settings.getBoolean(key, def);
        }
        return def;
    }

    public static int getIntPref(Context context, String key, int def) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            return settings.getInt(key, def);
        }
        return def;
    }

    public static String getStringPref(Context context, String key, String def) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            return settings.getString(key, def);
        }
        return def;
    }

    public static long getLongPref(Context context, String key, long def) {
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            return settings.getLong(key, def);
        }
        return def;
    }

    public void saveUser(UserInfoDto user) {
        currentUser = user;
        Gson gson = new Gson();
        editor.putString(CURRENT_USER_DATA, gson.toJson(user));
        editor.commit();
    }

    public void clearUser() {
        currentUser = null;
        // Stores an empty string rather than removing the key, and getUser treats an empty string
        // as no user.
        editor.putString(CURRENT_USER_DATA, "");
        editor.commit();
    }

    public UserInfoDto getUser() {
        if (currentUser == null) {
            Gson gson = new Gson();
            String string = mSharedPreferences.getString(CURRENT_USER_DATA, "");
            // An empty string means never saved or cleared; the cache stays null, so the next call
            // checks the file again.
            if (string.equals(""))
                return null;
            currentUser = gson.fromJson(string, UserInfoDto.class);
        }
        return currentUser;
    }

    public void saveBodyguardForTrip(List<BodyguardsListItem> bgList) {
        bgForTrip = bgList;
        Gson gson = new Gson();
        editor.putString(SFConstant.CURRENT_BG_FOR_TRIP_DATA, gson.toJson(bgList));
        editor.commit();
    }

    public void clearBodyguardForTrip() {
        bgForTrip = null;
        editor.putString(SFConstant.CURRENT_BG_FOR_TRIP_DATA, "");
        editor.commit();
    }

    public List<BodyguardsListItem> getBodyguardForTrip() {
        if (bgForTrip == null) {
            Gson gson = new Gson();
            String string = mSharedPreferences.getString(SFConstant.CURRENT_BG_FOR_TRIP_DATA, "");
            if (string.equals(""))
                return null;
            // Parsed as an array and wrapped with Arrays.asList, so the cached list has a fixed
            // size and add or remove on it throws UnsupportedOperationException.
            bgForTrip = Arrays.asList(gson.fromJson(string, BodyguardsListItem[].class));
        }
        return bgForTrip;
    }

    public Map<String, String> getContactDB() {
        if (contactDB == null) {
            String s = mSharedPreferences.getString("contact_db", "");
            // A missing entry yields a new empty map that is cached here, so callers get a map
            // they can fill in place; changes reach the file only through setContactDB.
            if (s.isEmpty()) {
                contactDB = new HashMap<>();
            } else {
                // The anonymous TypeToken subclass keeps the generic Map<String, String> type that
                // Gson needs to build the map.
                contactDB = new Gson().fromJson(s, new TypeToken<Map<String, String>>() {
                }.getType());
            }
        }
        return contactDB;
    }

    public void setContactDB(Map<String, String> contactDB) {
        this.contactDB = contactDB;
        editor.putString("contact_db", new Gson().toJson(contactDB));
        editor.commit();
    }
}
