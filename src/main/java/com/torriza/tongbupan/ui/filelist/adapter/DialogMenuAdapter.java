/*
 * Builds the rows of a sub-menu dialog from a list of SubMenuEnum values. On first use getView
 * inflates item_dialog_menu, lets xUtils fill a ViewHolder with its ImageView and TextView, and
 * stores the holder on the row under R.id.tag_first. When a recycled row comes back, the holder is
 * read from that same tag. The icon and label are then set from the value at that position.
 */
package com.torriza.tongbupan.ui.filelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.base.adapter.SimpleBaseAdapter;
import com.torriza.tongbupan.ui.filelist.enums.SubMenuEnum;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.List;

/**
 * Rows of the bottom sub-menu dialogs: icon and name of each SubMenuEnum.
 */
public class DialogMenuAdapter extends SimpleBaseAdapter<SubMenuEnum> {

	public DialogMenuAdapter(Context context, List<SubMenuEnum> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_dialog_menu, parent, false);
			holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			// The reuse branch below casts whatever is stored under tag_first, so only a
			// ViewHolder may be stored there.
			view.setTag(R.id.tag_first, holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag(R.id.tag_first);
		}
		SubMenuEnum menu = mListdatas.get(position);
		// getDrawable yields a resource id, which setImageResource resolves to the icon itself.
		holder.icon.setImageResource(menu.getDrawable());
		holder.name.setText(menu.getName());
		return view;
	}

	private static final class ViewHolder {
		@ViewInject(R.id.iv_dialog_menu_item)
		ImageView icon;
		@ViewInject(R.id.tv_dialog_menu_item)
		TextView name;
	}
}
