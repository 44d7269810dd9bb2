/*
 * Shows remote folders in a picker dialog, each with a name and an icon chosen from its
 * share-folder flag. setDatasAndRefresh swaps in a new list without sorting, and getView reuses
 * rows through a holder kept under a keyed tag. No selection state is kept, so getCheckedFiles
 * always returns a new empty list.
 */
package com.torriza.tongbupan.ui.filelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.base.adapter.SimpleBaseAdapter;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.model.FileInfoModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.List;

public class DialogNetFileListAdapter extends SimpleBaseAdapter<FileInfoModel> {

	@Override
	public void setDatasAndRefresh(List<FileInfoModel> datas) {
		// Nothing else is rebuilt here because this adapter has no per-row flags that must stay
		// aligned with the data.
		mListdatas = datas;
		notifyDataSetChanged();
	}

	public DialogNetFileListAdapter(Context context, List<FileInfoModel> datas) {
		super(context, datas);
	}

	public List<FileInfoModel> getCheckedFiles() {
		return new ArrayList<FileInfoModel>();
	}
	

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_dialog_net_file_list, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			view.setTag(R.id.tag_first, holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag(R.id.tag_first);
		}
		FileInfoModel model = mListdatas.get(position);
//		1 代表共享文件
//		2 代表公司文件
		String flag = model.getShareFolderFlag();
		// FLAG_CONPANY.equals is used so a null flag falls through to the private-folder icon, as
		// does any value other than "1" or "2".
		if(Constants.FLAG_CONPANY.equals(flag)){
			holder.icon.setImageResource(R.drawable.company_icon);
		}else if(Constants.FLAG_SHARE.equals(flag)){
			holder.icon.setImageResource(R.drawable.share_icon);
		}else{
			holder.icon.setImageResource(R.drawable.icon_yellow_privatefolder);
		}
		// A model without a file name falls back to its path, so the row never keeps the name left
		// over from the recycled view.
		if(StringUtils.isEmpty(model.getFileName())){
			holder.name.setText(model.getPath());
		}else{
			holder.name.setText(model.getFileName());
		}
		view.setTag(R.id.tag_second);
		return view;	
	}

	private static final class ViewHolder {
		@ViewInject(R.id.iv_dialog_file_list_item)
		ImageView icon;
		@ViewInject(R.id.tv_dialog_file_list_item_name)
		TextView name;
	}
}
