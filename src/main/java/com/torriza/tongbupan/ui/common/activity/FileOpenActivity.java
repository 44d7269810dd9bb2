/*
 * Shows one file from the intent's FileModel, first making sure a complete local copy exists.
 * onCreate reads the model and calls downloadFile. If the local file's length already matches the
 * model's size, the file is shown at once. Otherwise a download is queued through the transfer
 * manager, and its callbacks drive the progress bar and tip text until success calls saveFileModel
 * and showFile. showFile picks a view by extension, and showView keeps exactly one content view
 * visible. The options menu opens the sub-menu, comment and link dialogs, and the favorite actions
 * update the model's mark flag once the request succeeds.
 */
package com.torriza.tongbupan.ui.common.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torriza.base.activity.BaseActivity;
import com.torriza.tongbupan.app.bussiness.impl.CommentAndFavoritesBussiness;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.app.network.ErrorUtil;
import com.torriza.tongbupan.app.service.TransferManager;
import com.torriza.tongbupan.app.service.TransferService;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.FileOpenUtils;
import com.torriza.tongbupan.ui.common.utils.OperateControllerUtils;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.torriza.tongbupan.ui.filelist.activity.SendFileActivity;
import com.torriza.tongbupan.ui.filelist.dialog.LoadCommentMenuDialog;
import com.torriza.tongbupan.ui.filelist.dialog.LoadLinkMenuDialog;
import com.torriza.tongbupan.ui.filelist.dialog.SubMenuDialog;
import com.torriza.tongbupan.ui.filelist.enums.SubMenuEnum;
import com.torriza.tongbupan.ui.filelist.listener.SubMenuClickListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import uk.co.senab.photoview.PhotoView;

/**
 * @Description 云工作组件文件打开窗口
 */
