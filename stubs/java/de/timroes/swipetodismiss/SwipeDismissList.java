// Stand-in for an outside UI library that no registry serves (see the class comment and README).
package de.timroes.swipetodismiss;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Stand-in for the SwipeToDismiss library's SwipeDismissList, only what the app calls. It sets
 * itself as the list's OnTouchListener: a horizontal swipe of a row (either direction) moves and
 * fades the row; released beyond a third of the list width it calls
 * OnDismissCallback.onDismiss(list, adapter position) and then restores the row view (the callback
 * decides whether the item really goes). Shorter swipes snap back. Taps and vertical scrolls reach
 * the list as usual. The callback's Undoable is not used (the app always returns null), so no undo
 * UI is shown.
 */
public class SwipeDismissList implements View.OnTouchListener {

	public interface OnDismissCallback {
		Undoable onDismiss(AbsListView listView, int position);
	}

	/** Undo action a callback may return; unused here (no undo UI). */
	public abstract static class Undoable {
	}

	public enum UndoMode {
		SINGLE_UNDO, MULTI_UNDO, COLLAPSED_UNDO
	}

	private final AbsListView mListView;
	private final OnDismissCallback mCallback;
	private final int mSlop;

	private float mDownX;
	private float mDownY;
	private View mDownView;
	private int mDownPosition = AbsListView.INVALID_POSITION;
	private boolean mSwiping;

	/**
	 * The mode is ignored; in the library it chooses how undo popups for several dismissals are
	 * shown.
	 */
	public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode) {
		mListView = listView;
		mCallback = callback;
		mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
		listView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = mListView.pointToPosition((int) mDownX, (int) mDownY);
			mDownView = mDownPosition == AbsListView.INVALID_POSITION ? null
					: mListView.getChildAt(mDownPosition - mListView.getFirstVisiblePosition());
			mSwiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mDownView == null) {
				return false;
			}
			float dx = ev.getX() - mDownX;
			if (!mSwiping) {
				float dy = ev.getY() - mDownY;
				if (Math.abs(dy) > mSlop && Math.abs(dy) >= Math.abs(dx)) {
					mDownView = null; // a vertical scroll
					return false;
				}
				if (Math.abs(dx) <= mSlop || Math.abs(dx) <= Math.abs(dy)) {
					return false;
				}
				mSwiping = true;
				mListView.requestDisallowInterceptTouchEvent(true);
				cancelListTouch(ev); // no click, long press or scroll from this touch
			}
			mDownView.setTranslationX(dx);
			mDownView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / mListView.getWidth()));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				mDownView = null;
				return false;
			}
			// Only the distance at release counts; a fast fling does not dismiss, unlike the
			// library, which also dismisses on enough fling velocity.
			View row = mDownView;
			boolean dismiss = ev.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(ev.getX() - mDownX) > mListView.getWidth() / 3f;
			mSwiping = false;
			mDownView = null;
			if (dismiss) {
				int position = mDownPosition;
				if (mListView instanceof ListView) {
					position -= ((ListView) mListView).getHeaderViewsCount();
				}
				// The callback runs at once and the row is restored right after, whereas the
				// library first animates the row away and collapses it.
				mCallback.onDismiss(mListView, position);
			}
			row.setTranslationX(0);
			row.setAlpha(1f);
			return true;
		}
		return false;
	}

	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		mListView.onTouchEvent(cancel);
		cancel.recycle();
	}
}
