/*
 * Shows the files kept offline by loading them from the local database into a swipeable
 * pull-to-refresh list, then asks the server through GetFileBussiness which of them have newer
 * versions. Matched files get the new size and version and an update flag, and updateAll later
 * queues each flagged file for download through TransferManager. A long press starts an action
 * mode with multi-select, from which checked entries can be removed from the database or all
 * updates started. closeActionMode and onDestroyActionMode both take the adapter back out of
 * selection mode.
 */
package com.torriza.tongbupan.ui.offline.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torriza.base.activity.SlidingMenuBaseActivity;
import com.torriza.tongbupan.app.bussiness.impl.GetFileBussiness;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.app.db.model.User;
import com.torriza.tongbupan.app.service.TransferManager;
import com.torriza.tongbupan.app.service.TransferService;
import com.torriza.tongbupan.ui.common.Session;
import com.torriza.tongbupan.ui.common.activity.FileOpenActivity;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.torriza.tongbupan.ui.filelist.listener.BackClickListener;
import com.torriza.tongbupan.ui.offline.adapter.FileOfflineListAdapter;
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

public class OfflineActivity extends SlidingMenuBaseActivity{
	
	@ViewInject(R.id.tv_fragment_all_file_title)
	private TextView mHeaderTitle;
	@ViewInject(R.id.lv_fragment_all_file_list)
	private PullToRefreshSwipeListView mRefreshListView;
	@ViewInject(R.id.lv_fragment_null)
	private TextView mNullData;
	
	/**
	 * Replaced rather than filled by each getDataFromDb call; this empty list only serves the
	 * adapter until the first load.
	 */
	private List<FileModel> mListModelDatas = new ArrayList<FileModel>();
	
