/*
 * Binds recently opened FileModel entries to item_file_list rows, keeping one check flag per item
 * at the same index. Each bind hides the download, link and rename buttons and enables delete,
 * then picks the icon and date text from the item's type and share flag. Edit mode shows a
 * checkbox on every row, while setChecked and setAllChecked keep the protected root names
 * unchecked. Click listeners send LINK, DOWNLOAD, RENAME or DELETE with the row position and item
 * when a listener is set.
 */
package com.torriza.tongbupan.ui.filelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriza.base.adapter.SimpleBaseAdapter;
import com.torriza.base.utils.DateUtils;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.ui.common.Session;
import com.torriza.tongbupan.ui.common.utils.FileOpenUtils;
import com.torriza.tongbupan.ui.filelist.listener.BackClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近文档列表的适配器
 */
public class LatelyOpenFileListAdapter extends SimpleBaseAdapter<FileModel> {
	/**
	 * 选中节点的集合
	 */
	private List<Boolean> mListCheck = new ArrayList<Boolean>();
	/**
	 * 本列表是否是编辑模式
	 */
	private boolean mCurrentMode = false;
	/**
	 * 回调函数
	 */
	private BackClickListener mListener;
	
	/**
	 * 构造函数
	 * @param context
	 * @param datas
	 * @param backListener 回调函数
	 */
	public LatelyOpenFileListAdapter(Context context, List<FileModel> datas, BackClickListener backListener) {
		super(context, datas);
		mListener = backListener;
		// One false flag per item so getView's mListCheck.get(position) stays in range;
		// backListener may be null, in which case clicks do nothing.
		for (int i = 0; i < datas.size(); i++) {
			mListCheck.add(false);
		}
	}

