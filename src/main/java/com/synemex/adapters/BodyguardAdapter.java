/*
 * Shows the user's bodyguards in a RecyclerView as avatar rows, plus one trailing row that opens
 * contact picking. It tracks which bodyguards are selected in the shared list indexs. The
 * constructor reads the stored user once to work out the days left on the subscription and, from
 * that, how many bodyguards a trip may select; it also loads a map of contact photo URIs. Each
 * bind goes through ViewHolder.handle, which draws either the add row or a bodyguard row and wires
 * its tap and delete buttons. Taps and deletes change indexs or listData, rebind every row with
 * notifyDataSetChanged, then report to the BodyguardListListener given to
 * setBodyguardListListener.
 */
package com.synemex.adapters;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.synemex.R;
import com.synemex.activities.HomeActivity;
import com.synemex.customview.CircleImageView;
import com.synemex.fragments.mybodyguard.BodyguardsFragment;
import com.synemex.items.model.BodyguardsListItem;
import com.synemex.items.response.UserInfoDto;
import com.synemex.utils.GeneralUtils;
import com.synemex.utils.PreferenceUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BodyguardAdapter extends RecyclerView.Adapter<BodyguardAdapter.ViewHolder> {
    private HomeActivity homeActivity;
    private BodyguardsFragment.BODYGUARDVIEW typeBodyguardView;
    private List<BodyguardsListItem> listData;
    private BodyguardsListAdapter.BodyguardListListener bodyguardListListener;
    private boolean delMode;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Selected bodyguards in tap order; the oldest sits at index 0, and that is the one dropped
     * when the trip limit is reached.
     */
    private List<BodyguardsListItem> indexs;
    /**
     * Days left on the subscription; it stays 0 when no user is stored, which every check below
     * treats as expired.
     */
    private long countExpireDay = 0;
    /**
     * Trip selection cap, set only when a user is stored; it stays 0 otherwise, but taps are
     * ignored then anyway because countExpireDay is 0.
     */
    private int maxCount;
    /**
     * Contact photo URIs keyed by name followed by phone, as looked up in handle.
     */
    private Map<String,String> map;

    public BodyguardAdapter(HomeActivity homeActivity, List<BodyguardsListItem> objects,
                            BodyguardsFragment.BODYGUARDVIEW typeBodyguardView) {
        // The caller's list is kept, not copied, so deleting a row here also removes it from the
        // caller's list.
        this.listData = objects;
        this.typeBodyguardView = typeBodyguardView;
        this.homeActivity = homeActivity;
        delMode = false;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(homeActivity);
        indexs = new ArrayList<>();
        UserInfoDto userinfo = PreferenceUtils.getInstance(homeActivity).getUser();
        if (userinfo != null) {
            countExpireDay = GeneralUtils.countExpiresDate(GeneralUtils.convertTime(
                    userinfo.getUserDayExpires()
            ));
            // Example: 10 days left gives 3 selectable bodyguards; 0 or a negative count gives 1.
            maxCount = countExpireDay > 0 ? 3 : 1 ;
        }
        map = PreferenceUtils.getInstance(homeActivity).getContactDB();
    }

    public void setBodyguardListListener(BodyguardsListAdapter.BodyguardListListener bodyguardListListener) {
        this.bodyguardListListener = bodyguardListListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bodyguard_selection, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.handle(position);
    }

    /**
     * Indexes listData directly, so the add row's position, listData.size(), must not be passed
     * here.
     */
    public BodyguardsListItem getItem(int pos) {
        return this.listData.get(pos);
    }

    /**
     * Returns the adapter's own list, so callers read the live selection, and any change they make
     * shows on the next bind.
     */
    public List<BodyguardsListItem> getIndexs() {
        return indexs;
    }

    /**
     * Empties the selection by removing every element of indexs from itself; rows keep their old
     * colour until they are rebound.
     */
    public void resetIndexs() {
        indexs.removeAll(indexs);
    }

    /**
     * Requires a non-empty list, as get(0) throws on an empty one; it does not check whether the
     * first bodyguard is already selected, so a second call adds it twice.
     */
    public void selectFirst() {
        BodyguardsListItem bodyguard = getItem(0);
        indexs.add(bodyguard);
    }

    /**
     * Because of the extra row, an empty list still yields a count of 1 and the list shows only
     * the add row.
     */
    @Override
    public int getItemCount() {
        // one extra row for the "add guardian" button
        return this.listData.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTxtBgPhone;
        private TextView mTxtBgName;
        private TextView mTxtAddGuardian;
        private ImageView imgDelete;
        private Button btnDelete;
        private View avatarGroup;
        private View bottom;
        private TextView firstLetter;
        private CircleImageView avatar;
        private View main;

        private ViewHolder(View row) {
            super(row);
            this.mTxtBgPhone = (TextView) row.findViewById(R.id.text_item_list_bg_phone);
            this.mTxtBgName = (TextView) row.findViewById(R.id.text_item_list_bg_name);
            this.firstLetter = (TextView) row.findViewById(R.id.first_letter);
            this.mTxtAddGuardian = (TextView) row.findViewById(R.id.add_btn);
            this.main = row.findViewById(R.id.main);
            this.imgDelete = (ImageView) row.findViewById(R.id.del_btn);
            btnDelete = (Button) row.findViewById(R.id.btn_del);
            avatarGroup = row.findViewById(R.id.avatar_group);
            bottom = row.findViewById(R.id.bottom);
            avatar = (CircleImageView) row.findViewById(R.id.avatar);
            // For a French default locale the add-row text is set to 16sp; other languages keep
            // the layout's size.
            if (Locale.getDefault().getLanguage().toUpperCase().matches("FR")) {
                this.mTxtAddGuardian.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }

        /**
         * Visibility, images and backgrounds are set on both paths, because a recycled holder may
         * last have shown the other kind of row.
         */
        public void handle(final int pos) {
            // Position listData.size() is the extra row counted by getItemCount.
            if (pos == listData.size()){
                avatarGroup.setVisibility(View.GONE);
                bottom.setVisibility(View.GONE);
                mTxtAddGuardian.setVisibility(View.VISIBLE);
                imgDelete.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                mTxtAddGuardian.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFirebaseAnalytics.logEvent("add_guardian", new Bundle());
                        homeActivity.navigateToContact();
                    }
                });
            } else {
                final BodyguardsListItem bodyguard = getItem(pos);
                avatarGroup.setVisibility(View.VISIBLE);
                imgDelete.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.VISIBLE);
                mTxtAddGuardian.setVisibility(View.GONE);
                String phone = bodyguard.getPhone();
                String name = bodyguard.getName();
                // A stored photo for this exact name and phone pair is shown instead of initials;
                // Picasso loads it from the URI into the circle view.
                if (map.containsKey(name + phone)) {
                    firstLetter.setVisibility(View.GONE);
                    avatar.setVisibility(View.VISIBLE);
                    Picasso.with(homeActivity)
                            .load(Uri.parse(map.get(name + phone)))
                            .into(avatar);
                } else {
                    firstLetter.setVisibility(View.VISIBLE);
                    avatar.setVisibility(View.GONE);
                    // Initials are the first letter of the name plus the first letter of its
                    // second space-separated word: 'anna maria lee' gives 'AM', a single word
                    // 'bob' gives 'B', and an empty name leaves the circle blank.
                    String letter = "";
                    if (name.length() != 0)
                    {
                        letter = name.substring(0, 1).toUpperCase();
                        if (name.contains(" ")) {
                            String[] split = name.split(" ");
                            // A double space makes split[1] empty, so only one letter is shown.
                            if (split.length > 1 && !split[1].isEmpty()) {
                                letter = letter + split[1].substring(0, 1).toUpperCase();
                            }
                        }
                    }
                    firstLetter.setText(letter);
                }
                mTxtBgName.setText(name);
                mTxtBgPhone.setText(phone);
                imgDelete.setImageResource(delMode ? R.drawable.ic_close_new : R.drawable.ic_wave_new);
                // Red marks a selected bodyguard and blue an unselected one; contains compares
                // with the item's equals.
                avatarGroup.setBackgroundResource(indexs.contains(bodyguard) ?
                        R.drawable.drawable_first_letter_red : R.drawable.drawable_first_letter_blue);
                // A recycled row drops the grey of an earlier bind.
                main.setBackground(null);
                // expired subscription on a trip: only the first bodyguard can be used
                if (countExpireDay <= 0 && typeBodyguardView == BodyguardsFragment.BODYGUARDVIEW.TRIP) {
                    // Rows after the first are greyed out, and the first row is made the sole
                    // selection while it is drawn, so binding itself rewrites indexs; this also
                    // overrides the colour set just above.
                    if (pos > 0) {
                        main.setBackgroundColor(Color.GRAY);
                    } else {
                        indexs.removeAll(indexs);
                        indexs.add(bodyguard);
                        avatarGroup.setBackgroundResource(R.drawable.drawable_first_letter_red);
                    }
                }
                this.main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selection changes only while days are left on the subscription and in
                        // the trip view; otherwise the tap does nothing.
                        if (countExpireDay > 0 && pos != listData.size()) {
                            if (typeBodyguardView == BodyguardsFragment.BODYGUARDVIEW.TRIP) {
                                if (indexs.contains(bodyguard)) {
                                    indexs.remove(bodyguard);
                                } else {
                                    // At the cap the oldest pick is dropped: with maxCount 3 and
                                    // selection [A, B, C], tapping D leaves [B, C, D].
                                    if (indexs.size() == maxCount) {
                                        indexs.remove(0);
                                        indexs.add(bodyguard);
                                    } else {
                                        indexs.add(bodyguard);
                                    }
                                }
                                notifyDataSetChanged();
                                // The listener must be set before a tap, since it is called
                                // without a null check; it gets a null item and position 0 rather
                                // than the tapped bodyguard.
                                bodyguardListListener.onBodyguardItemClick(null,0);
                            }
                        }
                    }
                });

                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete button acts only after setDelMode has turned delete mode on.
                        if (delMode) {
                            // The deleted bodyguard is taken out of the selection before it leaves
                            // the list.
                            Iterator<BodyguardsListItem> iterator = indexs.iterator();
                            while (iterator.hasNext()) {
                                BodyguardsListItem bgItem = iterator.next();
                                if (bgItem.getPhone() == bodyguard.getPhone()) {
                                    iterator.remove();
                                }
                            }
                            if (listData.contains(bodyguard)) {
                                listData.remove(bodyguard);
                            }
                            notifyDataSetChanged();
                            // For an expired trip, the first remaining bodyguard becomes the only
                            // selection, matching what handle enforces; an emptied list leaves no
                            // selection.
                            if (countExpireDay <= 0 && typeBodyguardView == BodyguardsFragment.BODYGUARDVIEW.TRIP) {
                                 indexs.removeAll(indexs);
                                 if (listData.size() > 0)
                                     indexs.add(listData.get(0));
                            }
                            // The removed bodyguard's phone is passed on after the local list and
                            // selection have already been updated.
                            bodyguardListListener.onBodyguardItemLongClick(bodyguard.getPhone());
                        }
                    }
                });
            }
        }
    }

    /**
     * Each call flips delete mode and rebinds all rows, so the row icon switches between the close
     * and wave images.
     */
    public void setDelMode() {
        delMode = !delMode;
        notifyDataSetChanged();
    }
}
