/*
 * Binds each cooperation record to a list row that shows the collaborator's nickname on one line
 * and their role and invitation date on the other. getView reuses a recycled row when one is
 * supplied; otherwise it inflates the layout and injects its views into a holder. It then fills
 * the two text views from the record at that position.
 */
package com.torriza.tongbupan.ui.filelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.base.adapter.SimpleBaseAdapter;
import com.torriza.base.utils.DateUtils;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.CooperationInfo;
import com.torriza.tongbupan.ui.common.utils.OperateControllerUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.List;

public class CollorationListAdapter extends SimpleBaseAdapter<CooperationInfo> {
	public CollorationListAdapter(Context context, List<CooperationInfo> datas) {
		super(context, datas);
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_inform_share_list, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, view);
			// The holder is stored under a keyed tag, which leaves the view's plain tag free, so
			// the recycled branch must read it back with the same key.
			view.setTag(R.id.tag_first, holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag(R.id.tag_first);
		}
		CooperationInfo model = mListdatas.get(position);
		holder.name.setText(BaseDao.getAppContext().getResources()
				.getString(R.string.nickname)
				+ ":" + model.getNickName());
		// Label strings come from the application context's resources, not mContext. The role id
		// is turned into text by OperateControllerUtils, and three spaces separate that text from
		// the invite-date label and the share time formatted by DateUtils.
		holder.time.setText(BaseDao.getAppContext().getResources()
				.getString(R.string.authority)
				+ ":"
				+ OperateControllerUtils.getAuthorString(model.getRole_id())
				+ "   "
				+ BaseDao.getAppContext().getResources()
						.getString(R.string.invite_date)
				+ ":"
				+ DateUtils.longDateToString(model.getShareTime()));
		return view;
	}
	private static final class ViewHolder{
		@ViewInject(R.id.iv_item_inform_share_icon)
		ImageView icon;
		@ViewInject(R.id.tv_item_inform_sharer)
		TextView name;
		@ViewInject(R.id.tv_item_inform_share_time)
		TextView time;
	}
}
