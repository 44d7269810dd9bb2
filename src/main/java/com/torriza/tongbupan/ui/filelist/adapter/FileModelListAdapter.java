/*
 * Binds a list of FileModel entries to item_file_list rows for a folder listing, with a parallel
 * list of check flags kept index-for-index with the data. getView picks the icon and date text,
 * and enables or disables the download, link, rename and delete buttons. It decides these from the
 * item's type, share flag, remote path and permission string. It then wires each button to the
 * BackClickListener with the row's position and item. Selection and edit-mode changes go through
 * notifyDataSetChanged, which this class overrides so every refresh also sends a DEFAULT callback.
 * The root named "公共文件" or "公司文件" (chosen by Session.is_private_cloud) and "收到的共享" can never be
 * checked.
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
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.ui.common.Session;
import com.torriza.tongbupan.ui.common.utils.FileOpenUtils;
import com.torriza.tongbupan.ui.common.utils.OperateControllerUtils;
import com.torriza.tongbupan.ui.filelist.listener.BackClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档节点列表的适配器
 */
public class FileModelListAdapter extends SimpleBaseAdapter<FileModel>{
	/**
	 * 选中节点的集合
	 */
	private List<Boolean> mListCheck = new ArrayList<Boolean>();
	/**
	 * 本列表是否是编辑模式
	 */
	private boolean mIsEditMode = false;
	/**
	 * 回调函数
	 */
	private BackClickListener mBackListener;

	/**
	 * 构造函数
	 * @param context
	 * @param datas
	 */
	public FileModelListAdapter(Context context, List<FileModel> datas) {
		super(context, datas);
		// Seed one false per item so mListCheck.get(position) in getView stays in range; this
		// constructor leaves mBackListener null, so button clicks and refreshes send no callbacks.
		for (int i = 0; i < datas.size(); i++) {
			mListCheck.add(false);
		}
	}
	/**
	 * 构造函数
	 * @param context
	 * @param datas
	 * @param backListener 回调函数
	 */
	public FileModelListAdapter(Context context, List<FileModel> datas, BackClickListener backListener) {
		super(context, datas);
		mBackListener = backListener;
		// Same seeding as the two-argument constructor; the stored listener receives every button
		// click and every refresh from then on.
		for (int i = 0; i < datas.size(); i++) {
			mListCheck.add(false);
		}
	}

