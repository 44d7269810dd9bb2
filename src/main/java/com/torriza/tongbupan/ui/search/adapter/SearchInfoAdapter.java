/*
 * Fills the rows of a search result list. Each SearchInfo becomes a row with a type icon, an
 * optional highlighted snippet, the file name and its size and update time, and every
 * case-insensitive match of the current search word is wrapped in red font markup.
 * setDatasAndRefresh swaps in a new list together with the word that replace marks, so the word
 * should match the list it comes with. Row buttons report an action code, the position and the
 * item to the BackClickListener, and getView hides all four buttons after wiring them.
 */
package com.torriza.tongbupan.ui.search.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torriza.base.adapter.SimpleBaseAdapter;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.model.SearchInfo;
import com.torriza.tongbupan.ui.common.utils.FileOpenUtils;
import com.torriza.tongbupan.ui.filelist.listener.BackClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchInfoAdapter extends SimpleBaseAdapter<SearchInfo> {
	/**
	 * Search word that replace wraps in red. While it is empty, text passes through without
	 * markup.
	 */
	private String mTag = "";
	private BackClickListener mListener;

	public SearchInfoAdapter(Context context, List<SearchInfo> datas,
			BackClickListener listener) {
		super(context, datas);
		this.mListener = listener;
	}

	/**
	 * The caller's list is kept by reference, not copied, so a later clearDatas empties that same
	 * list.
	 */
	public void setDatasAndRefresh(List<SearchInfo> datas, String tag) {
		mListdatas = datas;
		mTag = tag;
		notifyDataSetChanged();
		this.notifyDataSetInvalidated();
	}

	/**
	 * Empties the current list in place and leaves mTag as it is, so the next setDatasAndRefresh
	 * should bring its own tag.
	 */
	public void clearDatas() {
		mListdatas.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. A new view gets its holder injected once and stored under tag_first,
		// and a reused view takes that holder back, so every field below must be set again for
		// each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_inform_search_list, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(R.id.tag_first, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_first);
		}
		final SearchInfo model = mListdatas.get(position);

		String flag = model.getShareFolderFlag();
		// Folders pick an icon by share flag: company, share, or private for any other flag. Files
		// pick one from their extension, with the blank icon when there is none.
		if (Constants.IS_DIR == model.getIsdir()) {
			if (Constants.FLAG_CONPANY.equals(flag)) {
				holder.icon.setImageResource(R.drawable.company_icon);
			} else if (Constants.FLAG_SHARE.equals(flag)) {
				holder.icon.setImageResource(R.drawable.share_icon);
			} else {
				holder.icon.setImageResource(R.drawable.icon_yellow_privatefolder);
			}
		} else {
			String fileName = model.getFilename();
			String end = FileOpenUtils.getEndType(fileName);
			if (!StringUtils.isEmpty(end)) {
				FileOpenUtils.setImageResource(holder.icon, end);
			} else {
				holder.icon.setImageResource(R.drawable.default_icon_blank);
			}
		}

		// 内容: a recycled row shows no snippet of the hit it showed before
		holder.content.setText("");
		holder.content.setVisibility(View.GONE);
		// The snippet comes from content, then fileText, then filename, whichever is first
		// non-empty. The row turns visible whenever highlighting exists, even when all three are
		// empty and the text stays "". These strings reach Html.fromHtml without htmlEncode, so
		// markup in them is rendered.
		if (model.getHighlighting() != null) {
			if (!StringUtils.isEmpty(model.getHighlighting().getContent())) {
				holder.content
						.setText(Html.fromHtml(replace(model.getHighlighting()
								.getContent())));
			} else if (!StringUtils.isEmpty(model.getHighlighting()
					.getFileText())) {
				holder.content.setText(Html.fromHtml(replace(model
						.getHighlighting().getFileText())));
			} else if (!StringUtils
					.isEmpty(model.getHighlighting().getFilename())) {
				holder.content.setText(Html.fromHtml(replace(model
						.getHighlighting().getFilename())));
			}
			holder.content.setVisibility(View.VISIBLE);
		}
		// 文件名
		holder.name.setText(Html.fromHtml(replace(TextUtils.htmlEncode(model.getFilename()))));
		// 大小和更新时间
		holder.time.setText(model.getSize() + "  \u00b7   " + model.getUpdatetime());

		// Each listener captures this binding's position and model and is replaced on every
		// rebind, so a recycled row reports its current item.
		holder.link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.callBack(BackClickListener.LINK, position, model);
				}
			}
		});

		holder.download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.callBack(BackClickListener.DOWNLOAD, position, model);
				}
			}
		});

		holder.rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.callBack(BackClickListener.RENAME, position, model);
				}
			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListener != null) {
					mListener.callBack(BackClickListener.DELETE, position, model);
				}
			}
		});

		holder.link.setVisibility(View.GONE);
		holder.download.setVisibility(View.GONE);
		holder.rename.setVisibility(View.GONE);
		holder.delete.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Pattern.quote makes regex characters in the tag literal, and quoteReplacement stops a $ or \
	 * in the matched text from being read as a group reference. The matched text keeps its own
	 * case. Example: tag "ab" and input "Abcab" give "<font color='red'>Ab</font>c<font
	 * color='red'>ab</font>".
	 */
	private String replace(String filename) {
		// 不区分大小写地将搜索词标红
		if (!StringUtils.isEmpty(mTag)) {
			String wordReg = "(?i)" + Pattern.quote(mTag);
			// 输入的文字的 StringBuffer ,方便下面使用 appendReplacement()
			StringBuffer sb = new StringBuffer();
			Matcher matcher = Pattern.compile(wordReg).matcher(filename);

			while (matcher.find()) {
				matcher.appendReplacement(sb, Matcher.quoteReplacement("<font color='red'>"
						+ matcher.group() + "</font>"));
			}
			matcher.appendTail(sb);
			return sb.toString();
		}
		return filename;
	}

	/**
	 * Fields are bound by ViewUtils.inject from the annotated view ids when a row is first
	 * inflated.
	 */
	private static final class ViewHolder {
		@ViewInject(R.id.iv_item_inform_share_icon)
		ImageView icon;
		@ViewInject(R.id.tv_item_inform_highlighting)
		TextView content;
		@ViewInject(R.id.tv_item_inform_share_time)
		TextView time;
		@ViewInject(R.id.tv_item_inform_sharer)
		TextView name;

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
