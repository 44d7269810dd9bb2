/*
 * Shows file downloads and uploads in an Android list, one row per TransferInfo, and keeps each
 * row in step with its running HTTP transfer. getView binds a new or recycled view holder to the
 * item. It then gives the item's in-flight request callback a TransferDisplayCallBack that weakly
 * holds that holder, so the callback's events redraw the row. The row's button asks the shared
 * TransferManager to stop or resume, depending on HttpHandler state. refresh maps that state, and
 * for uploads the upload stage, to progress, status text and button icon.
 */
package com.torriza.tongbupan.ui.filelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torriza.base.adapter.SimpleBaseAdapter;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.service.DownloadInfo;
import com.torriza.tongbupan.app.service.TransferInfo;
import com.torriza.tongbupan.app.service.TransferManager;
import com.torriza.tongbupan.app.service.UploadInfo;
import com.torriza.tongbupan.ui.common.utils.FileOpenUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvovex.pan.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class TransferListAdapter extends SimpleBaseAdapter<TransferInfo> {

	/**
	 * Shared with every view holder; their button handlers call stopDownload and resumeDownload on
	 * it for both downloads and uploads.
	 */
	private TransferManager mTransferManager;

	public TransferListAdapter(Context mContext, List<TransferInfo> mListdatas,
			TransferManager mTransferManager) {
		super(mContext, mListdatas);
		this.mTransferManager = mTransferManager;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position must lie within mListdatas; get throws otherwise.
		TransferInfo transferInfo = mListdatas.get(position);
		DownloadItemViewHolder itemHolder = null;
		// A new view gets a holder whose annotated fields are filled by ViewUtils.inject and which
		// is stored as the view's tag. A recycled view reuses its tagged holder and rebinds it to
		// this item through update, which also refreshes it.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_download, null);
			itemHolder = new DownloadItemViewHolder(transferInfo);
			ViewUtils.inject(itemHolder, convertView);
			convertView.setTag(itemHolder);
			itemHolder.refresh();
		} else {
			itemHolder = (DownloadItemViewHolder) convertView.getTag();
			itemHolder.update(transferInfo);
		}

		System.out.println("TransferListAdapter getView invoked (postion:"
				+ position + ")");

		// isDownload picks the cast: downloads carry an HttpHandler<File>, uploads an
		// HttpHandler<String>.
		if (transferInfo.isDownload()) {
			DownloadInfo downloadInfo = (DownloadInfo) transferInfo;
			HttpHandler<File> handler = downloadInfo.getHandler();
			// With no handler there is no callback to hook, so the row only shows the state it was
			// drawn with.
			if (handler != null) {
				RequestCallBack<File> callback = handler.getRequestCallBack();
				if (callback instanceof TransferManager.DownloadRequestCallBack) {
					TransferManager.DownloadRequestCallBack downloadRequestCallBack = (TransferManager.DownloadRequestCallBack) callback;
					// Each getView installs a fresh display callback pointing at the holder that
					// now shows this item. The WeakReference lets a discarded holder and its views
					// be collected while the request is still running.
					TransferDisplayCallBack<File> transferDisplayCallBack = new TransferDisplayCallBack<File>();
					transferDisplayCallBack
							.setUserTag(new WeakReference<DownloadItemViewHolder>(
									itemHolder));
					downloadRequestCallBack
							.setTransferDisplayCallBack(transferDisplayCallBack);
				}
			}
		} else {
			UploadInfo uploadInfo = (UploadInfo) transferInfo;
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<String> callback = handler.getRequestCallBack();
				// Only these three upload callback types are hooked, through their common base
				// class; any other callback is left alone.
				if (callback instanceof TransferManager.GetContInfoRequestCallBack
						|| callback instanceof TransferManager.PartUploadRequestCallBack
						|| callback instanceof TransferManager.OSSUploadCompleteRequestCallBack) {
					TransferManager.UploadRequestCallBackBase uploadRequestCallBackBase = (TransferManager.UploadRequestCallBackBase) callback;
					TransferDisplayCallBack<String> transferDisplayCallBack = new TransferDisplayCallBack<String>();
					transferDisplayCallBack
							.setUserTag(new WeakReference<DownloadItemViewHolder>(
									itemHolder));
					uploadRequestCallBackBase
							.setTransferDisplayCallBack(transferDisplayCallBack);
				}
			}
		}

		return convertView;
	}

	/**
	 * @ClassName: DownloadItemViewHolder
	 * @Description: 下载/上传项对应的viewHolder
	 * 
	 */
	private class DownloadItemViewHolder {
		@ViewInject(R.id.download_icon)
		ImageView imageview;
		@ViewInject(R.id.download_label)
		TextView label;
		@ViewInject(R.id.download_pb)
		ProgressBar progressBar;
		@ViewInject(R.id.download_state)
		TextView tvState;
		@ViewInject(R.id.download_stop_btn)
		Button stopBtn;

		/**
		 * Reassigned whenever the holder is recycled, so a click always acts on the item the row
		 * currently shows.
		 */
		private TransferInfo transferInfo;

		public DownloadItemViewHolder(TransferInfo transferInfo) {
			this.transferInfo = transferInfo;
		}

		@OnClick(R.id.download_stop_btn)
		public void stop(View v) {
			// With a null state the click does nothing.
			HttpHandler.State state = transferInfo.getState();
			if (state != null) {
				switch (state) {
				// Active transfers are stopped; a DbException from the manager is logged, not
				// rethrown.
				case WAITING:
				case STARTED:
				case LOADING:
					try {
						mTransferManager.stopDownload(transferInfo);
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					break;
				// Failed or cancelled transfers are resumed with a callback that has no userTag,
				// so its events skip the redraw. notifyDataSetChanged makes the list call getView
				// again, which attaches a tagged callback to the new handler.
				case CANCELLED:
				case FAILURE:
					try {
						mTransferManager.resumeDownload(transferInfo,
								new TransferDisplayCallBack());
					} catch (DbException e) {
						LogUtils.e(e.getMessage(), e);
					}
					notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		}

		public void update(TransferInfo transferInfo) {
			this.transferInfo = transferInfo;
			refresh();
		}

		public void refresh() {

			FileOpenUtils.setImageResource(imageview,
					FileOpenUtils.getEndType(transferInfo.getFileName()));
			label.setText(transferInfo.getFileName());
			// The percentage is transferred * 100 / size, guarded against a zero size. For
			// example, 750 of 3000 bytes gives 25.
			if (transferInfo.getFileSize() > 0) {
				progressBar.setProgress((int) (transferInfo
						.getFileSizeTransfered() * 100 / transferInfo
						.getFileSize()));
			} else {
				progressBar.setProgress(0);
			}
			// The holder is reused across items, so the button is made visible again before the
			// branches below may hide it.
			stopBtn.setVisibility(View.VISIBLE);
			HttpHandler.State state = transferInfo.getState();
			// A null state has no status text to show, so only the button is hidden.
			if (state == null) {
				stopBtn.setVisibility(View.INVISIBLE);
				notifyDataSetChanged();
				return;
			}

			// For downloads the state alone picks the text and icon: cancel while waiting, started
			// or loading; retry after failure or cancel; no button after success.
			if (transferInfo.isDownload()) {
				switch (state) {	
				case WAITING:
					tvState.setText(BaseDao.getAppContext().getResources()
							.getString(R.string.download_waiting_tip));
					stopBtn.setBackgroundResource(R.drawable.icon_android_cancel);
					break;
				case STARTED:
					tvState.setText(BaseDao.getAppContext().getResources()
							.getString(R.string.download_beginning_tip));
					stopBtn.setBackgroundResource(R.drawable.icon_android_cancel);
					break;
				case LOADING:
					stopBtn.setBackgroundResource(R.drawable.icon_android_cancel);
					tvState.setText(String.format(BaseDao.getAppContext()
							.getResources().getString(
									R.string.download_running_tip), StringUtils
							.doubleToFilesize(transferInfo
									.getFileSizeTransfered()),
							StringUtils.doubleToFilesize(transferInfo
									.getFileSize())));
					break;
				case FAILURE:
					stopBtn.setBackgroundResource(R.drawable.icon_android_retry);
					tvState.setText(BaseDao.getAppContext().getResources()
							.getString(R.string.download_failure_tip));
					break;
				case CANCELLED:
					stopBtn.setBackgroundResource(R.drawable.icon_android_retry);
					tvState.setText(BaseDao.getAppContext().getResources()
							.getString(R.string.download_cancelled_tip));
					break;
				case SUCCESS:
					stopBtn.setVisibility(View.INVISIBLE);
					tvState.setText(BaseDao.getAppContext().getResources()
							.getString(R.string.download_success_tip));
					break;
				default:
					break;
				}

			} else {
				// Uploads hide the button here; the branches below only change its icon and the
				// status text.
				stopBtn.setVisibility(View.INVISIBLE);
				UploadInfo uploadInfo = (UploadInfo) transferInfo;

				// An upload runs as several stages, so for active and successful states the stage,
				// not the HTTP state, picks the text.
				switch (state) {				
				case WAITING:
				case STARTED:
				case LOADING:
				case SUCCESS:

					if (UploadInfo.UploadStage.UPLOADSTAGE_1_GETCONTINFO == uploadInfo
							.getUploadStage()) {
						tvState.setText(BaseDao.getAppContext().getResources()
								.getString(R.string.upload_beginning_tip));
						stopBtn.setBackgroundResource(R.drawable.icon_android_cancel);
					} else if (UploadInfo.UploadStage.UPLOADSTAGE_2_UPLOADFILEPARTS == uploadInfo
							.getUploadStage()) {

						// The running tip is filled with the transferred size and the total size,
						// both formatted by doubleToFilesize.
						tvState.setText(String.format(BaseDao
								.getAppContext()
								.getResources()
								.getString(R.string.upload_running_tip),
								StringUtils.doubleToFilesize(transferInfo
										.getFileSizeTransfered()),
								StringUtils.doubleToFilesize(transferInfo
										.getFileSize())));
						stopBtn.setBackgroundResource(R.drawable.icon_android_cancel);
					} else if (UploadInfo.UploadStage.UPLOADSTAGE_3_CALLCOMPLETEURL == uploadInfo
							.getUploadStage()) {
						// The completion call is in progress, so the button stays hidden.
						tvState.setText(BaseDao
								.getAppContext()
								.getResources()
								.getString(R.string.upload_finished_nearly_tip));
						stopBtn.setVisibility(View.INVISIBLE);
					} else if (UploadInfo.UploadStage.UPLOADSTAGE_4_ALLFINISHED == uploadInfo
							.getUploadStage()) {
						tvState.setText(BaseDao.getAppContext().getResources()
								.getString(R.string.upload_success_tip));
						stopBtn.setVisibility(View.INVISIBLE);
					} 
					break;
				// Failure and cancel show the retry icon, as they do for downloads.
				case FAILURE:
					tvState.setText(BaseDao.getAppContext().getResources()
							.getString(R.string.upload_failure_tip));
					stopBtn.setBackgroundResource(R.drawable.icon_android_retry);
					break;
				case CANCELLED:
					tvState.setText(BaseDao.getAppContext().getResources()
							.getString(R.string.upload_cancelled_tip));
					stopBtn.setBackgroundResource(R.drawable.icon_android_retry);
					break;
				default:
					break;
				}
			}
			// Asks the list to redraw after this row's views change.
			notifyDataSetChanged();
		}
	}

	/**
	 * @ClassName: TransferDisplayCallBack
	 * @Description: 在RequestCallBack中处理DownloadItemViewHolder的刷新
	 */
	private class TransferDisplayCallBack<T> extends RequestCallBack<T> {

		/**
		 * userTag is set in getView to a WeakReference to the holder. A missing tag or a collected
		 * holder leaves the row as it is.
		 */
		private void refreshListItem() {
			System.out.println("refreshListItem");
			if (userTag == null) {
				System.out.println("userTag = null");
				return;
			}
			// This unchecked cast relies on getView storing only a
			// WeakReference<DownloadItemViewHolder> as the tag.
			WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
			DownloadItemViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();
			}
		}

		/**
		 * Every event leads to the same redraw, because refresh reads progress and state from the
		 * TransferInfo rather than from the event's arguments.
		 */
		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<T> responseInfo) {
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
}
