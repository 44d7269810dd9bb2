// Stand-in for an outside UI library that no registry serves (see the class comment and README).
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the SwipeListView library (com.fortysevendeg.swipelistview), only what the app calls.
 * Each row holds a front view and a back view, whose ids come from the list element's
 * swipeFrontView / swipeBackView XML attributes (read by name, any namespace).
 * <ul>
 * <li>A tap on a front view, and performItemClick(view, position, id), call
 * onClickFrontView(position) with the ListView position (header rows counted).</li>
 * <li>A long press on a front view goes to the OnItemLongClickListener; if that does not consume
 * it and open-on-long-press is on, the row opens.</li>
 * <li>A horizontal swipe to the left (in SWIPE_ACTION_REVEAL mode), or a long press (see above),
 * calls onStartOpen and then opens the row: the back view becomes VISIBLE and the front view slides
 * left by (list width - offsetLeft) px. A swipe to the right or closeOpenedItems() closes it (back
 * view INVISIBLE, front back at 0). Open rows are closed when the adapter data changes.</li>
 * </ul>
 */
public class SwipeListView extends ListView {

	public static final int SWIPE_ACTION_REVEAL = 0;
	public static final int SWIPE_ACTION_CHOICE = 2;

	private int mFrontId;
	private int mBackId;
	private float mOffsetLeft;
	private int mSwipeActionLeft = SWIPE_ACTION_REVEAL;
	private boolean mOpenOnLongPress = true;
	private BaseSwipeListViewListener mListener;
	private final Set<Integer> mOpened = new HashSet<Integer>();
	private final int mTouchSlop;

