/*
 * Shows a country picker in which each row has a name and a code, and the row whose code equals
 * the code given at construction carries a selected mark. Rows are recycled through a tag-stored
 * ViewHolder, and a tap passes the row's code to CountryListListener. The mark does not move on a
 * tap, because nothing here changes previousCode after construction.
 */
package com.synemex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.items.model.CountryListItem;

import java.util.List;

public class CountryListAdapter extends BaseAdapter {
    private static final String TAG = "CountryAdapter";

    private Context mContext;
    private List<CountryListItem> originalData = null;
    private LayoutInflater mInflater;
    /**
     * Code of the current choice; it is compared with each row's code using equals, so case and
     * spacing must match exactly.
     */
    private String previousCode = "";
    private CountryListListener countryClickListener;

    public interface CountryListListener {
        void onCountryItemClick(String countryCode);
    }

    public CountryListAdapter(Context context, List<CountryListItem> objects, String previousCode) {
        this.mContext = context;
        // The caller's list is kept, not copied.
        this.originalData = objects;
        this.previousCode = previousCode;
    }

    public void setCountryClickListener(CountryListListener countryClickListener) {
        this.countryClickListener = countryClickListener;
    }

    @Override
    public int getCount() {
        return originalData.size();
    }

    @Override
    public CountryListItem getItem(int position) {
        return originalData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_region_layout, parent, false);
            viewHolder.mTvCountryCode = (TextView) convertView.findViewById(R.id.text_country_code);
            viewHolder.mTvCountryName = (TextView) convertView.findViewById(R.id.text_country_name);
            viewHolder.mImgSelected = (ImageView) convertView.findViewById(R.id.img_item_region_selected);
            viewHolder.mLlRegion = (LinearLayout) convertView.findViewById(R.id.linear_item_region);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CountryListItem country = originalData.get(position);
        if (country != null) {
            viewHolder.mTvCountryName.setText(country.getCountryName());
            viewHolder.mTvCountryCode.setText(country.getCountryCode());
            // The mark is set on every bind either way, since a recycled view may still carry it
            // from the previously selected country.
            if (country.getCountryCode().equals(previousCode)) {
                viewHolder.mImgSelected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mImgSelected.setVisibility(View.GONE);
            }

            final ViewHolder holder = viewHolder;
            viewHolder.mLlRegion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code is read back from the row's text view, which holds the code bound
                    // for this position; the listener must be set before any tap.
                    countryClickListener.onCountryItemClick(holder.mTvCountryCode.getText().toString());
                }
            });
        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView mTvCountryCode;
        private TextView mTvCountryName;
        private ImageView mImgSelected;
        private LinearLayout mLlRegion;
    }
}
