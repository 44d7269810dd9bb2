/*
 * A ListView that sizes itself to show every row, because onMeasure replaces the height constraint
 * it receives.
 */
package com.torriza.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures all of its rows instead of scrolling them, for a list placed inside
 * another scrolling layout (the left sliding menu).
 */
public class UnScrollListView extends ListView {

	public UnScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The width spec passes through unchanged; only the height spec is replaced.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec can carry makes ListView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Passing the widened spec to ListView's own measuring makes it add up the heights of all
		// rows rather than fitting the given height.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
