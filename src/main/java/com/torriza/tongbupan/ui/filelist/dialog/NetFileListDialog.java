/*
 * Lets the user pick a remote folder, starting at "/", and hands the chosen path back through the
 * RequestListener given at construction. Each directory load goes through
 * GetFileBussiness.getDirList. Its success callback makes the path current, appends it to the
 * mListPaths trail and caches its listing in mListFileCache. The back button walks that trail
 * using cached listings instead of requesting again. Confirm reports mCurrentPath with
 * REQUEST_SUCCESS, then dismisses.
 */
package com.torriza.tongbupan.ui.filelist.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.base.dialog.BaseMatchDialog;
import com.torriza.tongbupan.app.bussiness.impl.GetFileBussiness;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.model.FileInfoModel;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.torriza.tongbupan.ui.filelist.adapter.DialogNetFileListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class NetFileListDialog extends DialogFragment {

	@ViewInject(R.id.dialog_file_list_title)
	private TextView mTitle;

	@ViewInject(R.id.dialog_file_list_listview)
	private ListView mListView;

	@ViewInject(R.id.dialog_file_list_path)
	private TextView mTextViewPath;

	@ViewInject(R.id.dialog_file_lsit_confirm)
	private Button mConfirmBtn;

	private String mCurrentPath = "/";

	private List<FileInfoModel> mListFiles = new ArrayList<FileInfoModel>();

	private Map<String, List<FileInfoModel>> mListFileCache = new HashMap<String, List<FileInfoModel>>();

	private List<String> mListPaths = new ArrayList<String>();

	private DialogNetFileListAdapter mDialogNetFileListAdapter;

	private RequestListener mListener;

	private ProgressDialog mProgressDialog;

	private GetFileBussiness mGetFileBussiness;

	/**
	 * Keeps the caller's listener for the confirm result and builds the GetFileBussiness used by
	 * every directory request.
	 */
	public NetFileListDialog(Context appContext, RequestListener listener) {
		this.mListener = listener;
		mGetFileBussiness = new GetFileBussiness(appContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_net_file_list, null);
		// Binds the @ViewInject fields and the @OnClick/@OnItemClick handlers; initView
		// dereferences mTitle and mListView, so it must run after this.
		ViewUtils.inject(this, view);
		initView();
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new BaseMatchDialog(getActivity());
	}

	public void initView() {
		mTitle.setText(R.string.choice_move_folder);

		mDialogNetFileListAdapter = new DialogNetFileListAdapter(getActivity(),
				mListFiles);
		mListView.setAdapter(mDialogNetFileListAdapter);

		// Initial load of "/"; the list stays empty until the request's callback fills the
		// adapter.
		getDirList(mCurrentPath);
	}

	public void setCurrentPath(String path) {
		mCurrentPath = path;
		mTextViewPath.setText(mCurrentPath);

		// Re-enables confirm whenever a directory becomes current, so any folder reached by
		// navigation can be chosen.
		mConfirmBtn.setEnabled(true);
		mConfirmBtn.setClickable(true);
	}

	@OnClick({ R.id.dialog_file_list_back_btn, R.id.dialog_file_lsit_confirm })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_file_list_back_btn:
			// mListPaths holds visited paths in order, with the last entry current; with ["/",
			// "/a", "/a/b"] the back button targets "/a" at index size - 2.
			int size = mListPaths.size();
			if (size >= 2) {
				String path = mListPaths.get(size - 2);
				List<FileInfoModel> datas = mListFileCache.get(path);
				setCurrentPath(path);
				// Only on a cache hit is the trail shortened and the cached listing shown; the
				// path label changes either way.
				if(datas != null){
					mListPaths.remove(size - 1);
					mListFiles = datas;
					mDialogNetFileListAdapter.setDatasAndRefresh(mListFiles);
				}
			} else {
				Toast.makeText(getActivity(), "当前已是根目录了", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.dialog_file_lsit_confirm:
			// Reports whichever directory is current, which is the root "/" when nothing else was
			// opened.
			mListener.callBack(Constants.REQUEST_SUCCESS, mCurrentPath);
			this.dismiss();
			break;
		}
	}

	@OnItemClick({ R.id.dialog_file_list_listview })
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.dialog_file_list_listview:
			FileInfoModel model = mDialogNetFileListAdapter.getItem(position);
			// Every tapped entry's path is requested as a directory; navigation only happens once
			// that request succeeds.
			getDirList(model.getPath());
			break;
		}
	}

	public void getDirList(final String path) {

		// A new progress dialog is created for each request, and its callback dismisses it.
		mProgressDialog = ToastDialogUtil.getProgressDailog(getActivity(),
				getResources().getString(R.string.dialog_file_list_load_tip));
		mProgressDialog.show();
		// Held in a final local so this callback dismisses the dialog it showed, even if a later
		// request has reassigned mProgressDialog.
		final ProgressDialog progressDialog = mProgressDialog;

		mGetFileBussiness.getDirList(path, true, new RequestListener() {

			@Override
			public void callBack(int statusCode, Object result) {
				progressDialog.dismiss();
				switch (statusCode) {
				case REQUEST_SUCCESS:
					// The result is cast unchecked; a success is expected to carry a
					// List<FileInfoModel>.
					List<FileInfoModel> datas = (List<FileInfoModel>) result;
					// Revisiting a path already in the trail leaves the trail unchanged, so with
					// ["/", "/a"] reloading "/a" keeps two entries.
					if (!mListPaths.contains(path)) {
						mListPaths.add(path);
					}

					setCurrentPath(path);
					// Keyed by the path just made current, which is the key the back button later
					// looks up.
					mListFileCache.put(mCurrentPath, datas);
					mDialogNetFileListAdapter.setDatasAndRefresh(datas);

					break;
				case REQUEST_FAIL:
					// On failure the current path, trail and displayed list all stay as they were.
					Toast.makeText(getActivity(), "目录获取失败", Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		});
	}

}
