/*
 * Shows a searchable list of device contacts and returns the tapped contact through an
 * AddBodyguardListener. onCreateView inflates the layout, sets up the HomeActivity toolbar, wires
 * the adapter and search field, then starts a ContactLoader behind a progress dialog. The loader's
 * callback stores both the full contact list and a map of prefix buckets, and search reads these
 * on every keystroke. On stop, the toolbar is restored according to the view type given to
 * setTypeBodyguardView, which defaults to MENU.
 */
package com.synemex.fragments.mybodyguard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.adapters.ContactsListAdapter;
import com.synemex.asynctasks.ContactLoader;
import com.synemex.fragments.BaseFragment;
import com.synemex.items.model.ContactsData;
import com.synemex.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddBodyguardFragment extends BaseFragment implements View.OnClickListener {
    private View								view;
    private ListView							mListContacts;
    private ContactsListAdapter					adapterContacts;
    private EditText							mEdtSearch;
    /**
     * Buckets of contacts keyed by lowercase one- or two-letter prefixes, as supplied by
     * ContactLoader; null until the loader's onDone runs.
     */
    private Map<String, List<ContactsData>>		map;
    /**
     * The full list that search returns for an empty query; each loader result is appended to it.
     */
    private ArrayList<ContactsData>				arrayContacts	= new ArrayList<ContactsData>();

    private AddBodyguardListener				addBodyguardListener;

    /**
     * Chooses which toolbar state onStop restores for the screen underneath.
     */
    private BodyguardsFragment.BODYGUARDVIEW	typeAddBodyguardView	= BodyguardsFragment.BODYGUARDVIEW.MENU;
    private static final String					TAG						= "AddBodyguardFragment";

    public void setTypeBodyguardView(BodyguardsFragment.BODYGUARDVIEW type) {
        typeAddBodyguardView = type;
    }

    public void setAddBodyguardListener(AddBodyguardListener addBodyguardListener) {
        this.addBodyguardListener = addBodyguardListener;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_bodyguard, container, false);
        ((HomeActivity) getCurrentActivity()).displayTrash(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");
        ((HomeActivity) getCurrentActivity()).displayImageBack(true);
        initView();
        getContactList();
        return view;
    }

    private void initView() {
        mListContacts = (ListView) view.findViewById(R.id.lv_add_bodyguard_contacts);
        adapterContacts = new ContactsListAdapter(getCurrentActivity());
        mListContacts.setAdapter(adapterContacts);
        mListContacts.setVisibility(View.VISIBLE);
        adapterContacts.setContactsListListener(new ContactsListAdapter.ContactsListListener() {
            @Override
            public void onContactItemClick(ContactsData contactsItem) {
                onContactClick(contactsItem);
            }
        });

        mEdtSearch = (EditText) view.findViewById(R.id.edt_add_bodyguard_search);
        searchChange();

    }

    private void onContactClick(ContactsData contactsItem) {
        Log.e(TAG, "contactsItem.phone = " + contactsItem.getNumberPhone());
        // With no listener set, the fragment stays open and only the keyboard is hidden.
        if (addBodyguardListener != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.popBackStack();
            addBodyguardListener.onListenerAddBodyguard(contactsItem);
        }
        hideKeyboard();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.e(TAG, "onStop");
        super.onStop();
        hideKeyboard();
        // TRIP restores the back icon with trash, MENU restores the menu icon with trash, and any
        // other type restores back without trash; the add and edit buttons stay hidden in all
        // three cases.
        if (typeAddBodyguardView == BodyguardsFragment.BODYGUARDVIEW.TRIP) {
            ((HomeActivity) getCurrentActivity()).displayImageBack(true);
            ((HomeActivity) getCurrentActivity()).displayTrash(true);
            ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
            ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");
        } else if (typeAddBodyguardView == BodyguardsFragment.BODYGUARDVIEW.MENU) {
            ((HomeActivity) getCurrentActivity()).displayImageMenu(true);
            ((HomeActivity) getCurrentActivity()).displayTrash(true);
            ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
            ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");
        } else {
            ((HomeActivity) getCurrentActivity()).displayImageBack(true);
            ((HomeActivity) getCurrentActivity()).displayTrash(false);
            ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
            ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private void searchChange() {
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-runs search on the whole current text, not just the changed range,
                // and replaces the adapter's contents with the result.
                adapterContacts.update(search(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // Contacts are indexed by their first one or two letters; longer keywords filter that bucket.
    private List<ContactsData> search(String word) {
        // Accents are stripped from the query, and in the long-query branch from each name too, so
        // accented and unaccented spellings compare equal.
        String wordRemoveAccent = GeneralUtils.removeDiacriticString(word);
        List<ContactsData> list;
        if (wordRemoveAccent.isEmpty()) {
            // This is the arrayContacts list itself, not a copy.
            list = arrayContacts;
        } else if (wordRemoveAccent.length() == 1 || wordRemoveAccent.length() == 2) {
            // A one- or two-letter query is answered by a bucket lookup alone, and a missing
            // bucket becomes an empty list so the adapter never receives null.
            list = map.get(wordRemoveAccent.toLowerCase());
            if (list == null) {
                list = new ArrayList<ContactsData>();
            }
        } else {
            // For example, the query "Anna" looks up bucket "an", then keeps names whose
            // accent-free lowercase form contains "anna" anywhere, not only at the start.
            String compareString = wordRemoveAccent.substring(0, 2);
            list = map.get(compareString.toLowerCase());
            if (list == null) {
                list = new ArrayList<ContactsData>();
            } else {
                List<ContactsData> filteredList = new ArrayList<ContactsData>();
                for (ContactsData item : list) {
                    String str = GeneralUtils.removeDiacriticString(item.getName()).toLowerCase();
                    if (str.contains(wordRemoveAccent.toLowerCase())) {
                        filteredList.add(item);
                    }
                }
                // A new list is returned, and the stored bucket is left unchanged.
                return filteredList;
            }
        }

        return list;
    }

    public void getContactList() {
        // The dialog is shown before the loader starts and is dismissed only from the callback on
        // the UI thread.
        final ProgressDialog progress = ProgressDialog.show(getCurrentActivity(), "", getString(R.string.dialog_loading));
        new ContactLoader(getCurrentActivity(), new ContactLoader.ContactLoaderListener() {
            @Override
            public void onDone(final ArrayList<ContactsData> contactsDatas, Map<String, List<ContactsData>> maps) {
                // The map is assigned on the callback's thread before the UI work is posted.
                map = maps;
                getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result shows an alert and leaves arrayContacts empty, so later
                        // empty searches also show nothing.
                        if (contactsDatas.size() == 0) {
                            GeneralUtils.showAlert(getCurrentActivity(), getString(R.string.error_alert_no_contacts), getString(R.string.btn_ok));
                        } else {
                            arrayContacts.addAll(contactsDatas);
                            adapterContacts.update(contactsDatas);
                        }

                        // The dialog is dismissed in both the empty and non-empty cases.
                        if (progress != null) {
                            progress.dismiss();
                        }
                    }
                });
            }
        }).execute();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentActivity().getCurrentFocus();
        // If no view has focus, there is no window token to use, so nothing is hidden.
        if (inputManager != null && focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }
}
