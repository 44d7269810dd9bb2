/*
 * Binds remote file and folder models to list rows that show an icon, name, date line, selection
 * checkbox and four action buttons: link, download, rename and delete. A parallel list of check
 * flags, one per item, is reset whenever the data is replaced; setMode shows or hides the
 * checkboxes, and getCheckedFiles collects the flagged items. In getView, showByAuth first enables
 * the buttons from the item's authority string, then partition and share rules disable some of
 * them. Each button click is passed to the optional BackClickListener with a type code, the
 * position and the model.
 */
package com.torriza.tongbupan.ui.filelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.base.adapter.SimpleBaseAdapter;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.model.FileInfoModel;
import com.torriza.tongbupan.ui.common.utils.FileOpenUtils;
import com.torriza.tongbupan.ui.common.utils.OperateControllerUtils;
import com.torriza.tongbupan.ui.filelist.listener.BackClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.List;

public class FileInfoModelListAdapter extends SimpleBaseAdapter<FileInfoModel> {
	/**
	 * This list is index-aligned with mListdatas; setChecked, getView and getCheckedFiles all
	 * assume the two lists have the same length.
	 */
	private List<Boolean> mListCheck = new ArrayList<Boolean>();

	@Override
	public void setDatasAndRefresh(List<FileInfoModel> datas) {
		mListdatas = datas;
		mListCheck = new ArrayList<Boolean>();
		for (int i = 0; i < datas.size(); i++) {
			mListCheck.add(false);
		}
		notifyDataSetChanged();
	}

	public FileInfoModelListAdapter(Context context, List<FileInfoModel> datas) {
		super(context, datas);
		for (int i = 0; i < datas.size(); i++) {
			mListCheck.add(false);
		}
	}
	//用于跟进栏操作点击  增加操作
	public FileInfoModelListAdapter(Context context, List<FileInfoModel> datas,BackClickListener listener) {
		super(context, datas);
		// Only this constructor sets the listener; with the other constructor the action buttons
		// do nothing when clicked.
		mListener = listener;
		for (int i = 0; i < datas.size(); i++) {
			mListCheck.add(false);
		}
	}

	public void setChecked(int position) {
		mListCheck.set(position, !mListCheck.get(position));
		notifyDataSetInvalidated();
	}

