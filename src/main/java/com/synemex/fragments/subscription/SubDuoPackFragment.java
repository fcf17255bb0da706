/*
 * Subscription screen offering a monthly and a yearly duo plan, bought either for the user or for
 * the contact held in receiver. onCreateView sets up HomeActivity's toolbar, reads the stored
 * user, binds the two buttons and fills the announcement text. Each button hands HomeActivity.buy
 * a PaymentInfo carrying its plan SKU, together with the list of receiver names. The receiver
 * field must be assigned before onCreateView runs, because loadData reads it there to choose the
 * text.
 */
package com.synemex.fragments.subscription;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.fragments.BaseFragment;
import com.synemex.items.model.ContactsData;
import com.synemex.items.model.PaymentInfo;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class SubDuoPackFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private static final String TAG = "ChooseYearFragment";
    private Button mBtn1Month, mBtn1Year;
    private TextView mTxtContent;
    private UserInfoDto userinfo;
    /**
     * A null value means the plan is for the signed-in user. A contact means the plan is a gift,
     * which changes the text, the receiver phone and the names list.
     */
    public ContactsData receiver;

    @Override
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
        view = inflater.inflate(R.layout.fragment_subscription_choose_year, container, false);
        Log.e(TAG, "onCreateView");
        ((HomeActivity) getCurrentActivity()).showButtonRightAdd(false);
        ((HomeActivity) getCurrentActivity()).showButtonRightEdit(false, "");
        ((HomeActivity) getCurrentActivity()).displayImageMenu(false);
        ((HomeActivity) getCurrentActivity()).displayImageBack(true);
        // Read once here. loadData dereferences it when receiver is null, so a stored user is
        // required on that path.
        userinfo = PreferenceUtils.getInstance(getCurrentActivity()).getUser();
        initView();
        loadData();
        return view;
    }

    private void initView() {
        mTxtContent = view.findViewById(R.id.text_sub_year_content);
        mBtn1Month = view.findViewById(R.id.btn_sub_1_month);
        mBtn1Year = view.findViewById(R.id.btn_sub_1_year);
        mBtn1Month.setOnClickListener(this);
        mBtn1Year.setOnClickListener(this);
    }

    private void loadData() {
        if (receiver != null) {
            String textContent = getString(R.string.text_sub_announce_choose_year_alovedone);
            // Replaces the CONTACTNAME placeholder in the string resource with the contact's
            // display name.
            textContent = textContent.replace("CONTACTNAME", receiver.getName());
            mTxtContent.setText(textContent);
        } else {
            String textContent = getString(R.string.text_sub_announce_choose_year_myself);
            // The text filled in is the phone number. With no phone the XXXX placeholder stays
            // visible.
            if (userinfo.getPhone() == null) {
                mTxtContent.setText(textContent);
            } else {
                textContent = textContent.replace("XXXX", userinfo.getPhone());
                mTxtContent.setText(textContent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each button differs only in the SKU it passes. The payment and the names list are
            // rebuilt on every click from the current receiver.
            case R.id.btn_sub_1_month:
                ((HomeActivity) getCurrentActivity()).buy(buildPayment("com.synemex.duomonth"), buildReceive());
                break;

            case R.id.btn_sub_1_year:
                ((HomeActivity) getCurrentActivity()).buy(buildPayment("com.synemex.duoyear"), buildReceive());
                break;

            default:
                break;
        }
    }

    /**
     * Gives one name for a gift and an empty list when buying for oneself.
     */
    private List<String> buildReceive() {
        List<String> list = new ArrayList<String>();
        if (receiver != null) {
            list.add(receiver.getName());
        }
        return list;
    }

    /**
     * The payer is always the stored user's phone. The single receiver phone is the contact's
     * number, or the same stored phone when receiver is null, so a self purchase carries that
     * number twice.
     */
    private PaymentInfo buildPayment(String sku){
        String receiverPhone = (receiver == null) ? PreferenceUtils.getInstance(getCurrentActivity()).getUser().getPhone() : receiver.getNumberPhone();
        List<String> list = new ArrayList<String>();
        list.add(receiverPhone);
        return new PaymentInfo(PreferenceUtils.getInstance(getCurrentActivity()).getUser().getPhone(), sku, list);
    }
}