	@Override
	public void setDatasAndRefresh(List<FileModel> datas) {
		// Replaces the data and rebuilds the check list from scratch, so all previous selections
		// are dropped; the fresh all-false list matches the new size before the refresh below
		// redraws the rows.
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
		String filename = mListdatas.get(index).getFilename();
		// Items named like the protected roots are forced to unchecked instead of toggled; any
		// other item flips, so calling this twice on the same index restores its original state.
		if((Session.is_private_cloud ? "公共文件" : "公司文件").equals(filename) || "收到的共享".equals(filename)){
			mListCheck.set(index, false);
		}else{
			mListCheck.set(index, !mListCheck.get(index));
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 设置全部节点的选中与非选中状态
	 * @param bol true 全部选中<br>false 全部不选中
	 */
	public void setAllChecked(boolean bol) {
		for (int i = 0; i < mListCheck.size(); i++) {
			String filename = mListdatas.get(i).getFilename();
			// Same protection as setChecked: with bol true, every item except the root chosen by
			// Session.is_private_cloud and "收到的共享" becomes checked.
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
	 * @param iseditmode true 此列表是 编辑模式<br>false 此列表是详细模式
	 */
	public void setEditMode(boolean iseditmode){
		// Redraws so getView shows or hides the checkboxes; the check flags themselves are kept
		// across mode changes.
		mIsEditMode = iseditmode;
		notifyDataSetChanged();
	}
	
	/**
	 * 返回当前模式
	 * @return true 此列表是 编辑模式<br>false 此列表是详细模式
	 */
	public boolean isEditMode(){
		return mIsEditMode;
	}
	
	/**
	 * 获取当前所有选中的节点的对象
	 * @return
	 */
	public List<FileModel> getCheckedFiles(){
		List<FileModel> files = new ArrayList<FileModel>();
		// Walks the flags in order, so the result keeps list order; it is empty when nothing is
		// checked.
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

		// Reuses a recycled row's holder when available; because rows are reused, every branch
		// below must set each view property it can change, or the previous item's state would
		// remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file_list, null);
			holder = new ViewHolder();
			// ViewUtils.inject fills the holder's fields from the @ViewInject ids in the inflated
			// layout.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		final FileModel info = mListdatas.get(position);
		String isShare = info.getIsshare();
		String flag = info.getShareFolderFlag();
		holder.name.setText(info.getFilename());
		// Both the directory and file paths call showByAuth first, resetting every button's
		// enabled state from the permission string on each bind; the type-specific rules after it
		// only turn buttons off, so they can deny what the permission allowed but never allow what
		// it denied.
		if (info.isDir()) {
			// 权限检查
			showByAuth(holder, isShare);

			/****目录不存在下载功能****/
			holder.download.setEnabled(false);
			if (Constants.FLAG_CONPANY.equals(flag)) {
				// 如果是部门共享目录 禁用重命名,共享按钮
				holder.icon.setImageResource(R.drawable.company_icon);
				holder.link.setEnabled(false);
				holder.rename.setEnabled(false);
				// The top-level company or public root, and folders directly under "/收到的共享/",
				// cannot be deleted and show no date.
				if (info.getRemotePath().equals("/" + (Session.is_private_cloud ? "公共文件" : "公司文件") + "/")
						|| info.getRemoteParentFolder().equals("/收到的共享/")) {
					holder.delete.setEnabled(false);
					holder.date.setVisibility(View.GONE);
				}else{
					holder.date.setVisibility(View.VISIBLE);
				}
			}else if (Constants.FLAG_SHARE.equals(flag)) {
				holder.icon.setImageResource(R.drawable.share_icon);
				// The "/收到的共享/" folder itself has link, rename and delete all disabled; its direct
				// children keep link and rename as the permission set them but lose delete.
				if (info.getRemotePath().equals("/收到的共享/")) {
					// "/收到的共享/" 目录不显示日期
					holder.date.setVisibility(View.GONE);
					holder.link.setEnabled(false);
					holder.rename.setEnabled(false);
					holder.delete.setEnabled(false);
				} else if (info.getRemoteParentFolder().equals("/收到的共享/")) {
					// 收到的共享
					holder.date.setVisibility(View.GONE);
					holder.delete.setEnabled(false);
				} else {
					holder.date.setVisibility(View.VISIBLE);
				}
			} else {
				holder.icon.setImageResource(R.drawable.icon_yellow_privatefolder);
				holder.date.setVisibility(View.VISIBLE);
 			}
			/****目录不存在下载功能****/
			holder.icon_already_downloaded.setVisibility(View.GONE);
			/**** 最后一次更新使时间 ****/
			String lastModifiedTimeStr = info.getLastModifiedTime();
			// A null or empty time string falls back to 0, which is passed to longDateToString; a
			// non-numeric string makes Long.valueOf throw NumberFormatException.
			long lastModifiedTime = 0;
			if(lastModifiedTimeStr != null && !lastModifiedTimeStr.isEmpty()){
				lastModifiedTime = Long.valueOf(lastModifiedTimeStr);
			}
			holder.date.setText(DateUtils.longDateToString(lastModifiedTime));
		} else {
			// Enabled here, but showByAuth right after overrides it from the download permission,
			// so a file without that permission still ends up disabled.
			holder.download.setEnabled(true);
			/**** 权限检查 ****/
			showByAuth(holder, isShare);
			/**** 共享目录下的文件禁用分享与重命名 ****/
			if(Constants.FLAG_CONPANY.equals(flag) || Constants.FLAG_SHARE.equals(flag)){
				// Files inside company or share folders lose link and rename whatever the
				// permission says, while download and delete stay as showByAuth set them.
				holder.link.setEnabled(false);
				holder.rename.setEnabled(false);
			}
			
			/**** 图标 ****/
			String fileName = info.getFilename();
			// Files with an extension from FileOpenUtils.getEndType get a type icon; an empty
			// result falls back to the blank icon.
			String end = FileOpenUtils.getEndType(fileName);
			if (!StringUtils.isEmpty(end)) {
				FileOpenUtils.setImageResource(holder.icon, end);
			} else {
				holder.icon.setImageResource(R.drawable.default_icon_blank);
			}
			/**** 文件是否以及下载 ****/
			if (BaseDao.isDownloadedSuccess(info.getRemotePath())) {
				// The downloaded marker comes from BaseDao.isDownloadedSuccess on the remote path,
				// queried on each bind.
				holder.icon_already_downloaded.setVisibility(View.VISIBLE);
			} else {
				holder.icon_already_downloaded.setVisibility(View.GONE);
			}
			holder.date.setVisibility(View.VISIBLE);
			// File rows show the version value formatted as a date, then " · " and the size
			// formatted by doubleToFilesize.
			holder.date.setText(DateUtils.longDateToString(info.getVersion()) + " · "
					+ StringUtils.doubleToFilesize(info.getSize()));
		}
		
		// 编辑模式
		if (mIsEditMode) {
			String filename = info.getFilename();
			// In edit mode the protected roots use INVISIBLE rather than GONE, keeping their row
			// layout aligned with checkable rows while offering no checkbox; outside edit mode all
			// checkboxes are GONE.
			if((Session.is_private_cloud ? "公共文件" : "公司文件").equals(filename) || "收到的共享".equals(filename)){
				holder.checkbox.setVisibility(View.INVISIBLE);
			}else{
				holder.checkbox.setVisibility(View.VISIBLE);
			}
		} else {
			holder.checkbox.setVisibility(View.GONE);
		}
		// The check state is written on every bind, not only in edit mode, because recycled rows
		// carry the previous item's checkbox state.
		if (mListCheck.get(position)) {
			holder.checkbox.setChecked(true);
		} else {
			holder.checkbox.setChecked(false);
		}
		
		// 设置回调函数
		// 1.分享
		holder.link.setOnClickListener(new View.OnClickListener() {
			// Listeners are replaced on every bind and capture the final position and info, so a
			// recycled row reports the item it currently shows.
			@Override
			public void onClick(View v) {
				if (mBackListener != null)
					mBackListener.callBack(BackClickListener.LINK, position, info);
			}
		});
		// 2.离线
		if (info.isOffLine()) {
			// The download image follows the item's offline flag and is set whether or not the
			// button is enabled.
			holder.download.setImageResource(R.drawable.icon_offline_marked_selector);
		} else {
			holder.download.setImageResource(R.drawable.icon_offline_unmarked_selector);
		}
		holder.download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBackListener != null)
					mBackListener.callBack(BackClickListener.DOWNLOAD, position, info);
			}
		});
		// 3.重命名
		holder.rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBackListener != null)
					mBackListener.callBack(BackClickListener.RENAME, position, info);
			}
		});
		// 4.删除
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBackListener != null)
					mBackListener.callBack(BackClickListener.DELETE, position, info);
			}
		});

		return convertView;
	}

	/**
	 * 依据用户的操作权限来进行显示
	 */
	private void showByAuth(ViewHolder holder,String isShare) {
		
		// The same isShare string is checked against three permission constants: download
		// permission controls both download and link, edit controls rename, delete controls
		// delete. Each branch sets true or false explicitly so a recycled row never keeps the
		// previous item's state.
		if(OperateControllerUtils.isHasController(isShare, Constants.AUTH_DOWNLOAD)){
			holder.download.setEnabled(true);
			holder.link.setEnabled(true);
		}else{
			holder.download.setEnabled(false);
			holder.link.setEnabled(false);
		}
		
		if(OperateControllerUtils.isHasController(isShare, Constants.AUTH_EDIT)){
			holder.rename.setEnabled(true);
		}else{
			holder.rename.setEnabled(false);
		}
		
		if(OperateControllerUtils.isHasController(isShare, Constants.AUTH_DELETE)){
			holder.delete.setEnabled(true);
		}else{
			holder.delete.setEnabled(false);
		}
	}

	/**
	 * Holds the views of one row, filled once by ViewUtils.inject and stored as the row's tag.
	 */
	private static final class ViewHolder {
		@ViewInject(R.id.ck_file_list_item)
		CheckBox checkbox;
		@ViewInject(R.id.iv_file_list_item)
		ImageView icon;
		@ViewInject(R.id.icon_already_downloaded)
		ImageView icon_already_downloaded;
		@ViewInject(R.id.tv_file_list_item_name)
		TextView name;
		@ViewInject(R.id.tv_file_list_item_date)
		TextView date;
		@ViewInject(R.id.front)
		LinearLayout front;
		@ViewInject(R.id.back)
		LinearLayout back;
		@ViewInject(R.id.download)
		ImageButton download;
		@ViewInject(R.id.link)
		ImageButton link;
		@ViewInject(R.id.rename)
		ImageButton rename;
		@ViewInject(R.id.delete)
		ImageButton delete;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Every refresh from this adapter, including selection and mode changes, sends DEFAULT
		// with position 0 and a null item, so the listener must not read the item for that code.
		super.notifyDataSetChanged();
		if(mBackListener != null){
			mBackListener.callBack(BackClickListener.DEFAULT, 0, null);
		}
	}
}
