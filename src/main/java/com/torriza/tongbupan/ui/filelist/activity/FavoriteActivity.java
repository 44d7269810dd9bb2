/*
 * Shows the user's favorited files in a pull-to-refresh swipe list and lets the user open, rename,
 * delete, download or unfavorite them. getFavoriteList fetches the list through the favorites
 * business object and hands it to the adapter, and each rename, delete or unfavorite ends by
 * calling it again to reload. Multi-item deletes and unfavorites send one request at a time, each
 * success callback sending the next index. One ProgressDialog field is reused across these
 * operations. A long press starts MenuEditMode, with the selection kept in the adapter; while it
 * is active, row clicks toggle checks instead of opening files.
 */
package com.torriza.tongbupan.ui.filelist.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torriza.base.activity.SlidingMenuBaseActivity;
import com.torriza.base.utils.DisplayUtils;
import com.torriza.tongbupan.app.bussiness.impl.CommentAndFavoritesBussiness;
import com.torriza.tongbupan.app.bussiness.impl.GetFileBussiness;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.model.FileInfoModel;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.app.db.model.User;
import com.torriza.tongbupan.app.service.TransferManager;
import com.torriza.tongbupan.app.service.TransferService;
import com.torriza.tongbupan.ui.common.Session;
import com.torriza.tongbupan.ui.common.activity.FileOpenActivity;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.OperateControllerUtils;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.torriza.tongbupan.ui.filelist.adapter.FileInfoModelListAdapter;
import com.torriza.tongbupan.ui.filelist.listener.BackClickListener;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends SlidingMenuBaseActivity {
	@ViewInject(R.id.lv_fragment_all_file_list)
	private PullToRefreshSwipeListView mRefreshListView;
	@ViewInject(R.id.tv_fragment_all_file_title)
	private TextView mHeaderTitle;
	@ViewInject(R.id.lv_fragment_null)
	private TextView mNullData;

	private CommentAndFavoritesBussiness mFavoritesBussiness;
	private GetFileBussiness mGetFileBussiness;

	private List<FileInfoModel> mListModelDatas = new ArrayList<FileInfoModel>();
	private User mCurrentUser;
	private ProgressDialog mProgressDialog;
	private ActionMode mActionMode;
	private MenuEditMode mMenuEditMode;
	private FileInfoModelListAdapter mFileModelListAdapter;
	private TransferManager mTransferManager;

	/**
	 * Handles the per-row swipe buttons reported by the adapter; position is used directly as the
	 * adapter index, without the -1 header offset applied in onClickFrontView. Each action wraps
	 * the item in a one-element list so it can reuse the batch delete and download paths.
	 */
	private BackClickListener mBackClickListener = new BackClickListener() {
		@Override
		public void callBack(int status, int position, Object result) {
			mRefreshListView.getRefreshableView()
					.closeOpenedItems();
			FileInfoModel model = mFileModelListAdapter
					.getItem(position);
			switch (status) {
			case BackClickListener.DELETE:
				List<FileInfoModel> lstDeletes = new ArrayList<FileInfoModel>();
				lstDeletes.add(model);
				// No dialog is shown for a single swipe delete, but delete's callbacks dismiss
				// mProgressDialog; getFavoriteList assigned that field during onCreate.
				delete(0, lstDeletes);
				break;
			case BackClickListener.RENAME:
				showRenameDialog(model);
				break;
			case BackClickListener.DOWNLOAD:
				List<FileInfoModel> lstDownload = new ArrayList<FileInfoModel>();
				lstDownload.add(model);
				// addToDownloadList skips folders with a toast and needs both the view and
				// download permission bits for files.
				addToDownloadList(lstDownload, false);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_store_files);
		setContentView(R.layout.fragment_favorite_list_layout);
		ViewUtils.inject(this);

		// Runs before the business objects are created because every later callback needs the
		// adapter that this builds.
		initListView();

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Point outSize = new Point(0, 0);
		wm.getDefaultDisplay().getSize(outSize);

		float widthInPixel = outSize.x;
		// The screen width in pixels goes through DisplayUtils.Px2Dp and becomes the swipe list's
		// left offset.
		float widthInDp = DisplayUtils.Px2Dp(this, widthInPixel);

		mRefreshListView.getRefreshableView().setOffsetLeft(widthInDp);

		mFavoritesBussiness = new CommentAndFavoritesBussiness(this);
		mGetFileBussiness = new GetFileBussiness(this);

		mCurrentUser = Session.getUser();
		mMenuEditMode = new MenuEditMode();
		mTransferManager = TransferService
				.getDownloadManager(getApplicationContext());
		// Must come after mFavoritesBussiness is assigned, because the request goes through it;
		// the first load shows the progress dialog.
		getFavoriteList(true);
	}

	public void initListView() {
		// The adapter is constructed with mListModelDatas, which is the list the empty-result
		// branch of getFavoriteList clears and passes back.
		mFileModelListAdapter = new FileInfoModelListAdapter(this,
				mListModelDatas, mBackClickListener);
		mRefreshListView.setAdapter(mFileModelListAdapter);

		mRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change closes revealed rows, so no row stays swiped open while
				// the list moves.
				closeListItem();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<SwipeListView> refreshView) {
						// No dialog on pull-to-refresh, since the header shows progress; the
						// callback calls onRefreshComplete.
						getFavoriteList(false);
					}
				});

		mRefreshListView.getRefreshableView().setSwipeListViewListener(
				new BaseSwipeListViewListener() {
					@Override
					public void onStartOpen(int position, int action,
							boolean right) {
						super.onStartOpen(position, action, right);
						// Closes rows that are already open when a new one starts opening, so at
						// most one row should stay revealed.
						closeListItem();
					}

					@Override
					public void onClickFrontView(int position) {
						// List positions count the pull-to-refresh header, so 1 is subtracted;
						// e.g. the first data row arrives as 1 and maps to adapter item 0.
						final FileInfoModel model = mFileModelListAdapter
								.getItem(position - 1);
						final FileModel fileModel = transferFileInfoModel(model);
						// In selection mode a click only toggles the check and refreshes the
						// action mode title with the new checked count.
						if (mFileModelListAdapter.getMode()) {
							mFileModelListAdapter.setChecked(position - 1);
							mMenuEditMode.setRefreshMenu(mFileModelListAdapter
									.getCheckedFiles().size());
						} else {
							if (model.isDir()) {
								Intent fileInent = new Intent(
										FavoriteActivity.this,
										FileListActivtiy.class);
								Bundle bun = new Bundle();
								bun.putSerializable("model", fileModel);
								fileInent.putExtras(bun);
								startActivity(fileInent);

							} else {
								// Opening a file needs both the AUTH_LOOK and AUTH_DOWNLOAD bits
								// of the item's authority string; folders open without a check.
								if (OperateControllerUtils.isHasController(
										model.getAuthority(), Constants.AUTH_LOOK)
										&& OperateControllerUtils
												.isHasController(
														model.getAuthority(), Constants.AUTH_DOWNLOAD)) {
									Intent intent = new Intent(
											FavoriteActivity.this,
											FileOpenActivity.class);
									Bundle bun = new Bundle();
									bun.putSerializable("model", fileModel);
									intent.putExtras(bun);
									startActivity(intent);
								} else {
									Toast.makeText(FavoriteActivity.this,
											R.string.toast_no_look_auth,
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
		mRefreshListView.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Enters selection mode with only the pressed row checked, clearing
						// earlier checks first; returning true consumes the long press so no click
						// follows.
						mFileModelListAdapter.setMode(true);
						mFileModelListAdapter.setAllChecked(false);
						mFileModelListAdapter.setChecked(position - 1);
						startActionMode(mMenuEditMode);
						return true;
					}
				});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the search and file-list menu groups, which do not apply to this screen.
		menu.setGroupVisible(R.id.group_search, false);
		menu.setGroupVisible(R.id.group_file_list, false);
		return true;
	}
	public void closeListItem(){
		mRefreshListView.getRefreshableView().closeOpenedItems();
		mRefreshListView.invalidate();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		closeListItem();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			mRefreshListView.getRefreshableView()
					.setSwipeOpenOnLongPress(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeActionMode() {
		// Only finishes mActionMode while the adapter is in selection mode; mActionMode is
		// assigned when the action mode is created.
		if (mFileModelListAdapter.getMode()) {
			mFileModelListAdapter.setMode(false);
			mActionMode.finish();
		}
		mRefreshListView.getRefreshableView().setSwipeOpenOnLongPress(false);
	}

	/**
	 * Confirm dialog for unfavoriting the adapter's checked files: status 1 starts the chain at
	 * index 0, and status 2 just dismisses.
	 */
	public void removeAllFavorite(String tip) {
		ToastDialogUtil.getCommonDialog(this, tip, new ToastDialogUtil.DialogListener() {

			@Override
			public void callback(int status, Object result,
					DialogInterface dialog) {
				switch (status) {
				case 1:
					List<FileInfoModel> models = mFileModelListAdapter
							.getCheckedFiles();
					if (models.size() > 0) {
						// Reuses the existing dialog with a new message when there is one, rather
						// than creating a second.
						if (mProgressDialog != null) {
							mProgressDialog.setMessage(getResources()
									.getString(R.string.unstaring_files));
						} else {
							mProgressDialog = ToastDialogUtil.getProgressDailog(
									FavoriteActivity.this,
									getResources().getString(
											R.string.unstaring_files));
						}
						mProgressDialog.show();
						removeFavorite(0, models);
					} else {
						Toast.makeText(FavoriteActivity.this, "请确认选中至少一项",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					dialog.dismiss();
					break;
				default:
					break;
				}

			}
		}).show();
	}

	/**
	 * Unfavorites models[position], and on success recurses with position + 1 until the last
	 * index; e.g. for 3 items the requests go out for 0, 1, 2 in turn, and only after 2 succeeds
	 * is the dialog dismissed, the action mode closed and the list reloaded. A failure stops the
	 * chain, so earlier items stay unfavorited. Needs a non-empty list and a position inside it.
	 */
	public void removeFavorite(final int position,
			final List<FileInfoModel> models) {
		FileInfoModel model = models.get(position);
		mFavoritesBussiness.removeFavorites(model.getPath(),
				new RequestListener() {

					@Override
					public void callBack(int status, Object result) {
						switch (status) {
						case REQUEST_FAIL:
							mProgressDialog.dismiss();
							Toast.makeText(FavoriteActivity.this, "取消收藏失败",
									Toast.LENGTH_LONG).show();
							break;
						case REQUEST_SUCCESS:
							if (models.size() - 1 > position) {
								removeFavorite(position + 1, models);
							} else {
								mProgressDialog.dismiss();
								Toast.makeText(FavoriteActivity.this, "取消收藏成功",
										Toast.LENGTH_LONG).show();
								closeActionMode();
								getFavoriteList(true);
							}
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Single-item variant: it creates its own dialog, shows the returned message on both outcomes,
	 * and reloads without a dialog only on success.
	 */
	public void removeFavorite(FileInfoModel model) {
		mProgressDialog = ToastDialogUtil.getProgressDailog(
				FavoriteActivity.this,
				getResources().getString(R.string.unstaring_files));
		mProgressDialog.show();
		mFavoritesBussiness.removeFavorites(model.getPath(),
				new RequestListener() {
					@Override
					public void callBack(int status, Object result) {
						mProgressDialog.dismiss();
						switch (status) {
						case REQUEST_FAIL:
							Toast.makeText(FavoriteActivity.this,
									(String) result, Toast.LENGTH_SHORT).show();
							break;
						case REQUEST_SUCCESS:
							Toast.makeText(FavoriteActivity.this,
									(String) result, Toast.LENGTH_SHORT).show();
							getFavoriteList(false);
							break;
						default:
							break;
						}
					}
				});
	}

	public void getFavoriteList(boolean isShowDialog) {
		// Assigns a fresh dialog to mProgressDialog each time, so operations run later reuse this
		// instance; it is shown only when isShowDialog is true.
		mProgressDialog = ToastDialogUtil.getProgressDailog(
				FavoriteActivity.this,
				getResources().getString(R.string.dialog_favorite_file_load_tip));
		if (isShowDialog) {
			mProgressDialog.show();
		}
		mFavoritesBussiness.getFavoritesList(new RequestListener() {
			@Override
			public void callBack(int status, Object result) {
				// Cleanup runs before the status switch, so the dialog and the refresh header end
				// on failure as well as on success.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (mRefreshListView.isRefreshing()) {
					mRefreshListView.onRefreshComplete();
					mRefreshListView.getRefreshableView().closeOpenedItems();
				}
				switch (status) {
				case REQUEST_FAIL:
					// On failure the empty-state text is hidden and the adapter keeps whatever it
					// showed before.
					mNullData.setVisibility(View.GONE);
					Toast.makeText(
							FavoriteActivity.this,
							getResources().getString(
									R.string.fail_to_retrieve_favorite_files),
							Toast.LENGTH_LONG).show();
					break;
				case REQUEST_SUCCESS:
					List<FileInfoModel> models = (List<FileInfoModel>) result;
					// A null or empty result takes the else branch: the list empties and the
					// header says there are no favorites.
					if (models != null && models.size() > 0) {
						mNullData.setVisibility(View.GONE);
						mFileModelListAdapter.setDatasAndRefresh(models);
						// The header is a bold starred-files title plus the count text; e.g. 5
						// results are formatted into favorite_file_headtitle_part.
						mHeaderTitle.setText(Html
								.fromHtml("<font font-weight='bold'><b>"
										+ getResources().getString(
												R.string.files_with_star)
										+ " · </b></font>"
										+ String.format(
												getResources()
														.getString(
																R.string.favorite_file_headtitle_part),
												models.size())));
					} else {
						// Clearing mListModelDatas and passing it back leaves the adapter empty.
						mListModelDatas.clear();
						mFileModelListAdapter.setDatasAndRefresh(mListModelDatas);
						Toast.makeText(
								FavoriteActivity.this,
								getResources()
										.getString(R.string.no_favorite_file),
								Toast.LENGTH_LONG).show();
						mNullData.setVisibility(View.VISIBLE);
						mHeaderTitle.setText(Html
								.fromHtml("<font font-weight='bold'><b>"
										+ getResources().getString(
												R.string.files_with_star)
										+ " · </b></font>"
										+ getResources().getString(
												R.string.no_favorite_file)));
					}
					break;
				default:
					break;
				}
			}
		});
	}

	public void deleteFileOrFolder() {
		// Same pattern as removeAllFavorite, but for deletes: it works on the checked files and
		// reuses or creates the progress dialog.
		List<FileInfoModel> models = mFileModelListAdapter.getCheckedFiles();
		if (models.size() > 0) {
			if (mProgressDialog != null) {
				mProgressDialog.setMessage("正在删除文件，请稍后......");
			} else {
				mProgressDialog = ToastDialogUtil.getProgressDailog(this,
						"正在删除文件，请稍后......");
			}
			mProgressDialog.show();
			delete(0, models);
		} else {
			Toast.makeText(this, "请确认选中至少一项", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Deletes models[position] and chains to the next index on success, as removeFavorite does; a
	 * failure stops the chain. The last success reloads the list without a dialog and leaves any
	 * action mode open.
	 */
	public void delete(final int position, final List<FileInfoModel> models) {
		final FileInfoModel model = models.get(position);
		mGetFileBussiness.deleteFileOrFolder(model.getPath(),
				new RequestListener() {

					@Override
					public void callBack(int status, Object result) {
						switch (status) {
						case REQUEST_FAIL:
							mProgressDialog.dismiss();
							Toast.makeText(FavoriteActivity.this, "文件删除失败",
									Toast.LENGTH_LONG).show();
							break;
						case REQUEST_SUCCESS:
							if (models.size() - 1 > position) {
								delete(position + 1, models);
							} else {
								mProgressDialog.dismiss();
								Toast.makeText(FavoriteActivity.this, "文件删除成功",
										Toast.LENGTH_LONG).show();
								getFavoriteList(false);
							}
						default:
							break;
						}
					}
				});
	}

	/**
	 * Edit dialog prefilled with the current name; status 1 renames with the entered text and
	 * status 2 cancels.
	 */
	public void showRenameDialog(final FileInfoModel model) {
		ToastDialogUtil.getEditDialog(this,
				getResources().getString(R.string.please_input_new_file_name),
				model.getFileName(), model.getFileName(),
				new ToastDialogUtil.DialogListener() {

					@Override
					public void callback(int status, Object result,
							DialogInterface dialog) {
						switch (status) {
						case 1:
							ToastDialogUtil.setDialogDismiss(dialog);
							dialog.dismiss();
							String res = (String) result;
							String path = model.getPath();
							System.out.println("res=" + res);
							// The trailing slash is stripped so folder paths resolve to their
							// parent; e.g. "/a/b/" becomes "/a/b", and with "c" entered the new
							// path is "/a/c".
							if (path.endsWith("/"))
								path = path.substring(0, path.length() - 1);
							String newfile = path.substring(0,
									path.lastIndexOf("/") + 1) + res;
							mProgressDialog = ToastDialogUtil.getProgressDailog(
									FavoriteActivity.this, "正在操作中，请稍后......");
							mProgressDialog.show();
							mGetFileBussiness.renameFileOrFolder(newfile,
									model.getPath(),
									mCurrentUser.getEmail(),
									new RequestListener() {

										@Override
										public void callBack(int status,
												Object result) {
											mProgressDialog.dismiss();
											switch (status) {
											case REQUEST_FAIL:
												Toast.makeText(
														FavoriteActivity.this,
														(String) result,
														Toast.LENGTH_LONG)
														.show();
												break;
											case REQUEST_SUCCESS:
												Toast.makeText(
														FavoriteActivity.this,
														(String) result,
														Toast.LENGTH_LONG)
														.show();
												break;
											default:
												break;
											}
											// Reloads after both success and failure, so the list
											// reflects the server state either way.
											getFavoriteList(false);
										}
									});
							break;
						case 2:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				}).show();
	}

	/**
	 * Queues each file with the transfer manager at its local path once both permission bits pass.
	 * A DbException from queuing shows a toast and moves on to the next item. Folders are not
	 * queued: they only set hasDir, which gives one toast after the loop however many folders
	 * there were.
	 */
	public void addToDownloadList(List<FileInfoModel> models, boolean offline) {
		boolean hasDir = false;
		for (FileInfoModel model : models) {
			if (!model.isDir()) {
				String target = model.getLocalPath();
				FileModel fileModel = transferFileInfoModel(model);
				try {
					if (OperateControllerUtils.isHasController(
							fileModel.getIsshare(), Constants.AUTH_LOOK)
							&& OperateControllerUtils.isHasController(
									fileModel.getIsshare(), Constants.AUTH_DOWNLOAD)) {
						mTransferManager.addNewDownload(fileModel, target, null);
					} else {
						Toast.makeText(this, R.string.toast_no_look_auth,
								Toast.LENGTH_SHORT).show();
					}
				} catch (DbException e) {
					Toast.makeText(
							FavoriteActivity.this,
							model.getFileName() + "下载信息入库失败，请重新下载......",
							Toast.LENGTH_LONG).show();
					continue;
				}
			} else {
				hasDir = true;
			}
		}
		if (hasDir)
			Toast.makeText(this, "对文件夹不支持下载", Toast.LENGTH_LONG).show();
	}

	/**
	 * Converts a favorites entry into the FileModel that the transfer and open screens take. The
	 * authority string becomes isshare, so permission checks read the same bits on either model.
	 * The share-folder flag is turned into a string and mark is set to true.
	 */
	private FileModel transferFileInfoModel(FileInfoModel model) {
		FileModel fileModel = new FileModel();
		fileModel.setFilename(model.getFileName());
		fileModel.setIsDir(model.isDir());
		fileModel.setRemotePath(model.getPath());
		fileModel.setMd5(model.getMd5());
		fileModel.setMark(true);
		fileModel.setIsshare(model.getAuthority());
		fileModel.setShareFolderFlag(model.getShareFolderFlag() + "");
		fileModel.setLastModifiedTime(model.getLastModifiedTime());
		return fileModel;
	}

	/**
	 * Action mode callback for selection mode; its title shows the checked count, and its items
	 * unfavorite either the checked files or all files.
	 */
	private final class MenuEditMode implements ActionMode.Callback {

		/**
		 * Depends on mActionMode, which onCreateActionMode assigns, so calling it before the
		 * action mode exists would have no mode to update.
		 */
		public void setRefreshMenu(int count) {
			String titleFormat = getResources().getString(
					R.string.choice_file_tip);
			mActionMode.setTitle(String.format(titleFormat, count));
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mActionMode = mode;
			mode.getMenuInflater().inflate(R.menu.main_favorite_list_operate,
					menu);
			mMenuEditMode.setRefreshMenu(mFileModelListAdapter
					.getCheckedFiles().size());
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// While the action mode is active, a left swipe selects the row instead of revealing
			// its buttons.
			mRefreshListView.getRefreshableView()
					.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_CHOICE);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_remove_choice:
				removeAllFavorite(getResources().getString(
						R.string.dialog_remove_choice_favorite));
				break;
			case R.id.action_remove_all:
				// Checks every row first so that removeAllFavorite's checked list covers the whole
				// list.
				mFileModelListAdapter.setAllChecked(true);
				removeAllFavorite(getResources().getString(
						R.string.dialog_remove_all_favorite));
				break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs however the mode ends, including the back key: it leaves selection mode and
			// restores the reveal swipe.
			mFileModelListAdapter.setMode(false);
			mRefreshListView.getRefreshableView()
					.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		}
	}
}
