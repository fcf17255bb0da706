/*
 * Holds the suggested bodyguard entries returned by the suggestion call, built up one item at a
 * time.
 */
package com.synemex.items.response;

import com.synemex.items.model.BodyguardsListItem;

import java.util.ArrayList;

public class SuggestionBGDto {

    private ArrayList<BodyguardsListItem> SuggestionBodyguard;

    public SuggestionBGDto() {
        super();
        SuggestionBodyguard = new ArrayList<>();
    }


    public ArrayList<BodyguardsListItem> getSuggestionBG() {
        return SuggestionBodyguard;
    }

    /**
     * Appends a new item that copies only the name and phone; a null argument throws
     * NullPointerException.
     */
    public void setSuggestionBG(BodyguardsListItem bodyguardsListItem) {
        BodyguardsListItem bg;
        bg = new BodyguardsListItem(bodyguardsListItem.getName(), bodyguardsListItem.getPhone());
        SuggestionBodyguard.add(bg);
    }
}
