/*
 * Result callbacks for the suggested-bodyguards request: the list on success, the code and message
 * on an error response, or fail().
 */
package com.synemex.fragments.subscription.subscriptionapi;

import com.synemex.items.model.BodyguardsListItem;

import java.util.ArrayList;

public interface SubscriptionListener {
    void getSuggestionBGResultSuccess(ArrayList<BodyguardsListItem> suggestionBGList);
    void getSuggestionBGResultNotSuccess(int responseCode, String errorMessage);
    void fail();
}
