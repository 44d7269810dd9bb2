/*
 * Lists local files and folders for selection in a dialog, keeping a parallel list of check flags
 * with one entry per item, aligned by index. setDatasAndRefresh sorts the new list and resets
 * every flag to false. setChecked, setAllChecked and getCheckedFiles read or change flags by
 * position, and getView shows a checkbox only for regular files and sets its state from the flag.
 */
package com.torriza.tongbupan.ui.filelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.base.adapter.SimpleBaseAdapter;
import com.torriza.base.utils.SortList;
import com.torriza.base.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DialogFileListAdapter extends SimpleBaseAdapter<File> {
	/**
	 * This list must stay the same length as mListdatas, because every method indexes both lists
	 * with the same position.
	 */
	private List<Boolean> mListCheck = new ArrayList<Boolean>();

	@Override
	public void setDatasAndRefresh(List<File> datas) {
		// 按 isFile 降序排序
		new SortList<File>().sort(datas, "isFile", "desc");
		mListdatas = datas;
		mListCheck = new ArrayList<Boolean>();
		for (int i = 0; i < datas.size(); i++) {
			mListCheck.add(false);
		}
		notifyDataSetChanged();
	}

	public DialogFileListAdapter(Context context, List<File> datas) {
		super(context, datas);
		for (int i = 0; i < datas.size(); i++) {
			mListCheck.add(false);
		}
	}

	/**
	 * Toggles a single flag; a position outside the list throws from ArrayList.get or set.
	 */
	public void setChecked(int position) {
		mListCheck.set(position, !mListCheck.get(position));
		notifyDataSetInvalidated();
	}

	/**
	 * Only regular files change here, so a folder flag set earlier through setChecked survives a
	 * select-all or clear-all.
	 */
	public void setAllChecked(boolean bol
			) {
		for (int i = 0; i < mListCheck.size(); i++) {
			if(mListdatas.get(i).isFile()){
				mListCheck.set(i, bol);
			}
		}
		notifyDataSetInvalidated();
	}
	/**
	 * Returns the checked items in list order, in a new list.
	 */
	public List<File> getCheckedFiles() {
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < mListCheck.size(); i++) {
			if (mListCheck.get(i)) {
				files.add(mListdatas.get(i));
			}
		}
		return files;
	}
	

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_dialog_file_list, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			view.setTag(R.id.tag_first, holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag(R.id.tag_first);
		}
		File info = mListdatas.get(position);
		holder.name.setText(info.getName());
		holder.size.setText(StringUtils.doubleToFilesize(info.length()));
		// A path that is neither a folder nor a file, such as one removed since listing, keeps the
		// icon and checkbox visibility of the recycled row.
		if (info.isDirectory()) {
			holder.icon.setImageResource(R.drawable.icon_yellow_privatefolder);
			holder.checkbox.setVisibility(View.GONE);
		
		} else if (info.isFile()) {
			holder.icon.setImageResource(R.drawable.default_icon_blank);
			holder.checkbox.setVisibility(View.VISIBLE);
		}
		// Both branches set the state because a recycled row keeps the checkbox state of the item
		// it showed before.
		if (mListCheck.get(position)) {
			holder.checkbox.setChecked(true);
		} else {
			holder.checkbox.setChecked(false);
		}
		view.setTag(R.id.tag_second);
		return view;
	}

	private static final class ViewHolder {
		@ViewInject(R.id.iv_dialog_file_list_item)
		ImageView icon;
		@ViewInject(R.id.tv_dialog_file_list_item_name)
		TextView name;
		@ViewInject(R.id.tv_dialog_file_list_item_size)
		TextView size;
		@ViewInject(R.id.ck_dialog_file_list_item)
		CheckBox checkbox;
	}
}
