// Stand-in for an outside UI library that no registry serves (see the class comment and README).
package com.fortysevendeg.swipelistview;

/**
 * Stand-in for the SwipeListView library's BaseSwipeListViewListener (only the callbacks the app
 * overrides). Both are no-ops; SwipeListView calls them.
 */
public class BaseSwipeListViewListener {

	/** A row starts opening (swipe or long press), before it is marked open. */
	public void onStartOpen(int position, int action, boolean right) {
	}

	/** A tap on a row's front view; position is the ListView position (header rows counted). */
	public void onClickFrontView(int position) {
	}
}