	// the gesture in progress
	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;
	private boolean mSwiping;
	private boolean mWasOpen;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mOpened.clear();
		}

		@Override
		public void onInvalidated() {
			mOpened.clear();
		}
	};

	private final OnClickListener mFrontClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (position != INVALID_POSITION) {
				performItemClick(rowAt(position), position, getItemIdAtPosition(position));
			}
		}
	};

	private final OnLongClickListener mFrontLongClick = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int position = getPositionForView(v);
			if (position == INVALID_POSITION) {
				return false;
			}
			OnItemLongClickListener l = getOnItemLongClickListener();
			if (l != null && l.onItemLongClick(SwipeListView.this, rowAt(position), position,
					getItemIdAtPosition(position))) {
				return true;
			}
			if (mOpenOnLongPress) {
				openAnimate(position);
				return true;
			}
			return false;
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("swipeFrontView".equals(attrs.getAttributeName(i))) {
				mFrontId = attrs.getAttributeResourceValue(i, 0);
			} else if ("swipeBackView".equals(attrs.getAttributeName(i))) {
				mBackId = attrs.getAttributeResourceValue(i, 0);
			}
		}
		// Missing attributes throw here. The real SwipeListView first falls back to the ids named
		// swipelist_frontview and swipelist_backview, and throws only if those are missing too.
		if (mFrontId == 0 || mBackId == 0) {
			throw new IllegalStateException("SwipeListView needs the swipeFrontView and swipeBackView attributes");
		}
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		mOpenOnLongPress = openOnLongPress;
	}

	/** SWIPE_ACTION_REVEAL: a left swipe opens the row; SWIPE_ACTION_CHOICE: left swipes do nothing. */
	public void setSwipeActionLeft(int action) {
		mSwipeActionLeft = action;
	}

	/** Opens the row at this ListView position (as a left swipe does): onStartOpen first. */
	private void openAnimate(int position) {
		// In this stub, openAnimate is private and, like closeOpenedItems, moves the front view at
		// once. In the real SwipeListView, openAnimate is public and rows slide open and shut with
		// an animation.
		if (mOpened.contains(position)) {
			return;
		}
		if (mListener != null) {
			mListener.onStartOpen(position, SWIPE_ACTION_REVEAL, false);
		}
		mOpened.add(position);
		showState(rowAt(position), position);
	}

	public void closeOpenedItems() {
		ArrayList<Integer> opened = new ArrayList<Integer>(mOpened);
		mOpened.clear();
		for (int position : opened) {
			showState(rowAt(position), position);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(mObserver);
		}
		mOpened.clear();
		super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mListener != null && position >= getHeaderViewsCount()
				&& position < getCount() - getFooterViewsCount()) {
			mListener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSwiping && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwiping) {
			if (!startSwipe(ev)) {
				return super.onTouchEvent(ev);
			}
			cancelListTouch(ev); // the list was tracking this touch itself
			return true;
		}
		float dx = ev.getX() - mDownX;
		View front = frontAt(mDownPosition);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (front != null) {
				float base = mWasOpen ? -revealWidth() : 0;
				front.setTranslationX(Math.max(-getWidth(), Math.min(0, base + dx)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean far = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 4f;
			if (!mWasOpen && far && dx < 0) {
				mOpened.add(mDownPosition);
			} else if (mWasOpen && far && dx > 0) {
				mOpened.remove(mDownPosition);
			}
			showState(rowAt(mDownPosition), mDownPosition);
			cancelListTouch(ev);
			mSwiping = false;
			mDownPosition = INVALID_POSITION;
			break;
		}
		return true;
	}

	/** Ends the list's own press/long-press/scroll tracking of this touch. */
	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/** Tracks down/move; true once a horizontal swipe of a row starts. */
	private boolean startSwipe(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			return false;
		}
		if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || mDownPosition == INVALID_POSITION) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dy) > mTouchSlop && Math.abs(dy) >= Math.abs(dx)) {
			mDownPosition = INVALID_POSITION; // a vertical scroll
			return false;
		}
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		View front = frontAt(mDownPosition);
		mWasOpen = mOpened.contains(mDownPosition);
		// In SWIPE_ACTION_CHOICE mode this stub drops a left swipe, while the real SwipeListView
		// toggles the row's checked state with it.
		if (front == null || mSwipeActionLeft != SWIPE_ACTION_REVEAL || (!mWasOpen && dx > 0)) {
			mDownPosition = INVALID_POSITION;
			return false;
		}
		if (!mWasOpen && mListener != null) {
			mListener.onStartOpen(mDownPosition, SWIPE_ACTION_REVEAL, false);
		}
		View back = rowAt(mDownPosition).findViewById(mBackId);
		if (back != null) {
			back.setVisibility(VISIBLE);
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mSwiping = true;
		return true;
	}

	private float revealWidth() {
		return Math.max(0, getWidth() - mOffsetLeft);
	}

	private View rowAt(int position) {
		return getChildAt(position - getFirstVisiblePosition());
	}

	private View frontAt(int position) {
		View row = rowAt(position);
		return row == null ? null : row.findViewById(mFrontId);
	}

	/** Shows the row's open/closed state; null rows (not on screen) are skipped. */
	private void showState(View row, int position) {
		if (row == null) {
			return;
		}
		boolean open = mOpened.contains(position);
		View front = row.findViewById(mFrontId);
		View back = row.findViewById(mBackId);
		if (front != null) {
			front.setTranslationX(open ? -revealWidth() : 0);
		}
		if (back != null) {
			back.setVisibility(open ? VISIBLE : INVISIBLE);
		}
	}

	/** Wraps the app's adapter so every row view gets the front listeners and its open state. */
	private class RowAdapter implements WrapperListAdapter {
		private final ListAdapter mInner;

		RowAdapter(ListAdapter inner) {
			mInner = inner;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = mInner.getView(position, convertView, parent);
			View front = row.findViewById(mFrontId);
			if (front != null) {
				front.setOnClickListener(mFrontClick);
				front.setOnLongClickListener(mFrontLongClick);
			}
			showState(row, position + getHeaderViewsCount());
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mInner;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mInner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mInner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mInner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mInner.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mInner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mInner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mInner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mInner.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mInner.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mInner.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mInner.isEmpty();
		}
	}
}