public class FileOpenActivity extends BaseActivity {
	/** 文件模型 */
	private FileModel mFileModel;
	/**
	 * Hidden by showView as soon as any content view is chosen.
	 */
	@ViewInject(R.id.open_file_bg)
	private RelativeLayout mBackground;
	@ViewInject(R.id.open_file_scrollview)
	private ScrollView mScrollView;
	@ViewInject(R.id.open_file_text)
	private TextView mContentText;
	@ViewInject(R.id.open_file_image)
	private PhotoView mImageView;
	/**
	 * Loads .jpg and .png files into mImageView by their local path.
	 */
	private BitmapUtils mBitmapUtils;
	private CommentAndFavoritesBussiness mFavoriteBussiness;
	/**
	 * Shared by addFavorite and removeFavorite; each call replaces it, and the request callback
	 * dismisses whichever dialog the field holds when the callback runs.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Made visible only when a download is queued, and hidden again on success or failure.
	 */
	@ViewInject(R.id.open_file_progressbar)
	private ProgressBar mProgressBar;
	@ViewInject(R.id.open_file_progress_text)
	private TextView mTipText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_file);
		// Must follow setContentView so the @ViewInject fields resolve to views of
		// activity_open_file.
		ViewUtils.inject(this);

		// 获取数据
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			// The caller passes the model under "model", the same key this activity uses when
			// forwarding to FileInfoActivity and SendFileActivity.
			mFileModel = (FileModel) bun.getSerializable("model");
		}
		mBitmapUtils = new BitmapUtils(this);
		mFavoriteBussiness = new CommentAndFavoritesBussiness(this);
		setTitleStype();
		setTitle(mFileModel.getFilename());

		// 下载文件
		downloadFile(mFileModel);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.open_file_bottom, menu);
		// The menu is still inflated without a model, but the link item's state is then left as
		// the menu resource defines it.
		if (mFileModel != null) {
			// 跟navagator相关的文件不显示链接
			String flag = mFileModel.getShareFolderFlag();
			// Files in a company share folder never get a link, whatever their permissions.
			if (Constants.FLAG_CONPANY.equals(flag)) {
				menu.findItem(R.id.action_link).setEnabled(false);
			}
			// 判断是否有创建外链的权限
			else if (OperateControllerUtils.isHasController(
					mFileModel.getIsshare(), Constants.AUTH_DOWNLOAD)) {
				menu.findItem(R.id.action_link).setEnabled(true);
			} else {
				menu.findItem(R.id.action_link).setEnabled(false);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The open and manager items share one SubMenuDialog labelled with the item's title, and
		// its listener dispatches on the chosen SubMenuEnum.
		switch (item.getItemId()) {
		case R.id.action_open:
		case R.id.action_manager:
			final SubMenuDialog dialog = new SubMenuDialog(mFileModel, item
					.getTitle().toString(), item, new SubMenuClickListener() {
				@Override
				public void menuClick(SubMenuEnum menu) {
					// One bundle serves both the FILE_INFO and SEND_FILE branches, and each puts
					// the model under "model".
					Bundle bun = new Bundle();
					switch (menu) {
					// 打开文件
					case OPEN_FILE:
						File file = new File(mFileModel.getLocalPath());
						// Opening externally needs the local copy; without it a long toast asks
						// the user to download first.
						if (file.exists()) {
							FileOpenUtils.openFile(FileOpenActivity.this, file);
						} else {
							Toast.makeText(
									FileOpenActivity.this,
									getResources().getString(
											R.string.file_does_not_exists_download_please),
									Toast.LENGTH_LONG).show();
						}

						break;
					// 文件详细信息
					case FILE_INFO:
						Intent intent = new Intent(FileOpenActivity.this,
								FileInfoActivity.class);
						bun.putSerializable("model", mFileModel);
						intent.putExtras(bun);
						startActivity(intent);
						break;
					// 发送文件
					case SEND_FILE:
						// intent was declared in the FILE_INFO case, and switch cases share one
						// scope, so it is only reassigned here.
						intent = new Intent(FileOpenActivity.this,
								SendFileActivity.class);
						bun.putSerializable("model", mFileModel);
						intent.putExtras(bun);
						startActivity(intent);
						break;
					case COLLECT_FILE:
						addFavorite();
						break;
					case CANCEL_COLLECT_FILE:
						removeFavorite();
						break;
					}

				}
			});
			dialog.show(getSupportFragmentManager(), "open");
			break;

		case R.id.action_comment:
			// 点评窗口
			final LoadCommentMenuDialog commentDialog = new LoadCommentMenuDialog(
					mFileModel);
			commentDialog.show(getSupportFragmentManager(), "comment");
			break;

		case R.id.action_link:
			// 生成访问链接
			final LoadLinkMenuDialog linkDialog = new LoadLinkMenuDialog(
					mFileModel);
			linkDialog.show(getSupportFragmentManager(), "link");
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Renders the local copy by extension: text in the scroll view, images in the PhotoView, and
	 * anything else handed to an external app with a note in the scroll view.
	 */
	public void showFile() {
		File file = new File(mFileModel.getLocalPath());
		if (file.exists()) {
			String endType = FileOpenUtils.getEndType(file);
			// 如果是.txt文件
			if (endType.equals(".txt")) {
				try {
					FileInputStream input = new FileInputStream(file);
					// available() stands in for the file size, and the whole file is then read
					// with a single read call.
					int size = input.available();
					// 文件小于2M
					if (size < 1024 * 1024 * 2) {
						byte[] buffer = new byte[size];
						input.read(buffer);
						input.close();

						// Text files are decoded as GB2312.
						String text = new String(buffer, "gb2312");
						mContentText.setText(text);
					}
					// 文件大于2M，则不显示，直接打开文件
					else {
						input.close();
						mContentText
								.setText(getResources()
										.getString(
												R.string.file_too_large_use_other_app));
						FileOpenUtils.openFile(this, file);
					}

				} catch (Exception e) {
					mContentText
							.setText(getResources()
									.getString(
											R.string.file_cannot_open_use_other_app));
					FileOpenUtils.openFile(this, file);
				}
				showView(mScrollView);
			}
			// 如果是图片文件
			else if (endType.equals(".jpg") || endType.equals(".png")) {
				mBitmapUtils.display(mImageView, file.getPath());
				showView(mImageView);
			}
			// 其它文件直接打开
			else {
				// Unsupported types show the message first and then launch an external viewer.
				mContentText
						.setText(getResources()
								.getString(
										R.string.file_cannot_open_use_other_app));
				showView(mScrollView);
				FileOpenUtils.openFile(this, file);
			}
		} else {
			mContentText.setText("对不起，文件不存在");
			showView(mScrollView);
		}
	}

	/**
	 * Hides the background, scroll and image views, then shows the given view, so one content area
	 * is visible at a time.
	 */
	public void showView(View view) {
		mBackground.setVisibility(View.GONE);
		mScrollView.setVisibility(View.GONE);
		mImageView.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * 添加收藏
	 */
	private void addFavorite() {
		// Blocks with a progress dialog until the favorite request calls back.
		mProgressDialog = ToastDialogUtil.getProgressDailog(this,
				getResources().getString(R.string.staring_files));
		mProgressDialog.show();
		// Favorites are keyed by the file's remote path.
		mFavoriteBussiness.addFavorites(mFileModel.getRemotePath(),
				new RequestListener() {
					@Override
					public void callBack(int status, Object result) {
						// Dismissed before the status is checked, so the dialog closes on failure
						// as well as on success.
						mProgressDialog.dismiss();
						switch (status) {
						case REQUEST_FAIL:
							Toast.makeText(FileOpenActivity.this,
									(String) result, Toast.LENGTH_SHORT)
									.show();
							break;
						// 收藏成功
						case REQUEST_SUCCESS:
							// Only the in-memory model is marked here; this method does not save
							// it to the database.
							mFileModel.setMark(true);
							Toast.makeText(FileOpenActivity.this,
									(String) result, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * 取消收藏
	 */
	private void removeFavorite() {
		mProgressDialog = ToastDialogUtil.getProgressDailog(this,
				getResources().getString(R.string.unstaring_files));
		mProgressDialog.show();
		mFavoriteBussiness.removeFavorites(mFileModel.getRemotePath(),
				new RequestListener() {
					@Override
					public void callBack(int status, Object result) {
						mProgressDialog.dismiss();
						switch (status) {
						case REQUEST_FAIL:
							Toast.makeText(FileOpenActivity.this,
									(String) result, Toast.LENGTH_SHORT)
									.show();
							break;
						// 取消收藏成功
						case REQUEST_SUCCESS:
							// As with adding, only the in-memory mark changes.
							mFileModel.setMark(false);
							Toast.makeText(FileOpenActivity.this,
									(String) result, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Reuses the local file when it is complete; otherwise queues a download whose callbacks
	 * update this screen and show the file when it finishes.
	 */
	private void downloadFile(FileModel model) {
		String target = model.getLocalPath();
		File file = new File(target);
		// 如果文件存在，可直接打开
		if (file.exists() && file.length() == model.getSize()) {
			showFile();
			saveFileModel();
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			mTipText.setVisibility(View.VISIBLE);
			TransferManager manager = TransferService
					.getDownloadManager(getApplicationContext());
			try {
				// Queuing can throw DbException, which is caught below.
				manager.addNewDownload(model, target,
						new RequestCallBack<File>() {
							@Override
							public void onStart() {
								super.onStart();
								mTipText.setTextColor(Color.GRAY);
								mTipText.setText(getResources().getString(
										R.string.file_open_waiting));
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);

								// Total and current are cast to int for the bar, so progress is
								// measured in raw bytes.
								mProgressBar.setMax((int) total);
								mProgressBar.setProgress((int) current);
								mTipText.setTextColor(Color.GRAY);
								// The percentage multiplies before dividing so that long division
								// does not truncate to zero: with current 250 and total 1000,
								// 100*250/1000 gives 25, shown as "25%".
								mTipText.setText(getResources().getString(
										R.string.file_open_syncing)
										+ 100 * current / total + "%");
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								// The tip text stays visible to report the synced state, while the
								// bar is hidden.
								mProgressBar.setVisibility(View.GONE);
								// 显示刚下载完的文件
								mTipText.setTextColor(Color.GRAY);
								mTipText.setText(getResources().getString(
										R.string.file_open_synced));
								// The record is saved as recently opened before the content is
								// shown.
								saveFileModel();
								showFile();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								mProgressBar.setVisibility(View.GONE);
								mTipText.setTextColor(Color.GRAY);
								// The failure message is mapped to a readable description, which
								// is shown in brackets after the failure text.
								String errDescription = ErrorUtil
										.getErrorStringByCode(msg);
								mTipText.setText(getResources().getString(
										R.string.file_open_sync_failed)
										+ "(" + errDescription + ")");
								Toast.makeText(
										FileOpenActivity.this,
										getResources()
												.getString(
														R.string.file_open_sync_failed),
										Toast.LENGTH_LONG).show();
							}
						});
			} catch (DbException e) {
				// If the download cannot be added to the transfer list, only this toast reports
				// it.
				Toast.makeText(
						this,
						getResources().getString(
								R.string.file_open_add_sync_list_failed),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 重新保存一下文件模型
	 */
	public void saveFileModel() {
		// Stamps the open time and flags the model as recently opened and fully downloaded, then
		// saveOrUpdate writes it, updating an existing record rather than adding a duplicate.
		mFileModel.setLastTime(new Date());
		mFileModel.setRecentlyOpened(true);
		mFileModel.setDownloadFinished(true);
		BaseDao.saveOrUpdateDBRecord(mFileModel);
		LogUtils.i("已保存到最近打开列表");
	}
}
