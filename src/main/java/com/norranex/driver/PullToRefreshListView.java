/*
 * A plain ListView whose only addition, onRefreshComplete, makes every visible row be rebuilt from
 * the adapter's current data.
 */
package com.norranex.driver;

import android.content.Context;
import android.widget.ListView;

/**
 * A ListView that its screen tells when a refresh has ended. NearByDriverUI declares one, but
 * lists its drivers in PullDownView's list and creates none.
 */
public class PullToRefreshListView extends ListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	/**
	 * The refresh is over: the rows are drawn again from the adapter.
	 */
	public void onRefreshComplete() {
		invalidateViews();
	}
}
