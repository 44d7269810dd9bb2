/*
 * Lets the user browse local storage from Constants.SDCARD_PATH, tick files and queue them for
 * upload to mUploadPath. initData lists the start directory before any view exists. initView then
 * wires the adapter and the select-all checkbox, and item taps and the back button swap in another
 * directory's listing. Confirm hands the checked files to the TransferManager on a background
 * task, reports the outcome in a toast and dismisses.
 */
package com.torriza.tongbupan.ui.filelist.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.base.dialog.BaseMatchDialog;
import com.torriza.base.utils.SortList;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.service.TransferManager;
import com.torriza.tongbupan.app.service.TransferService;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.torriza.tongbupan.ui.filelist.adapter.DialogFileListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.calvovex.pan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

@SuppressLint("ValidFragment")
public class SdcardFileListDialog extends DialogFragment implements
		CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.dialog_file_list_title)
	private TextView mTitle;

	@ViewInject(R.id.dialog_file_list_listview)
	private ListView mListView;

	@ViewInject(R.id.dialog_file_list_path)
	private TextView mTextViewPath;

	@ViewInject(R.id.dialog_file_list_all_choice)
	private CheckBox mAllCheckBox;

	private String mCurrentPath = Constants.SDCARD_PATH;

	private String mUploadPath = "/";

	private File mCurrentFile;

	private List<File> mListFiles = new ArrayList<File>();

	private DialogFileListAdapter mDialogFileListAdapter;

	private RequestCallBack<String> mUploadCallBack = null;

	private ProgressDialog mProgressDialog;

	private TransferManager mTransferManager;

	/**
	 * uploadPath is the remote target for every queued file, and uploadCallback is passed
	 * unchanged to each addNewUpload call.
	 */
	public SdcardFileListDialog(Context appContext, String uploadPath,
			RequestCallBack<String> uploadCallback) {
		this.mUploadPath = uploadPath;
		mTransferManager = TransferService.getDownloadManager(appContext);
		mUploadCallBack = uploadCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
		// Runs in onCreate, before onCreateView, so mListFiles and mCurrentFile are ready when
		// initView builds the adapter.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_file_list, null);
		ViewUtils.inject(this, view);
		initView();
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new BaseMatchDialog(getActivity());
	}

	public void initData() {
		mCurrentFile = new File(mCurrentPath);
		if (mCurrentFile.exists()) {
			// listFiles returns null when the path is not a readable directory; then, as when the
			// path does not exist, the list stays empty.
			File[] files = mCurrentFile.listFiles();
			if (files != null) {
				// Arrays.asList gives a fixed-size view over the array, not a growable list.
				mListFiles = Arrays.asList(files);
			}
		}
	}

	public void initView() {
		mTitle.setText(R.string.choice_upload_file);

		mAllCheckBox.setOnCheckedChangeListener(this);

		SortList<File> sort = new SortList<File>();
		// Orders entries by the isFile property, descending, through SortList; only this first
		// listing is sorted, and later directories keep listFiles order.
		sort.sort(mListFiles, "isFile", "desc");

		mDialogFileListAdapter = new DialogFileListAdapter(getActivity(),
				mListFiles);
		mListView.setAdapter(mDialogFileListAdapter);

		// The checkbox listener is already attached here, but unchecking an unchecked box fires no
		// change event.
		setCurrentPath(mCurrentFile);
	}

	private void setCurrentPath(File file) {
		mCurrentFile = file;
		mCurrentPath = file.getAbsolutePath();
		mTextViewPath.setText(mCurrentPath);

		// Clears select-all on every directory change; if the box was checked, the change fires
		// onCheckedChanged, which clears the adapter's checks through setAllChecked(false).
		mAllCheckBox.setChecked(false);
	}

	@OnClick({ R.id.dialog_file_list_ok, R.id.dialog_file_list_back_btn,
			R.id.dialog_file_lsit_confirm })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_file_list_ok:
			this.dismiss();
			break;
		case R.id.dialog_file_list_back_btn:
			// Goes to the parent with no stop at the start directory; at the filesystem root (null
			// parent) or at an unreadable parent nothing changes.
			File file = mCurrentFile.getParentFile();
			if (file != null) {
				File[] files = file.listFiles();
				if (files != null) {
					setCurrentPath(file);
					mListFiles = Arrays.asList(files);
					mDialogFileListAdapter.setDatasAndRefresh(mListFiles);
				}
			}
			break;
		case R.id.dialog_file_lsit_confirm:
			final List<File> lstFiles = mDialogFileListAdapter
					.getCheckedFiles();
			// An empty selection only shows a toast and leaves the dialog open.
			if (lstFiles.size() > 0) {
				new AsyncTask<Integer, Integer, Boolean>() {
					@Override
					protected void onPreExecute() {
						// Reuses the progress dialog from an earlier confirm in this dialog, only
						// updating its message.
						if (mProgressDialog != null) {
							mProgressDialog.setMessage(getResources()
									.getString(
											R.string.adding_upload_files_to_tranfer_manager));
						} else {
							mProgressDialog = ToastDialogUtil
									.getProgressDailog(
											getActivity(),
											getResources()
													.getString(
															R.string.adding_upload_files_to_tranfer_manager));
						}
						mProgressDialog.show();
					}

					@Override
					protected Boolean doInBackground(Integer... params) {
						Boolean ret = true;
						// Each file is queued independently: a DbException for one file is logged
						// and flags failure, but the remaining files are still added. With three
						// files where the second throws, the first and third are queued and the
						// result is false.
						for (File file : lstFiles) {
							try {
								mTransferManager.addNewUpload(file, mUploadPath, null, mUploadCallBack);
							} catch (DbException e) {
								LogUtils.e(e.getMessage());
								ret = false;
							}
						}
						return ret;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// Runs on the main thread after the whole loop, so the toast reflects all
						// files; the dialog closes on success and failure alike.
						mProgressDialog.dismiss();
						if (result) {
							Toast.makeText(
									getActivity(),
									getResources().getString(R.string.add_success),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(
									getActivity(),
									getResources().getString(R.string.add_failure),
									Toast.LENGTH_LONG).show();
						}
						dismiss();
					}
				}.executeOnExecutor(Executors.newCachedThreadPool());

			} else {
				Toast.makeText(getActivity(), "至少选中一项", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
	}

	@OnItemClick({ R.id.dialog_file_list_listview })
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.dialog_file_list_listview:
			File file = mDialogFileListAdapter.getItem(position);
			// Directories are entered only when listable; a plain file is instead marked at its
			// position through the adapter.
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					setCurrentPath(file);
					mListFiles = Arrays.asList(files);
					mDialogFileListAdapter.setDatasAndRefresh(mListFiles);
				}
			} else {
				mDialogFileListAdapter.setChecked(position);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Applies the select-all state to the whole current listing.
		mDialogFileListAdapter.setAllChecked(isChecked);
	}
}
