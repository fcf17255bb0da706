/*
 * Fills the rows of a navigation list from DrawerItem entries, choosing one of two row layouts for
 * each item by its DrawerItemStyle. getView inflates custom_drawer_item only when no row can be
 * recycled, and keeps its child views in a DrawerItemHolder stored as the view's tag. Every bound
 * row also mirrors and writes the boolean preference key_silent_alarm through its SwitchButton, so
 * all rows read and change one stored value.
 */
package com.synemex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.enums.DrawerItemStyle;
import com.synemex.items.model.DrawerItem;
import com.synemex.utils.PreferenceUtils;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem>
{
    /**
     * Kept as HomeActivity rather than a plain Context because getView takes its LayoutInflater
     * from it.
     */
    private HomeActivity mContext;
    /**
     * The list given to the constructor; getView reads entries from it by position.
     */
    private List<DrawerItem> mDrawerItemList;
    /**OnClickListener of item*/
    private View.OnClickListener onClickListener;

    public CustomDrawerAdapter(HomeActivity context, int layoutResourceID,
            List<DrawerItem> listItems)
    {
        super(context, layoutResourceID, listItems);
        this.mContext = context;
        this.mDrawerItemList = listItems;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(final View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DrawerItemHolder drawerHolder;
        View view = convertView;

        // A null convertView means no row can be recycled, so the layout is inflated and its child
        // views are looked up once; a recycled row reuses the holder from its tag.
        if (view == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

            view = inflater.inflate(R.layout.custom_drawer_item, parent, false);
            drawerHolder.mRlItemNotIcon = (RelativeLayout) view.findViewById(R.id.rl_item_not_icon);
            drawerHolder.mTxtNotIconName = (TextView) view.findViewById(R.id.txt_item_not_icon_name);

            drawerHolder.mRlItemHaveIcon = (RelativeLayout) view.findViewById(R.id.rl_item_have_icon);
            drawerHolder.mTxtHaveIconName = (TextView) view.findViewById(R.id.txt_item_have_icon_name);
            drawerHolder.mImgIcon = (ImageView) view.findViewById(R.id.img_item_icon_left);
            drawerHolder.mSwitchSilentAlarm = (SwitchButton) view.findViewById(R.id.switch_item_have_icon);
            view.setTag(drawerHolder);

        } else {
            drawerHolder = (DrawerItemHolder) view.getTag();
        }

        DrawerItem dItem = this.mDrawerItemList.get(position);
        if (dItem != null) {
            // Each style shows one of the two layouts and hides the other, and the switch is
            // visible only for DRAWER_SILENT_ALARM. A style other than these three leaves the
            // visibility the recycled row had before.
            if (dItem.getmDrawerItemStyle() == DrawerItemStyle.DRAWER_NOT_ICON) {
                drawerHolder.mRlItemHaveIcon.setVisibility(View.GONE);
                drawerHolder.mRlItemNotIcon.setVisibility(View.VISIBLE);
                drawerHolder.mTxtNotIconName.setText(dItem.getItemName());
            } else if (dItem.getmDrawerItemStyle() == DrawerItemStyle.DRAWER_HAVE_ICON) {
                drawerHolder.mRlItemHaveIcon.setVisibility(View.VISIBLE);
                drawerHolder.mRlItemNotIcon.setVisibility(View.GONE);
                drawerHolder.mSwitchSilentAlarm.setVisibility(View.GONE);
                drawerHolder.mImgIcon.setImageResource(dItem.getImgResID());
                drawerHolder.mTxtHaveIconName.setText(dItem.getItemName());
            } else if (dItem.getmDrawerItemStyle() == DrawerItemStyle.DRAWER_SILENT_ALARM) {
                drawerHolder.mRlItemHaveIcon.setVisibility(View.VISIBLE);
                drawerHolder.mRlItemNotIcon.setVisibility(View.GONE);
                drawerHolder.mSwitchSilentAlarm.setVisibility(View.VISIBLE);
                drawerHolder.mImgIcon.setImageResource(dItem.getImgResID());
                drawerHolder.mTxtHaveIconName.setText(dItem.getItemName());
            }

            // The switch is set from the stored preference on every bind, whatever the style, so a
            // recycled row shows the stored value rather than its earlier one.
            if (PreferenceUtils.getBoolPref(mContext,
                    "key_silent_alarm", false))
                drawerHolder.mSwitchSilentAlarm.setChecked(true);
            else
                drawerHolder.mSwitchSilentAlarm.setChecked(false);

            // The listener is attached after setChecked above, so setChecked only reaches a
            // listener left from an earlier bind, which writes back the value just read. A user
            // toggle then saves the new state: switching it on stores true under key_silent_alarm.
            drawerHolder.mSwitchSilentAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        PreferenceUtils.saveBoolPref(mContext, "key_silent_alarm", true);
                    } else {
                        PreferenceUtils.saveBoolPref(mContext, "key_silent_alarm", false);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Caches the child views of one inflated row so that binding skips repeated findViewById
     * calls.
     */
    private static class DrawerItemHolder
    {
        private RelativeLayout mRlItemNotIcon;
        private TextView mTxtNotIconName;
        private RelativeLayout mRlItemHaveIcon;
        private TextView mTxtHaveIconName;
        private ImageView mImgIcon;
        private SwitchButton mSwitchSilentAlarm;
    }
}
