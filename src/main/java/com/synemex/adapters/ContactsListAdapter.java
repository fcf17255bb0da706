/*
 * Lists phone contacts with a search filter and lets the user tick contacts one at a time. Two
 * lists are kept: originalData holds the rows currently shown and is what getCount, getItem and
 * getView read, while mStringFilterList is the full pool that ValueFilter searches. update
 * installs a fresh copy as both lists, and a filter run replaces only originalData with its
 * matches. A tap on an unticked row sets the contact's check flag and reports it through
 * ContactsListListener.
 */
package com.synemex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.items.model.ContactsData;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = "ContactsListAdapter";

    private Context mContext;
    /**
     * Rows currently shown; after a search it holds only the matches.
     */
    private List<ContactsData> originalData = null;
    /**
     * Full pool searched by ValueFilter; only update replaces it.
     */
    private List<ContactsData> mStringFilterList;
    ValueFilter valueFilter;
    private ContactsListListener contactsListListener;

    public interface ContactsListListener {
        void onContactItemClick(ContactsData contactsData);
    }

    public ContactsListAdapter(Context context) {
        this.mContext = context;
        originalData = new ArrayList<>();
        // Both fields point to one empty list until update is called.
        this.mStringFilterList = originalData;
    }

    public void setContactsListListener(ContactsListListener contactsListListener) {
        this.contactsListListener = contactsListListener;
    }

    @Override
    public int getCount() {
        return originalData.size();
    }

    @Override
    public ContactsData getItem(int position) {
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
            convertView = inflater.inflate(R.layout.custom_contacts_item, parent, false);
            viewHolder.mTvName = (TextView) convertView.findViewById(R.id.text_contacts_item_name);
            viewHolder.mTvNumberPhone = (TextView) convertView.findViewById(R.id.text_contacts_item_number);
            viewHolder.mImgCheck = (ImageView) convertView.findViewById(R.id.img_contacts_item_check);
            viewHolder.mLlContactItem = (LinearLayout) convertView.findViewById(R.id.ll_contacts_item);
            viewHolder.mainItem = convertView.findViewById(R.id.main_item);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ContactsData contact = originalData.get(position);
        if (contact != null) {
            viewHolder.mTvName.setText(contact.getName());
            viewHolder.mTvNumberPhone.setText(contact.getNumberPhone());
            // The tick reflects the flag stored on the contact object, so it survives recycling
            // and filtering.
            if (contact.getCheck()) {
                viewHolder.mImgCheck.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mImgCheck.setVisibility(View.GONE);
            }

            final ViewHolder holder = viewHolder;
            viewHolder.mLlContactItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticked contacts ignore taps, and the tick icon is shown directly rather than
                    // waiting for a rebind; the listener must be set before a tap.
                    if (!contact.getCheck()) {
                        holder.mImgCheck.setVisibility(View.VISIBLE);
                        contact.setCheck(true);
                        contactsListListener.onContactItemClick(contact);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * This copies into a new list that becomes both the shown rows and the search pool. The old
     * lists are left as they are, since a filter may still be reading them on its worker thread.
     */
    public void update(List<ContactsData> originalData) {
        this.mStringFilterList = new ArrayList<>(originalData);
        this.originalData = this.mStringFilterList;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private TextView mTvName;
        private TextView mTvNumberPhone;
        private ImageView mImgCheck;
        private LinearLayout mLlContactItem;
        private View mainItem;
    }

    @Override
    public Filter getFilter() {
        // One filter is created on first request and reused for every later query.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        // matches names case- and accent-insensitively
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // A null or empty query returns the whole pool itself, so clearing the search shows
            // every contact again.
            if (charSequence != null && charSequence.length() > 0) {
                ArrayList<ContactsData> filterList = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    // NFD splits an accented letter into a base letter and a combining mark, and
                    // the regex drops the marks: 'José' becomes 'Jose', so the query 'JOSE'
                    // matches once both sides are lowercased.
                    String strNameNotDiacritics = Normalizer.normalize(mStringFilterList.get(i).getName(), Normalizer.Form.NFD)
                            .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                    String strCharSequenceNotDiacritics = Normalizer.normalize(charSequence.toString(), Normalizer.Form.NFD)
                            .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");

                    if ((strNameNotDiacritics.toLowerCase().contains(strCharSequenceNotDiacritics.toLowerCase()))) {
                        ContactsData contactsData = mStringFilterList.get(i);
                        filterList.add(contactsData);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps only the shown list; mStringFilterList stays whole
            // for the next query.
            originalData = (ArrayList<ContactsData>) results.values;
            notifyDataSetChanged();
        }
    }
}
