/*
 * Reads every phone row from the contacts provider on a background thread, sorted by display name,
 * and turns each distinct name-and-number pair into a ContactsData entry. Along the way it fills
 * two side tables: photo URIs keyed by name plus number, which go to PreferenceUtils, and the
 * field map, which indexes each contact under the lowercase letters and neighbouring letter pairs
 * of its name. onPostExecute hands the list and that map to the listener on the main thread, after
 * doInBackground has finished filling the map.
 */
package com.synemex.asynctasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.synemex.items.model.ContactsData;
import com.synemex.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactLoader extends AsyncTask<Void, Void, ArrayList<ContactsData>> {

    private static final String TAG = "ContactLoader";
    private ContactLoaderListener callback;
    /**
     * Filled only by AddHash during doInBackground and passed as is to the listener in
     * onPostExecute.
     */
    private Map<String, List<ContactsData>> map;
    private Context context;

    /**
     * Set Call Back Class _ContactLoader
     *
     * @param callback
     * @param context
     */
    public ContactLoader(Context context, ContactLoaderListener callback) {
        this.callback = callback;
        this.context = context;
        map = new HashMap<String, List<ContactsData>>();
    }

    /**
     * Interface for call back
     */
    public interface ContactLoaderListener {
        void onDone(ArrayList<ContactsData> mContactList, Map<String, List<ContactsData>> mContactHash);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected ArrayList<ContactsData> doInBackground(Void... params) {
        // Grows by one "(name|number)" token per accepted row, and a row whose token is already in
        // it is skipped, so a name with the same number appears once even when the provider
        // returns it several times.
        String mPrevContact = "";
        ArrayList<ContactsData> mContactList = new ArrayList<ContactsData>();
        Map<String, String> mContactDB = new HashMap<String, String>();

        Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI, null, null, null, Phone.DISPLAY_NAME + " ASC");
        if (phones != null) {
            Log.e(TAG, "Count of Contacts: " + phones.getCount());
            if (phones.getCount() != 0) {
                while (phones.moveToNext()) {
                    // Rows without a number are skipped. Spaces are stripped from the number
                    // before the duplicate check, so "012 34" and "01234" under the same name
                    // count as one contact.
                    if ((phones.getString(phones.getColumnIndex(Phone.NUMBER))) != null) {
                        String mName = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
                        String mNumberPhone = phones.getString(phones.getColumnIndex(Phone.NUMBER)).replaceAll(" ", "");
                        String mPhotoUri = phones.getString(phones.getColumnIndex(Phone.PHOTO_URI));
                        if (!mPrevContact.contains("(" + mName + "|" + mNumberPhone + ")")) {
                            mPrevContact += "(" + mName + "|" + mNumberPhone + ")";
                            ContactsData contact = new ContactsData();
                            contact.setName(mName);
                            contact.setNumberPhone(mNumberPhone);
                            // Only non-empty photo URIs are kept, keyed by name directly followed
                            // by number, e.g. "Ann01234".
                            if (mPhotoUri != null && !mPhotoUri.isEmpty()) {
                                mContactDB.put(mName + mNumberPhone, mPhotoUri);
                            }
                            mContactList.add(contact);

                            // Create Hash Name
                            createHash(contact, mName);
                        }
                    }
                }
                // Runs only when the cursor had rows, so an empty address book leaves the stored
                // photo table unchanged.
                PreferenceUtils.getInstance(context).setContactDB(mContactDB);
            }
            phones.close();
        }


        return mContactList;
    }

    /**
     * Create Hash
     *
     * @param data
     * @param mName
     */
    private void createHash(ContactsData data, String mName) {
        // For "Ann" the keys are "a", "an", "n", "nn" and "n" again; the last index gets no pair
        // because i + 2 would run past the end.
        for (int i = 0; i < mName.length(); i++) {
            AddHash(data, mName.substring(i, i + 1));
            if (i != mName.length() - 1) {
                AddHash(data, mName.substring(i, i + 2));
            }
        }
    }

    /**
     * add hash to save contact
     *
     * @param mContactsData
     * @param mName
     */
    private void AddHash(ContactsData mContactsData, String mName) {
        // Keys are lowercased so lookups ignore case, and a contact already in a key's list (by
        // equals) is not added again, which absorbs the repeated "n" in "Ann".
        mName = mName.toLowerCase();
        if (map.containsKey(mName)) {
            List<ContactsData> tmp = map.get(mName);
            if (!tmp.contains(mContactsData)) {
                tmp.add(mContactsData);
            }
        } else {
            List<ContactsData> tmp = new ArrayList<ContactsData>();
            tmp.add(mContactsData);
            map.put(mName, tmp);
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ContactsData> result) {
        /* Call back when results is done */
        callback.onDone(result, map);
    }
}
