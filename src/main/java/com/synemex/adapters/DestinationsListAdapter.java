/*
 * Lists destinations by name and forwards taps and long presses on a row to a
 * DestinationListListener set by the caller. Each bind reads the stored user and, when the expiry
 * check from GeneralUtils gives no days left, paints rows after the first two grey. Rows are
 * recycled through a ViewHolder kept as the view's tag.
 */
package com.synemex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.items.model.DestinationsListItem;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;

import java.util.List;

public class DestinationsListAdapter extends BaseAdapter {
    private static final String TAG = DestinationsListAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * The list given to the constructor; getCount, getItem and getView all index into it directly,
     * so it must not be null.
     */
    private List<DestinationsListItem> listData = null;
    private DestinationListListener destinationListListener;

    public DestinationsListAdapter(Context context, List<DestinationsListItem> objects) {
        super();
        mContext = context;
        listData = objects;
    }

    public void setDestinationClickListener(final DestinationListListener listener){
        this.destinationListListener = listener;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public DestinationsListItem getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_list_destination_layout, parent, false);
            viewHolder.mTxtName = (TextView) convertView.findViewById(R.id.text_item_list_destination_name);
            viewHolder.mLlDestination = (LinearLayout)convertView.findViewById(R.id.ln_item_list_destination);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DestinationsListItem destination = listData.get(position);
        if (destination != null) {
            viewHolder.mTxtName.setText(destination.getName());
            // With no stored user the expiry check is skipped and the row keeps whatever
            // background it has.
            UserInfoDto userinfo = PreferenceUtils.getInstance(mContext).getUser();
            if (userinfo != null) {
                // dayLeft is derived from the user's expiry value. With dayLeft 0, rows 0 and 1
                // are left as they are and row 2 turns grey, while dayLeft 3 greys no row.
                long dayLeft = GeneralUtils.countExpiresDate(
                        GeneralUtils.convertTime(userinfo.getUserDayExpires()));
                // Grey out destinations beyond the first two once the subscription has expired
                if (dayLeft <= 0 && position > 1) {
                    viewHolder.mLlDestination.setBackgroundColor(Color.GRAY);
                }
            }
            // Both handlers capture this row's item and position; setDestinationClickListener must
            // have been called before any row is tapped.
            viewHolder.mLlDestination.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    destinationListListener.onDestinationItemClick(destination, position);
                }
            });

            viewHolder.mLlDestination.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    destinationListListener.onDestinationItemLongClick(destination.getName(), position);
                    // Returning false leaves the long press unconsumed, so the view may still
                    // deliver its ordinary click when the touch ends.
                    return false;
                }
            });

        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView mTxtName;
        private LinearLayout mLlDestination;
    }

    /**
     * Callback for row gestures: a tap passes the item and a long press passes only its name, and
     * both pass the row position.
     */
    public interface DestinationListListener{
        void onDestinationItemClick(final DestinationsListItem item, final int pos);
        void onDestinationItemLongClick(final String name, final int pos);
    }
}
