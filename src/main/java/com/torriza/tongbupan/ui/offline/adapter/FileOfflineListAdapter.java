/*
 * Backs a list view of offline file entries, building each row from a FileModel and keeping one
 * checked flag per row for multi-select. The flag list runs parallel to the data list: the
 * constructor fills it with false, and setDatasAndRefresh rebuilds it whenever the data is
 * swapped, so data should be replaced through that method. setMode switches edit mode, which only
 * changes checkbox visibility in getView. setChecked and setAllChecked change the flags, and
 * getCheckedFiles reads them back. Row button taps are passed to the BackClickListener with an
 * action constant, the row position and its model.
 */
package com.torriza.tongbupan.ui.offline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.base.adapter.SimpleBaseAdapter;
import com.torriza.base.utils.DateUtils;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.app.service.TransferManager;
import com.torriza.tongbupan.app.service.TransferService;
import com.torriza.tongbupan.ui.common.Session;
import com.torriza.tongbupan.ui.common.utils.FileOpenUtils;
import com.torriza.tongbupan.ui.filelist.listener.BackClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileOfflineListAdapter extends SimpleBaseAdapter<FileModel>{
	/**
	 * Receives LINK, DOWNLOAD, RENAME and DELETE taps; when null, taps do nothing.
	 */
	private BackClickListener mListener;
	/**
	 * One flag per data row, indexed by position; it must stay the same size as mListdatas or
	 * getView and getCheckedFiles index out of range.
	 */
	private List<Boolean> mListCheck = new ArrayList<Boolean>();
	/**
	 * True while in edit mode, where checkboxes are shown.
	 */
	private boolean mCurrentMode = false;
	public FileOfflineListAdapter(Context context,List<FileModel> datas,BackClickListener listener){
		super(context,datas);
		mListener = listener;
		for(int i = 0; i < datas.size(); i++){
			mListCheck.add(false);
		}
	}
	
	@Override
	public void setDatasAndRefresh(List<FileModel> datas){
		// The flag list is replaced as well, so old selections never carry over; a new list of 4
		// items starts as [false,false,false,false].
		mListdatas = datas;
		mListCheck = new ArrayList<Boolean>();
		for(int i = 0; i < datas.size(); i++){
			mListCheck.add(false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles one row's flag. Rows named as the public or company folder (chosen by
	 * Session.is_private_cloud) or as the received-shares folder are reset to false instead, so
	 * they can never be selected.
	 */
	public void setChecked(int position){
		String flag = mListdatas.get(position).getFilename();
		if((Session.is_private_cloud ? "公共文件" : "公司文件").equals(flag)||"收到的共享".equals(flag)){
			mListCheck.set(position, false);
		}else{
			mListCheck.set(position, !mListCheck.get(position));
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Sets every row to bol with the same reserved-folder exception; three rows where row 0 is the
	 * received-shares folder give [false,true,true] for setAllChecked(true).
	 */
	public void setAllChecked(boolean bol){
		for(int i = 0; i < mListCheck.size(); i++){
			String flag = mListdatas.get(i).getFilename();
			if((Session.is_private_cloud ? "公共文件" : "公司文件").equals(flag)||"收到的共享".equals(flag)){
				mListCheck.set(i, false);
			}else{
				mListCheck.set(i, bol);
			}
		}
		this.notifyDataSetChanged();
	}
	
	public void setMode(boolean bol){
		mCurrentMode = bol;
		// Invalidated rather than changed, so the list rebuilds its rows and every checkbox picks
		// up the new visibility.
		this.notifyDataSetInvalidated();
	}
	
	public boolean getMode(){
		return mCurrentMode;
	}
	
	/**
	 * Returns the models whose flag is set, in list order; the result is empty when nothing is
	 * checked.
	 */
	public List<FileModel> getCheckedFiles(){
		List<FileModel> files = new ArrayList<FileModel>();
		for(int i = 0; i < mListCheck.size(); i++){
			if(mListCheck.get(i)){
				files.add(mListdatas.get(i));
			}
		}
		return files;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated only when no recycled view is passed in; otherwise the holder stored
		// in the view's tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_offline_file_list, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		final FileModel info = mListdatas.get(position);
		String flag = info.getShareFolderFlag();
		holder.name.setText(info.getFilename());
		if (info.isDir()) {// 文件夹
			if (Constants.FLAG_CONPANY.equals(flag)) {// 公司文件
				holder.icon.setImageResource(R.drawable.company_icon);
			} else if (Constants.FLAG_SHARE.equals(flag)) {// 共享文件夹
				holder.icon.setImageResource(R.drawable.share_icon);
			} else {
				holder.icon.setImageResource(R.drawable.icon_yellow_privatefolder);
			}
			holder.date.setText(DateUtils.longDateToString(info.getVersion()));
		} else {// 文件
			String fileName = info.getFilename();
			String end = FileOpenUtils.getEndType(fileName);
			if (!StringUtils.isEmpty(end)) {
				FileOpenUtils.setImageResource(holder.icon, end);
			} else {// 文件没有扩展名
				holder.icon.setImageResource(R.drawable.default_icon_blank);
			}
			holder.date.setText(DateUtils.longDateToString(info.getVersion())
					+ "   " + StringUtils.doubleToFilesize(info.getSize()));
		}
		// The update button starts hidden on each bind; tapping it hides it again before the
		// download starts.
		holder.update.setVisibility(View.GONE);
		holder.update.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				// Downloads the file again to its stored local path through the shared download
				// manager.
				String target = info.getLocalPath();
				TransferManager manager = TransferService.getDownloadManager(mContext);
				try {
					manager.addNewDownload(info, target,new RequestCallBack<File>(){

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// The progress bar's max and progress come from the byte counts cast
							// to int.
							holder.progressbar.setMax((int)total);
							holder.progressbar.setProgress((int)current);
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							holder.progressbar.setVisibility(View.GONE);
							// On success the entry's version becomes the current time, which the
							// date text shows the next time the row is bound, and the record is
							// saved to the database.
							info.setVersion(System.currentTimeMillis());
							BaseDao.saveOrUpdateDBRecord(info);
							Toast.makeText(mContext, "更新成功", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							
						}});
				} catch (DbException e) {
					e.printStackTrace();
				}
			}});
		// In edit mode, reserved folders get INVISIBLE rather than GONE, so they keep the same
		// alignment as selectable rows. Outside edit mode, GONE removes the checkbox.
		if (mCurrentMode) {// 编辑模式
			String filename = info.getFilename();
			if ((Session.is_private_cloud ? "公共文件" : "公司文件").equals(filename) || "收到的共享".equals(filename)) {
				holder.checkbox.setVisibility(View.INVISIBLE);
			} else {
				holder.checkbox.setVisibility(View.VISIBLE);
			}
		} else {
			holder.checkbox.setVisibility(View.GONE);
		}
		// The checked state is set from mListCheck on every bind because a recycled row may still
		// show the previous row's state.
		if (mListCheck.get(position)) {
			holder.checkbox.setChecked(true);
		} else {
			holder.checkbox.setChecked(false);
		}
		// Each listener captures this bind's final position and model, so a tap reports the row it
		// was bound for.
		holder.link.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mListener != null ){
					mListener.callBack(BackClickListener.LINK, position, info);
				}
			}});
		// The marked or unmarked selector shows whether the entry is set for offline use.
		if(info.isOffLine()){
			holder.download.setImageResource(R.drawable.icon_offline_marked_selector);
		}else{
			holder.download.setImageResource(R.drawable.icon_offline_unmarked_selector);
		}
		holder.download.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mListener != null ){
					mListener.callBack(BackClickListener.DOWNLOAD, position, info);
				}
			}
		});
		holder.rename.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mListener != null ){
					mListener.callBack(BackClickListener.RENAME, position, info);
				}
			}
		});
		holder.delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mListener != null ){
					mListener.callBack(BackClickListener.DELETE, position, info);
				}
			}
		});
		// All four action buttons end up invisible although their listeners are bound above.
		holder.link.setVisibility(View.INVISIBLE);
		holder.download.setVisibility(View.INVISIBLE);
		holder.rename.setVisibility(View.INVISIBLE);
		holder.delete.setVisibility(View.INVISIBLE);
		return convertView;
	}
	
	/**
	 * Holds a row's child views, filled by ViewUtils.inject from the ViewInject ids, so the
	 * lookups are not repeated on each bind.
	 */
	private static final class ViewHolder {
		@ViewInject(R.id.iv_file_list_item)
		ImageView icon;
		@ViewInject(R.id.tv_file_list_item_name)
		TextView name;
		@ViewInject(R.id.tv_file_list_item_date)
		TextView date;
		@ViewInject(R.id.ck_file_list_item)
		CheckBox checkbox;
		@ViewInject(R.id.tv_file_list_item_update)
		Button update;
		@ViewInject(R.id.link)
		ImageButton link;
		@ViewInject(R.id.download)
		ImageButton download;
		@ViewInject(R.id.rename)
		ImageButton rename;
		@ViewInject(R.id.delete)
		ImageButton delete;
		@ViewInject(R.id.download_pb)
		ProgressBar progressbar;
	}
}
