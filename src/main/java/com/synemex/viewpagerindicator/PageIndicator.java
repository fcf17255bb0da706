package com.synemex.viewpagerindicator;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 *
 */
public interface PageIndicator extends OnPageChangeListener {
	/**
	 * <p>Bind the indicator to a ViewPager.</p>
	 *
	 * @param view
	 */
	void setViewPager(ViewPager view);

    /**
     * <p>Bind the indicator to a ViewPager.</p>
     *
     * @param view
     * @param initialPosition
     */
    void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>Set the current page of both the ViewPager and indicator.</p>
	 *
	 * This <strong>must</strong> be used if you need to set the page before
	 * the views are drawn on screen (e.g., default start page).
	 *
	 * @param item
	 */
	void setCurrentItem(int item);

	/**
	 * <p>Set a page change listener which will receive forwarded events.</p>
	 *
	 * @param listener
	 */
	void setOnPageChangeListener(OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	void notifyDataSetChanged();
}
