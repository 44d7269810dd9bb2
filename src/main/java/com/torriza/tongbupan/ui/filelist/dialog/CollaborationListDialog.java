/*
 * Shows, in a dialog, the members collaborating on a folder path. onCreate reads the path from the
 * arguments and builds the business object. onCreateView then injects the annotated views and
 * calls initView, which binds the adapter to mListDatas and starts the request through
 * getShareList. The request's callback fills mListDatas and refreshes the adapter, and the OK
 * button dismisses the dialog.
 */
package com.torriza.tongbupan.ui.filelist.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.base.dialog.BaseMatchDialog;
import com.torriza.tongbupan.app.bussiness.impl.GetFileBussiness;
import com.torriza.tongbupan.app.db.model.CooperationInfo;
import com.torriza.tongbupan.app.interfaces.CollaborationInterface;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.torriza.tongbupan.ui.filelist.adapter.CollorationListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.List;

public class CollaborationListDialog extends DialogFragment {

	@ViewInject(R.id.dialog_file_list_title)
	private TextView mTitle;

	@ViewInject(R.id.lv_dialog_share_inform_list)
	private ListView mListView;

	private CollorationListAdapter mCollorationListAdapter;

	private GetFileBussiness mGetFileBussiness;

	private ProgressDialog mProgressDialog;

	/**
	 * This is used when no arguments are given; if arguments exist but hold no "path",
	 * Bundle.getString returns null and replaces this value.
	 */
	private String mPath = "/";

	private List<CooperationInfo> mListDatas = new ArrayList<CooperationInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Light_Dialog);

		Bundle bun = getArguments();
		if (bun != null) {
			mPath = bun.getString("path");
		}

		mGetFileBussiness = new GetFileBussiness(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.dialog_collaboration_list, null);
		// Injection must run before initView, because initView uses mTitle and mListView, which
		// are null until then.
		ViewUtils.inject(this, view);

		initView();

		return view;
	}

	public void initView() {
		mTitle.setText(R.string.collaboration_list);

		mCollorationListAdapter = new CollorationListAdapter(getActivity(),
				mListDatas);

		mListView.setAdapter(mCollorationListAdapter);

		getShareList(mPath);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fragment's dialog is a BaseMatchDialog, and the view returned by onCreateView
		// becomes its content.
		return new BaseMatchDialog(getActivity());
	}

	@OnClick(R.id.dialog_file_list_ok)
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_file_list_ok:
			this.dismiss();
			break;
		}
	}

	public void getShareList(String path) {
		// The progress dialog's text asks the user to wait while the invitation file info loads;
		// the callback dismisses it on both failure and success.
		mProgressDialog = ToastDialogUtil.getProgressDailog(getActivity(),
				"正在获取邀请文件信息,请稍后...");
		mProgressDialog.show();

		mGetFileBussiness.getCoolaborations(path, new RequestListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void callBack(int resultCode, Object obj) {
				mProgressDialog.dismiss();

				switch (resultCode) {
				case REQUEST_FAIL:
					Toast.makeText(getActivity(), (String) obj,
							Toast.LENGTH_LONG).show();
					break;
				case REQUEST_SUCCESS:
					CollaborationInterface.CollabrationInfo info = (CollaborationInterface.CollabrationInfo) obj;

					List<CooperationInfo> self_members = info.getSelf_members();
					List<CooperationInfo> extends_members = info
							.getExtends_members();
					// Clearing first keeps repeated calls from piling up rows. Own members come
					// before extended ones, so 2 self members and 3 extended ones give 5 rows with
					// the 2 self members first.
					mListDatas.clear();
					mListDatas.addAll(self_members);
					mListDatas.addAll(extends_members);

					mCollorationListAdapter.setDatasAndRefresh(mListDatas);
					break;
				}
			}
		});
	}

}
