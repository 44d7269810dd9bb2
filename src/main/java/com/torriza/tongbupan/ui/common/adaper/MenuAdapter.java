/*
 * Adapts a list of MenuEnum entries to rows showing each entry's icon and name. Row views are
 * recycled through a ViewHolder, and the row whose position equals mCurrentPostion is highlighted.
 * setChecked moves that highlight and redraws the list.
 */
package com.torriza.tongbupan.ui.common.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.base.adapter.SimpleBaseAdapter;
import com.torriza.tongbupan.ui.common.enums.MenuEnum;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.List;

public class MenuAdapter extends SimpleBaseAdapter<MenuEnum> {
	/**
	 * Position of the highlighted row, starting at the first item; it is public, so callers can
	 * also read it directly.
	 */
	public int mCurrentPostion = 0;

	public MenuAdapter(Context context, List<MenuEnum> mdatas) {
		super(context, mdatas);
	}

	public void setChecked(int postion) {
		mCurrentPostion = postion;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int postion, View view, ViewGroup group) {
		MenuAdapter.ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(super.mContext).inflate(
					R.layout.item_menu_setting, null);
			holder = new MenuAdapter.ViewHolder();
			ViewUtils.inject(holder, view);
			// Two tag keys keep the holder and the bound MenuEnum apart on the same view;
			// tag_second lets a click handler get the entry back from the row.
			view.setTag(R.id.tag_first, holder);
		} else {
			holder = (MenuAdapter.ViewHolder) view.getTag(R.id.tag_first);
		}
		MenuEnum menu = super.mListdatas.get(postion);
		holder.icon.setImageResource(menu.getDrawable());
		holder.name.setText(menu.getName());
		view.setTag(R.id.tag_second, menu);

		// 高亮当前选中项
		if (mCurrentPostion == postion) {
			view.setBackgroundColor(mContext.getResources().getColor(
					R.color.background_transparent_dark));
		} else {
			view.setBackgroundColor(mContext.getResources().getColor(
					R.color.transparent));
		}

		return view;
	}

	private static final class ViewHolder {
		@ViewInject(R.id.iv_menu_setting_item)
		ImageView icon;
		@ViewInject(R.id.tv_menu_setting_item)
		TextView name;

	}

}
