/*
 * Result callbacks for guardian fetch, update and trip-selection requests, implemented by
 * BodyguardsFragment, which hands itself to BodyguardsPresenter.
 */
package com.synemex.fragments.mybodyguard;

import com.synemex.items.model.BodyguardsListItem;

import java.util.ArrayList;

public interface BodyguardsListener {
	void updateBodyguardsResultSuccess(ArrayList<BodyguardsListItem> listBodyguards);
	void updateBodyguardsResultNotSuccess(int statusCode, String message);
	void getBodyguardsResultSuccess(ArrayList<BodyguardsListItem> listBodyguards);
	void getBodyguardsResultNotSuccess(int statusCode, String message);
	void selectBodyguardsResult(boolean success);
	void selectBGFail();
	void fail();
}
