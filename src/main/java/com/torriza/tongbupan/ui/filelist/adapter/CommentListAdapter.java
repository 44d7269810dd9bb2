/*
 * Fills comment list rows with a message, the author's nickname and the creation time, reusing
 * recycled rows through a holder kept under a keyed tag. The message depends on the comment type:
 * a version-update entry shows generated text, while other types show their stored content.
 */
package com.torriza.tongbupan.ui.filelist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torriza.base.adapter.SimpleBaseAdapter;
import com.torriza.tongbupan.app.db.model.CommentInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.List;

public class CommentListAdapter extends SimpleBaseAdapter<CommentInfo> {
	public CommentListAdapter(Context context, List<CommentInfo> datas) {
		super(context, datas);
	}
	
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater
					.from(mContext)
					.inflate(R.layout.item_comment_list, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			view.setTag(R.id.tag_first, holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag(R.id.tag_first);
		}
		
		CommentInfo model = mListdatas.get(position);
		// The type is compared as a string, so it must not be null. For type "3" the row shows the
		// fixed text 文件更新至v followed by the version number from the extra data, for example
		// 文件更新至v3 when vernum is 3.
		if(model.getType().equals("3")){
			holder.content.setText("文件更新至v"+model.getExtra().getVernum());
		}else if(model.getType().equals("2")){
			holder.content.setText(model.getContent());
		}else{
			holder.content.setText(model.getContent());
		}
		// Every comment must carry extra data, because the nickname is read from it whatever the
		// type.
		holder.creater.setText(model.getExtra().getNickname());
		holder.creater.setTextColor(Color.GRAY);
		holder.createtime.setText(model.getCreated());
		holder.createtime.setTextColor(Color.GRAY);
		return view;
	}
	
	private static final class ViewHolder {
		@ViewInject(R.id.tv_comment_content)
		TextView content;
		@ViewInject(R.id.tv_comment_creater)
		TextView creater;
		@ViewInject(R.id.tv_comment_createtime)
		TextView createtime;
	}
}
