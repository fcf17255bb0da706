/*
 * Family-pack purchase screen where the user builds a list of receivers before buying a monthly or
 * yearly plan. The select-contacts button opens HomeActivity's add-bodyguard flow, and a picked
 * contact is handled by onListenerAddBodyguard. That method turns the number into international
 * form, ignores duplicates and calls isUser. Only a successful isUser response appends the contact
 * to arrReceivers and refreshes the list. The add button refuses once three receivers are held,
 * and buy refuses fewer than three. buildPayment and buildReceive turn the list into the arguments
 * for HomeActivity.buy.
 */
package com.synemex.fragments.subscription;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.adapters.BodyguardsListAdapter;
import com.synemex.fragments.BaseFragment;
import com.synemex.fragments.mybodyguard.AddBodyguardListener;
import com.synemex.fragments.mybodyguard.BodyguardsFragment;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.model.ContactsData;
import com.synemex.items.model.PaymentInfo;
import com.synemex.items.response.BaseResponseDto;
import com.synemex.items.response.UserInfoDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubFamilyPackFragment extends BaseFragment implements View.OnClickListener, AddBodyguardListener {
    private View view;
    private static final String TAG = "SubFamilyPackFragment";
    private Button mBtn1Month, mBtn1Year, mBtnSelectContacts;
    private ListView mLvReveivers;
    private BodyguardsListAdapter adapterReceivers;
    private ProgressDialog progress;
    /**
     * Receivers the server accepted, stored with normalised phones. The adapter is built on this
     * same list, so adding to it and notifying the adapter is enough to show a new row.
     */
    private ArrayList<BodyguardsListItem> arrReceivers = new ArrayList<>();
    /**
     * Phone of the row most recently long-pressed, set by the adapter listener.
     */
    private String strPhoneDelete = "";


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
        view = inflater.inflate(R.layout.fragment_sub_family_pack, container, false);
        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");
        ((HomeActivity) getCurrentActivity()).displayImageBack(true);
        initView();
        loadData();
        return view;
    }

    private void initView() {
        mBtn1Month = view.findViewById(R.id.btn_sub_family_1_month);
        mBtn1Month.setOnClickListener(this);
        mBtn1Year = view.findViewById(R.id.btn_sub_family_1_year);
        mBtn1Year.setOnClickListener(this);
        mBtnSelectContacts = view.findViewById(R.id.btn_sub_family_select_contacts);
        mBtnSelectContacts.setOnClickListener(this);
        mLvReveivers = view.findViewById(R.id.lv_sub_family_receivers);
        adapterReceivers = new BodyguardsListAdapter(getCurrentActivity(), arrReceivers, BodyguardsFragment.BODYGUARDVIEW.SUBSCRIPTION);
        mLvReveivers.setAdapter(adapterReceivers);
        // Lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(mLvReveivers);
        adapterReceivers.setBodyguardClickListener(new BodyguardsListAdapter.BodyguardListListener() {
            @Override
            public void onBodyguardItemClick(BodyguardsListItem bgItem, int position) {

            }

            @Override
            public void onBodyguardItemLongClick(String bodyguardphone) {
                strPhoneDelete = bodyguardphone;
            }
        });
    }

    private void loadData() {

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
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sub_family_1_month:
                buy("com.synemex.maximonth");
                break;

            case R.id.btn_sub_family_1_year:
                buy("com.synemex.maxiyear");
                break;

            case R.id.btn_sub_family_select_contacts:
                // Caps the list at three receivers before the picker can open.
                if (arrReceivers.size() >= 3) {
                    GeneralUtils.showAlert(getCurrentActivity(), getString(R.string.error_alert_family_subscribe_3), getString(R.string.btn_ok));
                    return;
                }
                ((HomeActivity) getCurrentActivity()).startAddBodyguard(false);
                break;

            default:
                break;
        }
    }

    private void buy(String sku) {
        // Purchase needs at least three receivers. With the cap above, that means the list holds
        // exactly three when buy is called.
        if (arrReceivers.size() < 3) {
            GeneralUtils.showAlert(getCurrentActivity(), "List size is less than 3", getString(R.string.btn_ok));
        } else {
            ((HomeActivity) getCurrentActivity()).buy(buildPayment(sku), buildReceive());
        }
    }

    /**
     * Names are taken in insertion order, the same order buildPayment uses for phones, so index i
     * in both lists describes the same receiver.
     */
    private List<String> buildReceive() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arrReceivers.size(); i++) {
            list.add(arrReceivers.get(i).getName());
        }
        return list;
    }

    /**
     * The payer is the stored user's phone, and the receivers are the normalised phones confirmed
     * by isUser.
     */
    private PaymentInfo buildPayment(String sku) {
        String phone = PreferenceUtils.getInstance(getCurrentActivity()).getUser().getPhone();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arrReceivers.size(); i++) {
            list.add(arrReceivers.get(i).getPhone());
        }
        return new PaymentInfo(phone, sku, list);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        switch (v.getId()) {
            case R.id.lv_sub_family_receivers:
                MenuInflater m = getCurrentActivity().getMenuInflater();
                m.inflate(R.menu.menu_sub, menu);
                break;
        }
    }

    /**
     * A public method, not an override, so the context item only reaches it if another class
     * forwards it. Unhandled item ids fall back to super.onContextItemSelected.
     */
    public boolean handleOnContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.delete_subfamily:
                break;
            default:
                returnValue = super.onContextItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * The AddBodyguardListener callback for a picked contact. A null contact is ignored.
     */
    @Override
    public void onListenerAddBodyguard(ContactsData contactsData) {
        if (contactsData != null) {
            String numberPhone;
            // A "+" anywhere marks the number as already international, so only digits are kept
            // behind one leading plus. For example, "+33 6 12 34 56 78" becomes "+33612345678".
            if (contactsData.getNumberPhone().contains("+")) {
                numberPhone = "+" + GeneralUtils.getOnlyDigits(contactsData.getNumberPhone());
            } else {
                numberPhone = GeneralUtils.getOnlyDigits(contactsData.getNumberPhone());
                // The region prefix comes from the first non-empty source in order:
                // GeneralUtils.getCountryCode, the saved "key_region" preference, then the first
                // two digits of the stored user's phone. If all of them give nothing, the prefix
                // stays empty.
                String strUserRegion = GeneralUtils.getCountryCode(getCurrentActivity());
                if (strUserRegion.isEmpty()) {
                    strUserRegion = PreferenceUtils.getStringPref(getCurrentActivity(), "key_region", "");
                    if (strUserRegion.isEmpty()) {
                        UserInfoDto userInfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
                        if (userInfo != null) {
                            String phone = GeneralUtils.getOnlyDigits(userInfo.getPhone());
                            strUserRegion = phone.substring(0, 2);
                        }
                    }
                }
                // A picked number of fewer than two digits gives a shorter region, which is not "00".
                String region = numberPhone.substring(0, Math.min(2, numberPhone.length()));
                Log.e(TAG, "region = " + region);
                // A leading "00" is the international prefix, so "0033612345678" becomes
                // "+33612345678" with no region added.
                if (region.matches("00")) {
                    numberPhone = "+" + numberPhone.substring(2);
                    Log.e(TAG, "numberPhone = " + numberPhone);
                } else {
                    // A leading trunk 0 is replaced by the region. With region "33", "0612345678"
                    // and "612345678" both become "+33612345678".
                    numberPhone = "+" + strUserRegion + (numberPhone.startsWith("0") ? numberPhone.substring(1) : numberPhone);
                    Log.e(TAG, "numberPhone = " + numberPhone);
                }
            }
            // The comparison uses the normalised form, so the same contact picked twice is dropped
            // silently, with no server call and no message.
            for (int i = 0; i < arrReceivers.size(); i++) {
                if (numberPhone.equals(arrReceivers.get(i).getPhone())) {
                    return;
                }
            }
            // The contact is only added if the server confirms the number belongs to a user.
            callIsUserAPI(numberPhone, contactsData);
        }
    }

    /**
     * The access token is read from the "access_token" preference when the request is made; an
     * empty string is sent if none is saved.
     */
    private void callIsUserAPI(final String phone, final ContactsData contactsData) {
        progress = ProgressDialog.show(getCurrentActivity(), "", getString(R.string.dialog_loading));
        NetworkManager.setContext(getCurrentActivity());
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().isUser(PreferenceUtils.getStringPref(getCurrentActivity(), "access_token", ""), phone);
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                progress.dismiss();
                Log.e(TAG, "callIsUserAPI: response.code = " + response.code());
                Log.e(TAG, "callIsUserAPI: response.isSuccess = " + response.isSuccessful());
                // The new row pairs the contact's display name with the normalised phone, not the
                // raw number that was picked.
                if (response.isSuccessful()) {
                    BodyguardsListItem bgItem = new BodyguardsListItem(contactsData.getName(), phone);
                    arrReceivers.add(bgItem);
                    adapterReceivers.notifyDataSetChanged();
                } else {
                    // Only 401 and 404 give feedback here. Any other error code closes the dialog
                    // and adds nothing.
                    if (response.code() == 401) {
                        GeneralUtils.showAlertUnauthorized(getCurrentActivity());
                    } else if (response.code() == 404) {
                        GeneralUtils.showAlert(getCurrentActivity(), getCurrentActivity().getString(R.string.error_alert_family_user_not_found), getCurrentActivity().getString(R.string.btn_ok));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                // A transport failure shows the connection error alert, and the contact is not
                // added.
                progress.dismiss();
                GeneralUtils.showAlert(getCurrentActivity(), getCurrentActivity().getString(R.string.error_alert_connect_fail), getCurrentActivity().getString(R.string.btn_ok));
            }
        });
    }
}
