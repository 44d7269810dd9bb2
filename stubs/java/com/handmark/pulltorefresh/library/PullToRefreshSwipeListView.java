// Stand-in for an outside UI library that no registry serves (see the class comment and README).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.fortysevendeg.swipelistview.SwipeListView;

/**
 * Stand-in for the app's PullToRefreshSwipeListView (not part of PullToRefresh 2.1.1): the real
 * library's pull-to-refresh wrapper around a SwipeListView. The XML attributes are passed on to
 * the SwipeListView (swipeFrontView / swipeBackView); the inner list gets the id android.R.id.list.
 * Exactly one (empty, non-selectable) header row is added, as PullToRefreshListView's list extras
 * do, so list positions are adapter positions + 1.
 */
public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeListView> {

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeListView lv = new SwipeListView(context, attrs);
		lv.setId(android.R.id.list);
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}
}