	public void setAllChecked(boolean bol
			) {
		for (int i = 0; i < mListCheck.size(); i++) {
			mListCheck.set(i, bol);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * True shows every row's checkbox. Flags are kept either way, so leaving the mode does not
	 * clear the selection.
	 */
	public void setMode(boolean bol){
		mCurrentMode = bol;
		notifyDataSetInvalidated();
	}
	public boolean getMode(){
		return mCurrentMode;
	}
	public List<FileInfoModel> getCheckedFiles() {
		List<FileInfoModel> files = new ArrayList<FileInfoModel>();
		for (int i = 0; i < mListCheck.size(); i++) {
			if (mListCheck.get(i)) {
				files.add(mListdatas.get(i));
			}
		}
		return files;
	}
	
	private boolean mCurrentMode = false;
	
	private BackClickListener mListener;

	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_file_list, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final FileInfoModel info = mListdatas.get(position);
		String auth = info.getAuthority();
		String flag = info.getPartition();
		String shareId = info.getShareID();
		System.out.println("flag = "+flag);
		holder.name.setText(info.getFileName());
		// Example for a folder: a company-partition folder whose authority grants everything ends
		// with download disabled by the folder rule, link and rename disabled by the partition
		// rule, and only delete enabled.
		if (info.isDir()) {
			//如果是文件夹按钮权限
		  showByAuth(holder,auth);
			// Order matters here: these disables run after showByAuth, which would otherwise
			// re-enable link and rename. A flag that matches neither partition leaves the icon
			// from the recycled row.
			if(Constants.FLAG_PART_CONPANY.equals(flag)){
				holder.link.setEnabled(false);
				holder.rename.setEnabled(false);
				holder.icon.setImageResource(R.drawable.company_icon);
			}else if(Constants.FLAG_PART_PERSONAL.equals(flag)){
				// In the personal partition, a non-empty share id selects the share icon and
				// disables link and rename, as for company folders.
				if(StringUtils.isEmpty(shareId)){
				holder.icon.setImageResource(R.drawable.icon_yellow_privatefolder);
				}else{
					holder.link.setEnabled(false);
					holder.rename.setEnabled(false);
					holder.icon.setImageResource(R.drawable.share_icon);
				}
			}
			//文件夹不能下载
			holder.download.setEnabled(false);
			holder.date.setText(info.getLastModifiedTime());
		} else {

			String fileName = info.getFileName();
			String end = FileOpenUtils.getEndType(fileName);
			if(!StringUtils.isEmpty(end)){
				FileOpenUtils.setImageResource(holder.icon, end);
			}else{
				holder.icon.setImageResource(R.drawable.default_icon_blank);
			}
			// Download is enabled first, but showByAuth below sets it again from the authority, so
			// the permission decides the final state.
			holder.download.setEnabled(true);
			//判断操作权限
			showByAuth(holder,auth);
			// After the permissions, so company files stay without a link.
			if(Constants.FLAG_PART_CONPANY.equals(flag)){
				holder.link.setEnabled(false);
			}
			holder.date.setText(info.getLastModifiedTime() + " · "
					+ info.getSize());
		}
		// The check state is applied even while the checkbox is hidden, so the flags show
		// correctly when the mode is switched on.
		if (mCurrentMode) {
			holder.checkbox.setVisibility(View.VISIBLE); 
		} else {
			holder.checkbox.setVisibility(View.GONE);
		}
		if (mListCheck.get(position)) {
			holder.checkbox.setChecked(true);
		} else {
			holder.checkbox.setChecked(false);
		}
		// Listeners are replaced on every bind and capture the final position and model, so a
		// recycled row reports the item it shows now rather than the one it showed before.
		holder.link.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//link
				if(mListener!=null){
					mListener.callBack(BackClickListener.LINK, position,info);
				}
			}
		});
		holder.download.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				//download
				if(mListener!=null){
					mListener.callBack(BackClickListener.DOWNLOAD, position,info);
				}
			}
			
		});
		holder.rename.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// rename
				if(mListener!=null){
					mListener.callBack(BackClickListener.RENAME, position,info);
				}
			}
			
		});
		holder.delete.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				//delete
				if(mListener!=null){
					mListener.callBack(BackClickListener.DELETE, position,info);
				}
			}
			
		});
		holder.link.setVisibility(View.INVISIBLE);
		holder.download.setVisibility(View.INVISIBLE);
		holder.rename.setVisibility(View.INVISIBLE);
		holder.delete.setVisibility(View.INVISIBLE);
		return view;
	}

		/**
		 * Sets all four buttons from the authority string and enables or disables each one
		 * explicitly, so no state carries over from a recycled row. The download permission
		 * controls both download and link, so an item without it cannot be linked either.
		 */
		private void showByAuth(ViewHolder holder,String isShare)
		{
			// 9: 下载, 10: 修改, 11: 删除
			if(OperateControllerUtils.isHasController(isShare,Constants.AUTH_DOWNLOAD)){
				holder.download.setEnabled(true);
				holder.link.setEnabled(true);
			}else{
				holder.download.setEnabled(false);
				holder.link.setEnabled(false);
			}
			
			if(OperateControllerUtils.isHasController(isShare,Constants.AUTH_EDIT)){
				holder.rename.setEnabled(true);
			}else{
				holder.rename.setEnabled(false);
			}
			if(OperateControllerUtils.isHasController(isShare,Constants.AUTH_DELETE)){
				holder.delete.setEnabled(true);
			}else{
				holder.delete.setEnabled(false);
			}
			
		}
	private static final class ViewHolder {
		@ViewInject(R.id.iv_file_list_item)
		ImageView icon;
		@ViewInject(R.id.tv_file_list_item_name)
		TextView name;
		@ViewInject(R.id.tv_file_list_item_date)
		TextView date;
		@ViewInject(R.id.ck_file_list_item)
		CheckBox checkbox;
		@ViewInject(R.id.link)
		ImageButton link;
		@ViewInject(R.id.download)
		ImageButton download;
		@ViewInject(R.id.delete)
		ImageButton delete;
		@ViewInject(R.id.rename)
		ImageButton rename;
	}
}
