/*
 * Backs a ListView of bodyguards in which one row at a time can be picked, and defines the
 * BodyguardListListener callback that both bodyguard adapters report to. getView recycles row
 * views through a tag-stored ViewHolder and fills in name and phone. On every call it also rereads
 * the stored user to see whether the subscription has expired. When it has, rows after the first
 * cannot be picked and are greyed out unless the view type is SUBSCRIPTION. A permitted tap stores
 * the position in selected, rebinds and notifies the listener, and in the TRIP view the check mark
 * follows selected.
 */
package com.synemex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.fragments.mybodyguard.BodyguardsFragment;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;

import java.util.List;

public class BodyguardsListAdapter extends BaseAdapter {
    private static final String TAG = "BodyguardsListAdapter";

    private Context mContext;
    private List<BodyguardsListItem> listData = null;
    private BodyguardListListener bodyguardListListener;
    private BodyguardsFragment.BODYGUARDVIEW typeBodyguardView;
    /**
     * Position of the picked row; it starts at 0, so in the trip view the first row is checked
     * before any tap.
     */
    private int selected;

    /**
     * Click receives the bodyguard and its position; long click receives only the phone number.
     */
    public interface BodyguardListListener {
        void onBodyguardItemClick(BodyguardsListItem bodyguardsListItem, int position);
        void onBodyguardItemLongClick(String phone);
    }

    public BodyguardsListAdapter(Context context, List<BodyguardsListItem> objects,
                                 BodyguardsFragment.BODYGUARDVIEW typeBodyguardView) {
        this.mContext = context;
        this.listData = objects;
        this.typeBodyguardView = typeBodyguardView;
        selected = 0;
    }

    public void setBodyguardClickListener(BodyguardListListener bodyguardListListener) {
        this.bodyguardListListener = bodyguardListListener;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public BodyguardsListItem getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Starts as permitted and is cleared only for rows after the first when the subscription
        // has run out.
        boolean allow = true;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list_bodyguard_layout, parent, false);

            viewHolder.mTxtBgPhone = (TextView) convertView.findViewById(R.id.text_item_list_bg_phone);
            viewHolder.mTxtBgName = (TextView) convertView.findViewById(R.id.text_item_list_bg_name);
            viewHolder.mLlBodyguard = (RelativeLayout) convertView.findViewById(R.id.ln_item_list_bodyguard);
            viewHolder.checkedItem = convertView.findViewById(R.id.checked_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final BodyguardsListItem bodyguard = listData.get(position);

        // Outside the trip view the background is cleared on each bind, so a recycled row does not
        // keep the grey of an earlier position.
        if (typeBodyguardView != BodyguardsFragment.BODYGUARDVIEW.TRIP) {
            viewHolder.mLlBodyguard.setBackgroundResource(0);
        }

        if (bodyguard != null) {
            viewHolder.mTxtBgName.setText(bodyguard.getName());
            viewHolder.mTxtBgPhone.setText(bodyguard.getPhone());
            UserInfoDto userinfo = PreferenceUtils.getInstance(mContext).getUser();
            if (userinfo != null) {
                // Recomputed on each getView, so a change to the stored user shows up the next
                // time rows are drawn.
                long countExpireDay = GeneralUtils.countExpiresDate(
                        GeneralUtils.convertTime(
                                userinfo.getUserDayExpires()
                        )
                );
                // Example: with 0 days left, position 0 stays tappable and positions 1 and up
                // ignore taps; with no stored user, every row stays tappable.
                if (countExpireDay <= 0 && position > 0) {
                    allow = false;
                    if (typeBodyguardView != BodyguardsFragment.BODYGUARDVIEW.SUBSCRIPTION) {
                        viewHolder.mLlBodyguard.setBackgroundColor(Color.GRAY);
                    }
                }
            }

            // Copied into final locals so the anonymous listeners capture the values from this
            // bind.
            final boolean finalAllow = allow;
            final ViewHolder holder = viewHolder;
            viewHolder.mLlBodyguard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalAllow) {
                        // The listener must be set before a tap, since it is called without a null
                        // check.
                        selected = position;
                        notifyDataSetChanged();
                        bodyguardListListener.onBodyguardItemClick(bodyguard, position);
                    }
                }
            });
            viewHolder.mLlBodyguard.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The phone comes from the row's text view, which holds the value bound for
                    // this position; returning false reports the long press as not consumed.
                    bodyguardListListener.onBodyguardItemLongClick(
                            holder.mTxtBgPhone.getText().toString()
                    );
                    return false;
                }
            });
        }
        if (typeBodyguardView == BodyguardsFragment.BODYGUARDVIEW.TRIP) {
            viewHolder.checkedItem.setVisibility(selected == position ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    public int getCurrentSelected() {
        return selected;
    }

    private static class ViewHolder {
        private TextView mTxtBgPhone;
        private TextView mTxtBgName;
        private View checkedItem;
        private RelativeLayout mLlBodyguard;
    }
}
