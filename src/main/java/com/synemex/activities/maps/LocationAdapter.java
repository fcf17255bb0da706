/*
 * Binds a list of places to rows that show a primary text, a secondary text and an icon, and
 * forwards row taps to placeItemClickListener. The int num splits the list: rows at positions
 * 0..num are saved destinations with a star icon, later rows are recent searches with a clock
 * icon, and num == -2 hides the icon and marks no row as saved. When countExpireDay is zero or
 * less, the only rows left normal and clickable are those in twoDesFree among the saved part and
 * the one matching recentDesFree among the rest. The other rows are greyed and their taps are
 * dropped. setPlaces swaps the lists and num and redraws everything.
 */
package com.synemex.activities.maps;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synemex.R;
import com.synemex.items.realmmodel.PlaceRealm;

import java.util.ArrayList;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.MyViewHolder> {

    private ArrayList<PlaceRealm> places;
    /**
     * Read only while countExpireDay is zero or less, so the caller may leave it null otherwise.
     */
    private ArrayList<PlaceRealm> twoDesFree;
    private PlaceRealm recentDesFree;

    /**
     * Set once at construction; setPlaces does not change it, so the expired gating stays as it
     * was when the adapter was built.
     */
    private long countExpireDay = 0;
    /**
     * Index of the last saved-destination row: the caller passes the saved count minus one, so 3
     * saved rows give num 2 and no saved rows give -1, making every row a recent. -2 marks search
     * results.
     */
    private int num;

    public LocationAdapter(ArrayList<PlaceRealm> places, ArrayList<PlaceRealm> twoDesFree, PlaceRealm recentDesFree, int num, long countExpireDay) {
        this.places = places;
        this.twoDesFree = twoDesFree;
        this.recentDesFree = recentDesFree;
        this.num = num;
        this.countExpireDay = countExpireDay;
    }

    public void setPlaces(ArrayList<PlaceRealm> places, ArrayList<PlaceRealm> twoDesFree, PlaceRealm recentDesFree, int num) {
        this.places = places;
        this.num = num;
        this.twoDesFree = twoDesFree;
        this.recentDesFree = recentDesFree;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_location_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final PlaceRealm place = places.get(position);
        if (place != null) {
            holder.mName.setText(place.getPrimaryTxt());
            holder.mAddress.setText(place.getSecondaryTxt());
            // Reset first because a recycled holder can still carry the grey of the row it showed
            // before.
            holder.view.setBackgroundColor(Color.TRANSPARENT);

            // if expired, grey out everything except the free destinations
            if (countExpireDay <= 0) {
                // With num == -2 no position qualifies, so search results fall through to the
                // recent branch, where a null recentDesFree leaves them transparent.
                if (position <= num) {
                    // An empty twoDesFree leaves every saved row in its normal colour.
                    if (twoDesFree.size() > 0) {
                        // twoDesFree holds the same PlaceRealm objects that were put into places,
                        // so contains finds them at least by identity.
                        if (!twoDesFree.contains(place)) {
                            holder.view.setBackgroundColor(Color.GRAY);
                        } else {
                            holder.view.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                } else {
                    if (recentDesFree != null)
                        if (!recentDesFree.getPlaceId().matches(place.getPlaceId())) {
                            holder.view.setBackgroundColor(Color.GRAY);
                        } else
                            holder.view.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        // The listener repeats the grey-out tests, so a greyed row never reaches
        // placeItemClickListener. A new listener is set on each bind, so a recycled holder never
        // keeps an old place.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countExpireDay <= 0) {
                    if (num == -2) {

                        if (placeItemClickListener != null) {
                            // In search-result mode every row passes, and isSaved is always false
                            // because no position is <= -2.
                            placeItemClickListener.onPlaceItemClick(place, position <= num);
                        }
                    } else {
                        if (position <= num) {
                            if (twoDesFree.size() > 0) {
                                if (twoDesFree.contains(place)) {
                                    if (placeItemClickListener != null) {
                                        placeItemClickListener.onPlaceItemClick(place, position <= num);
                                    }
                                }
                            }
                        } else {
                            if (recentDesFree != null)
                                if (recentDesFree.getPlaceId().matches(place.getPlaceId())) {
                                    if (placeItemClickListener != null) {
                                        placeItemClickListener.onPlaceItemClick(place, position <= num);
                                    }
                                }
                        }
                    }
                } else {
                    if (placeItemClickListener != null) {
                        placeItemClickListener.onPlaceItemClick(place, position <= num);
                    }
                }
            }
        });

        if (num == -2) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            // Worked example: with num 2, positions 0 to 2 get the star and position 3 onward the
            // clock.
            holder.icon.setImageResource(position <= num ? R.drawable.ic_star_map : R.drawable.ic_clock_map);
        }


    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mName, mAddress;
        ImageView icon;
        View view;

        public MyViewHolder(View view) {
            super(view);
            mName = view.findViewById(R.id.tv_name);
            mAddress = view.findViewById(R.id.tv_address);
            icon = view.findViewById(R.id.icon);
            this.view = view;
        }
    }

    /**
     * Set by the owner after construction; every call site checks it for null, so taps are ignored
     * until it is assigned.
     */
    public PlaceItemClickListener placeItemClickListener;

    public interface PlaceItemClickListener {
        void onPlaceItemClick(PlaceRealm item, boolean isSaved);
    }
}
