/*
 * Shows notification messages with their time in a RecyclerView and marks them read when tapped.
 * addData appends items and clearData empties the list, and each calls notifyDataSetChanged so the
 * view rebinds. A tapped row hides its unread marker, sets the item's read flag to 1 and passes
 * the item to the NotificationClickListener set by the caller.
 */
package com.synemex.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.items.model.NotificationsListItem;

import java.util.ArrayList;
import java.util.List;

public class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.MyViewHolder> {
    /**
     * Starts empty in the constructor and changes only through addData and clearData.
     */
    private List<NotificationsListItem> listNoti;
    private Context mContext;
    private NotificationClickListener notificationClickListener;

    public NotificationsListAdapter(Context context){
        this.mContext = context;
        listNoti = new ArrayList<>();
    }

    public void setNotificationClickListener(final NotificationClickListener listener){
        this.notificationClickListener = listener;
    }

    /**
     * Holds the row's content and time text, the unread marker view and the clickable container.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView mTxtContent;
        TextView mTxtTime;
        View mView;
        LinearLayout mLlItemNoti;
        public MyViewHolder(View view){
            super(view);
            mTxtContent = (TextView)view.findViewById(R.id.text_item_notification_content);
            mTxtTime = (TextView)view.findViewById(R.id.text_item_notification_time);
            mView = view.findViewById(R.id.view_item_notification);
            mLlItemNoti = (LinearLayout)view.findViewById(R.id.ln_item_list_notification);
        }
    }

    public void addData(List<NotificationsListItem> listNoti){
        // Appends rather than replaces, so calling addData twice with the same items shows them
        // twice.
        this.listNoti.addAll(listNoti);
        notifyDataSetChanged();
    }

    public void clearData(){
        this.listNoti.clear();
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_notification_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final NotificationsListItem notification = listNoti.get(position);
        if(notification != null){
            holder.mTxtContent.setText(notification.getMessage());
            holder.mTxtTime.setText(notification.getCreatedAt());
            // An isRead of 1 hides the marker, and any other value, such as 0, shows it. Both
            // cases are set because a recycled holder may carry the previous row's state.
            if(notification.getIsRead() == 1){
                holder.mView.setVisibility(View.INVISIBLE);
            }else{
                holder.mView.setVisibility(View.VISIBLE);
            }

            holder.mLlItemNoti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The marker is hidden and the item is flagged read locally before the
                    // listener runs; setNotificationClickListener must have been called first.
                    holder.mView.setVisibility(View.INVISIBLE);
                    notification.setIsRead(1);
                    // Passes the item the row was bound to, whatever the list holds by now.
                    notificationClickListener.onNotificationItemClick(notification);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listNoti == null ? 0 : listNoti.size();
    }

    public interface NotificationClickListener{
        void onNotificationItemClick(NotificationsListItem notification);
    }
}
