/*
 * Lets the user pick another person to buy a subscription for, either from a server list of
 * suggested bodyguards or from a contact picked elsewhere. onCreateView builds the list and asks
 * SubscriptionPresenter for suggestions; the result refills arrBodyguard and refreshes the
 * adapter. Tapping a row, or receiving a picked contact through onListenerAddBodyguard, leads to
 * callIsUserAPI. That call asks the server whether the phone number belongs to a user, and on
 * success tells HomeActivity to open the choose-year step for that contact. A default Realm
 * instance is opened in onCreate and closed in onDestroy.
 */
package com.synemex.fragments.subscription;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.adapters.BodyguardsListAdapter;
import com.synemex.fragments.BaseFragment;
import com.synemex.fragments.mybodyguard.AddBodyguardListener;
import com.synemex.fragments.mybodyguard.BodyguardsFragment;
import com.synemex.fragments.subscription.subscriptionapi.SubscriptionListener;
import com.synemex.fragments.subscription.subscriptionapi.SubscriptionPresenter;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.model.ContactsData;
import com.synemex.items.realmmodel.BodyguardRealm;
import com.synemex.items.response.BaseResponseDto;
import com.synemex.networkmanager.NetworkManager;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionAnotherPersonFragment extends BaseFragment implements View.OnClickListener, AddBodyguardListener, SubscriptionListener{
    private static final String TAG = "AnotherPersonFragment";

    private TextView mTxtWhoLucky;
    private TextView mTxtCannotFind;
    private Button mBtnSelectFromContact;

    private View view;
    private ListView mLvBodyguard;
    BodyguardsListAdapter adapterBodyguard;
    /**
     * This is the list given to the adapter in initView. It is emptied and refilled in place, then
     * the adapter is notified.
     */
    public ArrayList<BodyguardsListItem> arrBodyguard = new ArrayList<BodyguardsListItem>();
    /**
     * Holds the phone number from the most recent long-press on a list row.
     */
    private String strPhoneDelete = "";

    //Realm
    private Realm mRealm;
    private RealmQuery<BodyguardRealm> query;
    private RealmResults<BodyguardRealm> result;
    private ProgressDialog progress;

    private SubscriptionPresenter subscriptionPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Realm must be initialised before getDefaultInstance can return an instance. The instance
        // opened here is closed in onDestroy.
        Realm.init(getContext());
        mRealm = Realm.getDefaultInstance();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_subscription_another_person, container, false);
        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false,"");
        ((HomeActivity) getCurrentActivity()).displayImageBack(true);
        initView();

        // Created after initView, so the adapter already exists when the suggestion callback calls
        // notifyDataSetChanged.
        subscriptionPresenter = new SubscriptionPresenter(this);
        subscriptionPresenter.getSuggestionBG(getCurrentActivity(), PreferenceUtils.getStringPref(getCurrentActivity(), "access_token",""));

        return view;
    }

    private void initView(){
        mTxtWhoLucky = (TextView)view.findViewById(R.id.text_sub_another_who_lucky);
        mTxtCannotFind = (TextView)view.findViewById(R.id.text_sub_another_can_not_find);
        mBtnSelectFromContact = (Button)view.findViewById(R.id.btn_sub_for_another_select_from);
        mBtnSelectFromContact.setOnClickListener(this);

        mLvBodyguard = (ListView)view.findViewById(R.id.lv_another_bodyguards);
        adapterBodyguard = new BodyguardsListAdapter(getCurrentActivity(), arrBodyguard, BodyguardsFragment.BODYGUARDVIEW.SUBSCRIPTION);
        mLvBodyguard.setAdapter(adapterBodyguard);

        adapterBodyguard.setBodyguardClickListener(new BodyguardsListAdapter.BodyguardListListener() {
            @Override
            public void onBodyguardItemClick(BodyguardsListItem bgItem, int position) {
                // The contact is built from the row's name and phone as they are. Unlike a picked
                // contact, this phone is not passed through GeneralUtils.convertPhone.
                final ContactsData receiver = new ContactsData();
                receiver.setName(bgItem.getName());
                receiver.setNumberPhone(bgItem.getPhone());
                callIsUserAPI(receiver);
            }

            @Override
            public void onBodyguardItemLongClick(String bodyguardphone) {
                // A long press only records the phone number; it starts no request.
                strPhoneDelete = bodyguardphone;
            }
        });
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
    public void onDestroy() {
        super.onDestroy();
        mRealm.close();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_sub_for_another_select_from:
                ((HomeActivity) getCurrentActivity()).startAddBodyguard(true);
                break;
            default:
                break;
        }
    }

    /**
     * get list suggestion bodyguard
     * @param listSuggestionBG
     */
    @Override
    public void getSuggestionBGResultSuccess(ArrayList<BodyguardsListItem> listSuggestionBG) {
        // removeAll with the list itself empties it. A null result leaves the list empty, and the
        // adapter is still notified, so the list view clears.
        arrBodyguard.removeAll(arrBodyguard);
        if (listSuggestionBG != null){
            for (int i = 0; i < listSuggestionBG.size(); i++) {
                arrBodyguard.add(listSuggestionBG.get(i));
            }
        }
        adapterBodyguard.notifyDataSetChanged();
    }

    @Override
    public void getSuggestionBGResultNotSuccess(int statusCode, String message) {

    }

    @Override
    public void fail() {

    }

    /**
     * receive a picked contact
     * @param contactsData
     */
    @Override
    public void onListenerAddBodyguard(ContactsData contactsData) {
        if (contactsData != null){
            // The picked number is normalised with convertPhone before the server check, and the
            // normalised value is written back into the same contact object that is later handed
            // to the choose-year step. A null contact is ignored.
            String convertPhone = GeneralUtils.convertPhone(getCurrentActivity(), contactsData.getNumberPhone());

            contactsData.setNumberPhone(convertPhone);

            callIsUserAPI(contactsData);

        }
    }


    /**
     * call api to check a contact is user or not
     * @param contactsData
     */
    private void callIsUserAPI(final ContactsData contactsData){
        // The dialog is shown before the request and dismissed in both callbacks. A second call
        // before the first finishes overwrites this field, so only the newer dialog is dismissed
        // by either callback.
        progress = ProgressDialog.show(getCurrentActivity(), "", getString(R.string.dialog_loading));

        NetworkManager.setContext(getCurrentActivity());
        // isUser takes the stored access token and the contact's phone. enqueue runs the request
        // asynchronously, and Retrofit delivers the callback on the Android main thread.
        Call<BaseResponseDto> call = NetworkManager.getInstance().getAPIWebService().isUser(PreferenceUtils.getStringPref(getCurrentActivity(), "access_token",""), contactsData.getNumberPhone());
        call.enqueue(new Callback<BaseResponseDto>() {
            @Override
            public void onResponse(Call<BaseResponseDto> call, Response<BaseResponseDto> response) {
                progress.dismiss();
                Log.e(TAG, "callIsUserAPI: response.code = " + response.code() );
                Log.e(TAG, "callIsUserAPI: response.isSuccess = " + response.isSuccessful() );
                // A 2xx answer moves on with the same contact, 401 shows the unauthorized alert,
                // and 404 reports that the family user was not found. Any other code, for example
                // 500, only closes the dialog with no message.
                if (response.isSuccessful()) {
                    ((HomeActivity) getCurrentActivity()).startSubscriptionChooseYear(contactsData);
                } else if(response.code() == 401){
                    GeneralUtils.showAlertUnauthorized(getCurrentActivity());
                } else if(response.code() == 404){
                    GeneralUtils.showAlert(getCurrentActivity(), getCurrentActivity().getString(R.string.error_alert_family_user_not_found), getCurrentActivity().getString(R.string.btn_ok));
                }
            }

            @Override
            public void onFailure(Call<BaseResponseDto> call, Throwable t) {
                // Any transport failure, such as no connection or a timeout, closes the dialog and
                // shows a generic connection error.
                progress.dismiss();
                // The activity's strings, since the fragment may have left it by now.
                GeneralUtils.showAlert(getCurrentActivity(), getCurrentActivity().getString(R.string.error_alert_connect_fail), getCurrentActivity().getString(R.string.btn_ok));
            }
        });
    }

}