	@Override
	public void setDatasAndRefresh(List<FileModel> datas) {
		// Swaps in the new data and a fresh all-false flag list of the same size, so earlier
		// selections are lost.
		super.mListdatas = datas;
		mListCheck = new ArrayList<Boolean>();
		for (int i = 0; i < datas.size(); i++) {
			mListCheck.add(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * 设置<code>index</code>处节点的选中与非选中状态
	 * @param index
	 */
	public void setChecked(int index) {
		System.out.println("LatelyOpenFileListAdapter.setChecked index : " + index);
		String filename = mListdatas.get(index).getFilename();
		// The protected root names stay unchecked; other items toggle, so a second call on the
		// same index undoes the first.
		if((Session.is_private_cloud ? "公共文件" : "公司文件").equals(filename) || "收到的共享".equals(filename)){
			mListCheck.set(index, false);
		}else{
			mListCheck.set(index, !mListCheck.get(index));
		}
		// Refreshes with notifyDataSetInvalidated, as setMode does, while setAllChecked and
		// setDatasAndRefresh use notifyDataSetChanged.
		notifyDataSetInvalidated();
	}

	/**
	 * 设置全部节点的选中与非选中状态
	 * @param bol true 全部选中<br>false 全部不选中
	 */
	public void setAllChecked(boolean bol) {
		for (int i = 0; i < mListCheck.size(); i++) {
			String filename = mListdatas.get(i).getFilename();
			// Same name rule as setChecked, applied to every index.
			if((Session.is_private_cloud ? "公共文件" : "公司文件").equals(filename) || "收到的共享".equals(filename)){
				mListCheck.set(i, false);
			}else{
				mListCheck.set(i, bol);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 设置此列表的模式
	 * @param bol true 此列表是 编辑模式<br>false 此列表是详细模式
	 */
	public void setMode(boolean bol){
		// Only the flag changes; existing checks are kept and shown again when edit mode returns.
		this.mCurrentMode = bol;
		notifyDataSetInvalidated();
	}
	
	/**
	 * 返回当前模式
	 * @return true 此列表是 编辑模式<br>false 此列表是详细模式
	 */
	public boolean getMode(){
		return mCurrentMode;
	}
	
	/**
	 * 获取当前所有选中的节点的对象
	 * @return
	 */
	public List<FileModel> getCheckedFiles(){
		List<FileModel> files = new ArrayList<FileModel>();
		// Returns checked items in list order, or an empty list when none are checked.
		for (int i = 0; i < mListCheck.size(); i++) {
			if(mListCheck.get(i)){
				files.add(mListdatas.get(i));
			}
		}
		return files;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Recycled rows reuse the holder from the tag, so each property below is set on every
		// bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file_list, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		final FileModel info = mListdatas.get(position);
		String flag = info.getShareFolderFlag();
		holder.name.setText(info.getFilename());
		// Called on every bind so the three action buttons stay hidden and delete enabled even on
		// recycled rows; INVISIBLE keeps their space in the layout.
		showBackView(holder);
		// 图标
		if (info.isDir()) {
			// Company-flagged folders never show a date; share-flagged folders hide it only for
			// the one named "收到的共享"; all others show it. The text is still set from getVersion in
			// every case.
			if (Constants.FLAG_CONPANY.equals(flag)) {
				holder.icon.setImageResource(R.drawable.company_icon);
				holder.date.setVisibility(View.GONE);
			} else if (Constants.FLAG_SHARE.equals(flag)) {
				holder.icon.setImageResource(R.drawable.share_icon);
				if("收到的共享".equals(info.getFilename())){
					holder.date.setVisibility(View.GONE);
				}else{
					holder.date.setVisibility(View.VISIBLE);
				}
			} else {
				holder.icon.setImageResource(R.drawable.icon_yellow_privatefolder);
				holder.date.setVisibility(View.VISIBLE);
			}
			holder.date.setText(DateUtils.longDateToString(info.getVersion()));
		} else {
			String fileName = info.getFilename();
			String end = FileOpenUtils.getEndType(fileName);
			if(!StringUtils.isEmpty(end)){
				FileOpenUtils.setImageResource(holder.icon, end);
			} else{
				holder.icon.setImageResource(R.drawable.default_icon_blank);
			}
			holder.date.setVisibility(View.VISIBLE);
			// Files show the version date, " · ", and the size from doubleToFilesize.
			holder.date.setText(DateUtils.longDateToString(info.getVersion()) + " · " + StringUtils.doubleToFilesize(info.getSize()));
		} 
		
		// 编辑模式
		if (mCurrentMode) {
			// Every row gets a checkbox in edit mode, including the protected root names, whose
			// flag setChecked still holds at false.
			holder.checkbox.setVisibility(View.VISIBLE);
		} else {
			holder.checkbox.setVisibility(View.GONE);
		}
		// Set on each bind because a recycled checkbox keeps the previous item's state.
		if (mListCheck.get(position)) {
			holder.checkbox.setChecked(true);
		} else {
			holder.checkbox.setChecked(false);
		}
		
		// 设置回调函数
		// 1.分享
		holder.link.setOnClickListener(new View.OnClickListener() {
			// Each listener captures the final position and info, so a reused row reports the item
			// it currently shows.
			@Override
			public void onClick(View v) {
				if(mListener != null) mListener.callBack(BackClickListener.LINK, position,info);
			}
		});
		// 2.离线
		if (info.isOffLine()) {
			// The download image follows the offline flag even though showBackView keeps the
			// button hidden.
			holder.download.setImageResource(R.drawable.icon_offline_marked_selector);
		} else {
			holder.download.setImageResource(R.drawable.icon_offline_unmarked_selector);
		}
		holder.download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null) mListener.callBack(BackClickListener.DOWNLOAD,position,info);
			}
		});
		// 3.重命名
		holder.rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null) mListener.callBack(BackClickListener.RENAME,position,info);
			}
		});
		// 4.删除
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null) mListener.callBack(BackClickListener.DELETE,position,info);
			}
		});
		
		return convertView;
	}

	private static final class ViewHolder {
		@ViewInject(R.id.ck_file_list_item)
		CheckBox checkbox;
		@ViewInject(R.id.iv_file_list_item)
		ImageView icon;
		@ViewInject(R.id.tv_file_list_item_name)
		TextView name;
		@ViewInject(R.id.tv_file_list_item_date)
		TextView date;
		@ViewInject(R.id.front)
		LinearLayout front;
		@ViewInject(R.id.download)
		ImageButton download;
		@ViewInject(R.id.link)
		ImageButton link;
		@ViewInject(R.id.rename)
		ImageButton rename;
		@ViewInject(R.id.delete)
		ImageButton delete;
	}
	
	/**
	 * 隐藏某些按钮只显示删除按钮
	 * @param holder
	 */
	private void showBackView(ViewHolder holder){
		holder.download.setVisibility(View.INVISIBLE);
		holder.link.setVisibility(View.INVISIBLE);
		holder.rename.setVisibility(View.INVISIBLE);
		// Delete is the only action left enabled; nothing later in getView disables it.
		holder.delete.setEnabled(true);
	}
}
