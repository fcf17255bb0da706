/*
 * Carries a list of bodyguard entries and serves as both the response type and the request body of
 * the bodyguard calls.
 */
package com.synemex.items.response;

import com.synemex.items.model.BodyguardsListItem;

import java.util.ArrayList;

public class BodyguardsDto {
    private ArrayList<BodyguardsListItem> Bodyguard;

    public BodyguardsDto() {
        super();
        Bodyguard = new ArrayList<>();
    }

    public ArrayList<BodyguardsListItem> getBodyguard() {
        return Bodyguard;
    }

    /**
     * Appends rather than replaces: it adds a new item that copies only the name and phone, so a
     * null argument throws NullPointerException.
     */
    public void setBodyguard(BodyguardsListItem bodyguardItem) {
        BodyguardsListItem bg;
        bg = new BodyguardsListItem(bodyguardItem.getName(), bodyguardItem.getPhone());
        Bodyguard.add(bg);
    }
}
