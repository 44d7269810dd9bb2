/*
 * Builds the spinner rows for AuthorityEnum values. When the spinner hands back a recycled row,
 * getView reads that row's ViewHolder from the R.id.tag_first tag. Otherwise it inflates
 * item_authority, lets xUtils fill the holder's TextView, and tags the row with it. Either way the
 * row then shows the name of the value at that position in mListdatas.
 */
package com.torriza.tongbupan.ui.filelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torriza.base.adapter.SimpleBaseAdapter;
import com.torriza.tongbupan.ui.filelist.enums.AuthorityEnum;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.List;

/**
 * Spinner rows of the invite screen: one AuthorityEnum per row, showing its name. The same row is
 * used for the closed spinner and its drop-down.
 */
public class AuthorityListAdapter extends SimpleBaseAdapter<AuthorityEnum> {

	public AuthorityListAdapter(Context context, List<AuthorityEnum> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_authority, parent, false);
			holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			// The holder is keyed under tag_first, so the reuse branch must read the same key or
			// it gets null back.
			view.setTag(R.id.tag_first, holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag(R.id.tag_first);
		}
		// Positions come from the spinner and index straight into the list passed to the
		// constructor.
		AuthorityEnum authority = mListdatas.get(position);
		holder.name.setText(authority.getName());
		return view;
	}

	private static final class ViewHolder {
		@ViewInject(R.id.tv_authority_item)
		TextView name;
	}
}
