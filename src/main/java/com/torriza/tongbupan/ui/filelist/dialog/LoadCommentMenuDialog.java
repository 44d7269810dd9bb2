/*
 * Shows the comments on one file in a menu-style dialog and lets the user add a comment. onCreate
 * takes the file from the arguments and creates the business object. This must happen before
 * onCreateView injects the views and initview starts getComment, which uses both. getComment fills
 * the list or shows an empty message. addComment sends the text and swaps the send button for a
 * progress bar; on success it reloads through getComment, whose callback puts the button back.
 */
package com.torriza.tongbupan.ui.filelist.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.base.dialog.BaseMenuDialog;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.bussiness.impl.CommentAndFavoritesBussiness;
import com.torriza.tongbupan.app.db.model.CommentInfo;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.app.interfaces.CommentInterface;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.filelist.adapter.CommentListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The file arrives through the constructor, which is why the lint check is suppressed, and is kept
 * in the arguments so that the system can recreate the dialog through the empty constructor.
 */
@SuppressLint("ValidFragment")
public class LoadCommentMenuDialog extends DialogFragment implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.load_progressbar)
	private ProgressBar mProgressBar;

	@ViewInject(R.id.dialog_menu_title)
	private TextView mTitleView;

	@ViewInject(R.id.dialog_menu_list)
	private ListView mListComment;

	@ViewInject(R.id.dialog_load_progress_layout)
	private LinearLayout mProgressBarLayout;

	@ViewInject(R.id.dialog_edit_comment_layout)
	private LinearLayout mEditCommentLayout;

	@ViewInject(R.id.load_message)
	private TextView mLoadMsg;

	@ViewInject(R.id.dialog_edit_comment)
	private EditText mEditComment;

	@ViewInject(R.id.dialog_btn_comment)
	private Button mBtnComment;

	@ViewInject(R.id.add_load_progressbar)
	private ProgressBar mCommentProgressBar;

	private CommentListAdapter mCommentListAdapter;

	private CommentAndFavoritesBussiness mCommentBussiness;

	private List<CommentInfo> mLstCommentInfos = new ArrayList<CommentInfo>();

	private String mTitle;

	private FileModel mFileModel;

	public LoadCommentMenuDialog(FileModel fileModel) {
		Bundle args = new Bundle();
		args.putSerializable("model", fileModel);
		setArguments(args);
	}

	/** Used by the system to recreate the dialog from its arguments. */
	public LoadCommentMenuDialog() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_comment_menu, null);
		ViewUtils.inject(this, view);
		initview();
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The hosting activity must have an action bar, because its height is read here and passed
		// to BaseMenuDialog.
		int height = this.getActivity().getActionBar().getHeight();
		return new BaseMenuDialog(this.getActivity(), height);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file comes from the arguments, also when the system recreated the dialog.
		mFileModel = (FileModel) getArguments().getSerializable("model");

		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Light_Dialog);

		mCommentBussiness = new CommentAndFavoritesBussiness(getActivity());
	}

	private void initview() {
		mTitleView.setText("评论");

		mCommentListAdapter = new CommentListAdapter(getActivity(),
				mLstCommentInfos);
		// The adapter starts on the empty list, and getComment later hands it the loaded data.
		mListComment.setAdapter(mCommentListAdapter);
		getComment();
	}

	@Override
	@OnItemClick(R.id.dialog_menu_list)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any tap on a comment row closes the dialog.
		switch (parent.getId()) {
		case R.id.dialog_menu_list:
			this.dismiss();
			break;

		default:

			break;
		}
	}

	@OnClick({ R.id.dialog_btn_comment })
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.dialog_btn_comment:
			addComment();
			break;
		}
	}

	public void getComment() {

		mCommentBussiness.getCommentList(mFileModel.getRemotePath(),
				new RequestListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void callBack(int resultCode, Object obj) {
						// Failure, a reply that is not CommentBaseData and an empty result all end
						// in the same state: the list and spinner are hidden and the message
						// "暂无评论" (no comments yet) is shown.
						switch (resultCode) {
						case REQUEST_FAIL:
							Toast.makeText(getActivity(), (String) obj,
									Toast.LENGTH_LONG).show();
							mListComment.setVisibility(View.GONE);
							mProgressBarLayout.setVisibility(View.VISIBLE);
							mProgressBar.setVisibility(View.GONE);
							mLoadMsg.setText("暂无评论");
							break;
						case REQUEST_SUCCESS:
							if (obj instanceof CommentInterface.CommentBaseData) {
								CommentInterface.CommentBaseData commentBaseData = (CommentInterface.CommentBaseData) obj;
								// The field is replaced by the result list, so the list the
								// adapter was built with is no longer the one held here.
								mLstCommentInfos = commentBaseData.getResult();
								if (mLstCommentInfos.size() > 0) {
									mCommentListAdapter
											.setDatasAndRefresh(mLstCommentInfos);

									mListComment.setVisibility(View.VISIBLE);
									mProgressBarLayout.setVisibility(View.GONE);
									// The comment entry row is made visible only on this path,
									// when at least one comment was loaded.
									mEditCommentLayout
											.setVisibility(View.VISIBLE);
									int bottomPos = mListComment.getBottom();
									System.out.println("mListComment.getBottom() return " +
											bottomPos);
									// This scrolls to the newest row: with 4 comments the
									// selection is position 3.
									mListComment.setSelection(mLstCommentInfos.size() - 1);
								} else {
									mListComment.setVisibility(View.GONE);
									mProgressBarLayout.setVisibility(View.VISIBLE);
									mProgressBar.setVisibility(View.GONE);
									mLoadMsg.setText("暂无评论");
								}
							} else {
								mListComment.setVisibility(View.GONE);
								mProgressBarLayout.setVisibility(View.VISIBLE);
								mProgressBar.setVisibility(View.GONE);
								mLoadMsg.setText("暂无评论");
							}
							break;
						}

						// This runs after every result and restores the send button that
						// addComment swapped for a progress bar.
						mCommentProgressBar.setVisibility(View.GONE);
						mBtnComment.setVisibility(View.VISIBLE);
					}
				});
	}

	public void addComment() {
		String msg = mEditComment.getText().toString();
		// Input that StringUtils.isEmpty rejects sends nothing and only shows a toast asking for a
		// comment.
		if (StringUtils.isEmpty(msg)) {
			Toast.makeText(getActivity(), "请输入评论", Toast.LENGTH_LONG).show();
		} else {
			// The button stays hidden while the request runs, so it cannot be pressed again until
			// a reply arrives.
			mCommentProgressBar.setVisibility(View.VISIBLE);
			mBtnComment.setVisibility(View.GONE);

			mCommentBussiness.addComment(mFileModel.getRemotePath(), msg,
					new RequestListener() {
						@Override
						public void callBack(int resultCode, Object obj) {
							switch (resultCode) {
							case REQUEST_FAIL:
								mCommentProgressBar.setVisibility(View.GONE);
								mBtnComment.setVisibility(View.VISIBLE);
								Toast.makeText(getActivity(), (String) obj,
										Toast.LENGTH_LONG).show();
								break;
							case REQUEST_SUCCESS:
								// Clearing the box and reloading shows the new comment, and the
								// button reappears only when the reload's callback runs.
								mEditComment.setText("");
								getComment();
								break;
							}
						}
					});
		}
	}

}