	private FileOfflineListAdapter mFileModelListAdapter;
	private ProgressDialog mProgressDialog;
	private GetFileBussiness mGetFileBussiness;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_offline);
		setContentView(R.layout.fragment_offline_layout);
		ViewUtils.inject(this);
		
		// The adapter must exist before getDataFromDb runs, and the header it writes reads its count.
		// So the order is list setup, then data load.
		initListViews();
		
		mGetFileBussiness = new GetFileBussiness(this);
		
		mCurrentUser = Session.getUser();
		
		mMenuEditMode = new MenuEditMode();
		mTransferManager = TransferService.getDownloadManager(getApplicationContext());
		
		getDataFromDb();
		checkUpdate();
	}
	
	private void initListViews(){
		
		// mBackClickListener is set by a field initializer, so it already exists here even though
		// onCreate has not yet created the other collaborators.
		mFileModelListAdapter = new FileOfflineListAdapter(this,mListModelDatas,mBackClickListener);
		mRefreshListView.setAdapter(mFileModelListAdapter);
		
		mRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change closes rows that were swiped open, so no row stays open
				// while the list moves.
				closeListItem();
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
				// The background work is only a two-second sleep; the reload itself runs in
				// onPostExecute on the UI thread, and the refresh indicator is stopped only if it
				// is still running.
				new AsyncTask<String, String, String>() {

					@Override
					protected String doInBackground(String... params) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return "";
					}

					@Override
					protected void onPostExecute(String result) {
						//就从数据库中获取数据
						
						getDataFromDb();
						if (mRefreshListView.isRefreshing())
							mRefreshListView.onRefreshComplete();
						super.onPostExecute(result);
					}

				}.execute();
			}
		});
		
		mRefreshListView.getRefreshableView().setSwipeListViewListener(new BaseSwipeListViewListener() {

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				closeListItem();
			}

			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// In selection mode a tap passes the row to setChecked and updates the action-mode
				// title count instead of opening the file.
				if (mFileModelListAdapter.getMode()) {
					// List positions are shifted down by one before indexing the adapter, so list
					// position 1 is adapter item 0; the tap-to-open and long-press paths use the
					// same offset.
					mFileModelListAdapter.setChecked(position - 1);
					mMenuEditMode.setRefreshMenu(mFileModelListAdapter.getCheckedFiles().size());
					return;
				}
				
				// Outside selection mode the tapped FileModel goes to FileOpenActivity as the
				// serializable extra named model.
				Intent intent = new Intent(OfflineActivity.this, FileOpenActivity.class);
				Bundle bun = new Bundle();
				bun.putSerializable("model",mFileModelListAdapter.getItem(position - 1));
				intent.putExtras(bun);
				startActivity(intent);
			}

		});
		
		mRefreshListView.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
						// A long press enters selection mode with only the pressed row checked.
						mFileModelListAdapter.setMode(true);
						mFileModelListAdapter.setAllChecked(false);
						mFileModelListAdapter.setChecked(position - 1);
						// startActionMode leads to onCreateActionMode, which stores mActionMode
						// and sets the title from the single checked row.
						startActionMode(mMenuEditMode);
						return true;
					}
				});
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {//隐藏搜索和文件列表菜单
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
	
	private void closeActionMode() {
		// The mode check keeps mActionMode.finish from running when no action mode was started by
		// a long press.
		if (mFileModelListAdapter.getMode()) {
			mFileModelListAdapter.setMode(false);
			mActionMode.finish();
		}
	}
	
	private User mCurrentUser;
	
	private BackClickListener mBackClickListener = new BackClickListener() {
		@Override
		public void callBack(int what, int position, Object obj) {
			// Closes any rows that are swiped open.
			mRefreshListView.getRefreshableView().closeOpenedItems();
			FileModel model = mFileModelListAdapter.getItem(position);
		}
	};
	
	/**
	 * mListModelDatas is replaced by the fresh database list, so checkUpdate always works on the
	 * latest load. The header shows its count; the empty-state label is shown only when the list
	 * is empty.
	 */
	public void getDataFromDb(){
		mListModelDatas = BaseDao.getAllOfflineFileModel();
		mFileModelListAdapter.setDatasAndRefresh(mListModelDatas);
		// The header is a bold offline-file label followed by the count format filled with the
		// adapter's item count; with three rows, for example, the format receives 3.
		mHeaderTitle.setText(Html.fromHtml("<font font-weight='bold'><b>"+getResources().getString(R.string.offline_file)+" · </b></font>"
				+String.format(getResources().getString(R.string.offline_files_headtitle_part), mFileModelListAdapter.getCount())));
		mRefreshListView.invalidate();
		if(mListModelDatas.size() > 0){
			mNullData.setVisibility(View.GONE);
		}else{
			mNullData.setVisibility(View.VISIBLE);
		}
	}
	
	public void checkUpdate(){
		
		// Runs only when the last load found files, so an empty list shows no dialog and sends no
		// request; each call creates a new progress dialog.
		if(mListModelDatas.size() > 0){
			mProgressDialog = ToastDialogUtil.getProgressDailog(OfflineActivity.this, "正在检查更新，请稍后...");
			mProgressDialog.show();
			mGetFileBussiness.updateFiles(mListModelDatas, new RequestListener() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void callBack(int what, Object result) {
					mProgressDialog.dismiss();
					List<FileModel> lstResult;
					switch (what) {
					case REQUEST_FAIL:
						Toast.makeText(OfflineActivity.this, (String)result, Toast.LENGTH_LONG).show();
						break;
					case REQUEST_SUCCESS:
						
						lstResult = (List<FileModel>)result;
						if(lstResult != null && lstResult.size() > 0){
							// Each local file is compared with every returned file by remote path,
							// so the work grows with both list sizes. A match copies size and
							// version and sets the update flag, and if several returned entries
							// match, the last one wins. Local files without a match keep their old
							// values.
							for(FileModel model:mListModelDatas){
								for(FileModel res:lstResult){
									if(model.getRemotePath().equals(res.getRemotePath())){
										model.setSize(res.getSize());
										model.setVersion(res.getVersion());
										model.setUpdate(true);
									}
								}
							}
							mFileModelListAdapter.notifyDataSetChanged();
						}else{
							// A successful but null or empty result counts as no updates and
							// leaves the list unchanged.
							Toast.makeText(OfflineActivity.this, "暂无更新", Toast.LENGTH_LONG).show();
						}
						break;
	
					default:
						break;
					}
				}
			});
		}
	}
	
	public void updateAll(){
		List<FileModel> lstDatas = mFileModelListAdapter.getAllDatas();
		boolean haveUpdate = false;
		// Reads the adapter's current data so it sees the flags checkUpdate set; each flagged file
		// is downloaded to its existing local path.
		for(FileModel info:lstDatas){
			if(info.isUpdate()){
				String target = info.getLocalPath();
				// addNewDownload saves the whole model, and the row's isOffLine() cleared its flag
				// once checkUpdate changed the version
				info.setOffLine(true);
				try {
					mTransferManager.addNewDownload(info, target, null);
				} catch (DbException e) {
					e.printStackTrace();
				}
				haveUpdate = true;
			}
		}
		if(haveUpdate){
			Toast.makeText(OfflineActivity.this, "更新文件已添加到下载列表", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(OfflineActivity.this, "暂无需要更新的文件", Toast.LENGTH_SHORT).show();
		}
	}
	
	private MenuEditMode mMenuEditMode;
	private ActionMode mActionMode;
	private TransferManager mTransferManager;
	
	private final class MenuEditMode implements ActionMode.Callback {

		/**
		 * Writes through mActionMode, so it must only run after onCreateActionMode has stored it.
		 */
		public void setRefreshMenu(int countChecked) {
			String titleFormat = getResources().getString(R.string.choice_file_tip);
			mActionMode.setTitle(String.format(titleFormat, countChecked));
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Stored first because setRefreshMenu below sets the title through mActionMode.
			mActionMode = mode;
			mode.getMenuInflater().inflate(R.menu.main_offline_list_operate, menu);
			mMenuEditMode.setRefreshMenu(mFileModelListAdapter.getCheckedFiles().size());
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// While the mode is active a left swipe selects rows instead of revealing row actions;
			// onDestroyActionMode restores the reveal behaviour.
			mRefreshListView.getRefreshableView().setSwipeActionLeft(SwipeListView.SWIPE_ACTION_CHOICE);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_remove_choice:
				List<FileModel> models = mFileModelListAdapter.getCheckedFiles();
				deleteLocalFile(models,getResources().getString(R.string.dialog_remove_choice_tip));
				break;
			case R.id.action_update_all:
				updateAll();
				break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// However the action mode ends, including the back key, the adapter leaves selection
			// mode here.
			mFileModelListAdapter.setMode(false);
			mRefreshListView.getRefreshableView().setSwipeOpenOnLongPress(false);
			mRefreshListView.getRefreshableView().setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		}
	}
	
	public void deleteLocalFile(final List<FileModel> models,String tips){
		ToastDialogUtil.getCommonDialog(OfflineActivity.this, tips, new ToastDialogUtil.DialogListener() {

			@Override
			public void callback(int what, Object object, DialogInterface dialog) {
				// The action mode is closed whichever dialog button was pressed.
				closeActionMode();
				switch (what) {
				// 1 deletes the chosen records through BaseDao and reloads, which also refreshes
				// the header count and the empty-state label; 2 only dismisses the dialog.
				case 1:
					BaseDao.deleteFileModels(models);
					getDataFromDb();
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
}
