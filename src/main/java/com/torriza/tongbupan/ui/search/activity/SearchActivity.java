/*
 * Lets the user search remote files and folders and act on the results. A query submitted in the
 * action-bar search view is sent in two chained requests: the first returns a search id and the
 * second returns the results for that id. The results fill a swipe list. Tapping a row's front
 * opens a folder or file, and the back-row buttons download, rename or delete it. The field
 * mListDatas and the adapter hold the current results, and clearing the query or closing the
 * search view empties both. Business objects created in onCreate make every network call and
 * report through RequestListener callbacks, which drive the shared progress dialog and the toasts.
 */
package com.torriza.tongbupan.ui.search.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torriza.base.activity.SlidingMenuBaseActivity;
import com.torriza.base.utils.DisplayUtils;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.bussiness.impl.CommentAndFavoritesBussiness;
import com.torriza.tongbupan.app.bussiness.impl.GetFileBussiness;
import com.torriza.tongbupan.app.bussiness.impl.SearchBussiness;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.app.db.model.SearchInfo;
import com.torriza.tongbupan.app.db.model.User;
import com.torriza.tongbupan.app.interfaces.SearchDataInterface;
import com.torriza.tongbupan.app.service.TransferManager;
import com.torriza.tongbupan.app.service.TransferService;
import com.torriza.tongbupan.ui.common.Session;
import com.torriza.tongbupan.ui.common.activity.FileOpenActivity;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.OperateControllerUtils;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;
import com.torriza.tongbupan.ui.filelist.listener.BackClickListener;
import com.torriza.tongbupan.ui.search.adapter.SearchInfoAdapter;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.fragment_search_layout)
public class SearchActivity extends SlidingMenuBaseActivity{
	
	
	/**
	 * Set by ViewUtils.inject in onCreate, so it is null before that call and nothing may touch
	 * the list earlier.
	 */
	@ViewInject(R.id.lv_fragment_search_list)
	private PullToRefreshSwipeListView mPullToRefreshListView;

	private SearchInfoAdapter mSearchInfoAdapter;
	/**
	 * Starts empty and is handed to the adapter when the adapter is built and again on each
	 * refresh; a successful search with a non-null list replaces the reference with the server's
	 * list.
	 */
	private List<SearchInfo> mListDatas = new ArrayList<SearchInfo>();
	private TransferManager mTransferManager;
	private SearchBussiness mSearchBussiness;
	private CommentAndFavoritesBussiness mFavoriteBussiness;
	/**
	 * Shared by search, favorites and delete; search and favorites build a new dialog each time,
	 * while delete reuses whatever dialog is already held here.
	 */
	private ProgressDialog mProgressDialog;
	private GetFileBussiness mGetFileBussiness;
	private SearchView mSearchView;
	/**
	 * Read once from Session in onCreate; rename sends its email with the request.
	 */
	private User mCurrentUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_search);
		
		// Must run before the list field is used just below, since injection is what fills it.
		ViewUtils.inject(this);
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Point outSize = new Point(0,0);
		wm.getDefaultDisplay().getSize(outSize);
		// The display width in pixels is converted to dp by DisplayUtils and used as the swipe
		// list's left offset, so the offset follows the device width.
		float widthInPixel = outSize.x;
		float widthInDp = DisplayUtils.Px2Dp(this, widthInPixel);
		
		mPullToRefreshListView.getRefreshableView().setOffsetLeft(widthInDp);
		
		mSearchBussiness = new SearchBussiness(this);
		mFavoriteBussiness = new CommentAndFavoritesBussiness(this);
		mGetFileBussiness = new GetFileBussiness(this);
		mCurrentUser = Session.getUser();
		// The download manager is fetched with the application context rather than the activity
		// itself.
		mTransferManager = TransferService.getDownloadManager(this.getApplicationContext());
		initListView();
		
	}
	
	/**
	 * Binds the adapter together with mBackClickListener, so back-row button presses reach that
	 * listener. Both any scroll state change and the start of any row opening close the rows
	 * already opened, so swiped rows do not stay open while the user scrolls or opens another.
	 */
	public void initListView(){
		mSearchInfoAdapter = new SearchInfoAdapter(this, mListDatas, mBackClickListener);
		mPullToRefreshListView.setAdapter(mSearchInfoAdapter);
		
		mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{               
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{                       
				closeListItem();
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		
		
		mPullToRefreshListView.getRefreshableView().setSwipeListViewListener(new BaseSwipeListViewListener(){
			
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
				closeListItem();
			}

		    @Override
		    public void onClickFrontView(int position) {
		      super.onClickFrontView(position);
		      // The swipe listener's position counts the pull-to-refresh header row, so one is
		      // subtracted to get the adapter index; the adapter's own callback uses its
		      // position unchanged.
		      SearchInfo info = mSearchInfoAdapter.getItem(position - 1);
		      FileModel model = transferSearchInfoModel(info);
		      // Folders open in the file list screen. A file opens only when its isshare value
		      // grants both the look and the download right, and otherwise a toast reports the
		      // missing right.
		      if(model.isDir()){
		    	  // 进入到下一层列表
		    	    Intent fileIntent = new Intent(SearchActivity.this,FileListActivtiy.class);
		    		Bundle bun = new Bundle();
		    		bun.putSerializable("model", model);
		    		fileIntent.putExtras(bun);
		    		startActivity(fileIntent);
		      }else if(OperateControllerUtils.isHasController(model.getIsshare(), Constants.AUTH_LOOK)&&
					OperateControllerUtils.isHasController(model.getIsshare(), Constants.AUTH_DOWNLOAD)){
		    	  // 文件查看
		    	    Intent intent = new Intent(SearchActivity.this,FileOpenActivity.class);
					Bundle bun = new Bundle();
					bun.putSerializable("model", model);
					intent.putExtras(bun);
					startActivity(intent);
				}else{
					Toast.makeText(SearchActivity.this, R.string.toast_no_look_auth,Toast.LENGTH_SHORT).show();
				}
		    }
		    
		  });
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu also holds file-list items; onPrepareOptionsMenu shows only the search
		// group.
		getSupportMenuInflater().inflate(R.menu.main_file_list, menu);
		MenuItem search = menu.findItem(R.id.menu_search);
		// Collapsed, iconified and unfocused at start so the search view does not take focus or
		// raise the keyboard when the screen opens.
		search.collapseActionView();
		mSearchView = (SearchView) search.getActionView();
		mSearchView.setIconifiedByDefault(true);
		mSearchView.setFocusable(false);
		mSearchView.clearFocus();
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String queryText) {
				System.out.println("searchview query text submit : "+queryText);
				// Hides the soft keyboard and drops focus before searching, then empties the
				// adapter so old results are gone while the request runs.
				if(mSearchView!=null){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			        if(imm!=null){  
			        	imm.hideSoftInputFromWindow(mSearchView.getWindowToken() , 0);
			        }
			        mSearchView.clearFocus();
			        mSearchInfoAdapter.clearDatas();
					executeSearch(queryText);
				}
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String queryText) {
				// Deleting the text down to nothing clears the results without any request; other
				// edits do nothing until the query is submitted.
				if(queryText.isEmpty()){
					clearSearchResult();
				}
				return true;
			}
		});
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public boolean onClose() {
				// Returning true tells SearchView the listener handled the close, which replaces
				// its default behaviour of clearing the text and iconifying.
				clearSearchResult();
				return true;
			}
		});
		return true;
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Shows only the search group and hides the file-list group from the shared menu.
		menu.setGroupVisible(R.id.group_search, true);
		menu.setGroupVisible(R.id.group_file_list, false);
		return true;
	}
	
	
	public void closeListItem(){
		// Closes any swiped-open rows, then invalidates so the list redraws in the closed state.
		mPullToRefreshListView.getRefreshableView().closeOpenedItems();
		mPullToRefreshListView.invalidate();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any options item closes open rows before the base class handles it.
		closeListItem();
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * An empty query clears the list and sends no request. Any other query shows the progress
	 * dialog and asks for a search id; on success that id string is passed to getSearchData. For
	 * example, submitting "report" fetches an id, then the results for that id, and the adapter
	 * receives them along with "report".
	 */
	public void executeSearch(final String queryText){
		
		mProgressDialog = ToastDialogUtil.getProgressDailog(SearchActivity.this, getResources().getString(R.string.loading_when_get_search_id));
		if(StringUtils.isEmpty(queryText)){
			mListDatas.clear();
			mSearchInfoAdapter.setDatasAndRefresh(mListDatas, queryText);
			mPullToRefreshListView.invalidate();
			
		}else{
			mProgressDialog.show();
			mSearchBussiness.getSearchId(queryText, new RequestListener() {
				
				@Override
				public void callBack(int status, Object result) {
					switch (status) {
					case REQUEST_FAIL:
						// On failure the result is a message string, shown as is, and the flow
						// stops without the second request.
						Toast.makeText(SearchActivity.this, (String)result, Toast.LENGTH_LONG).show();
						mProgressDialog.dismiss();
						// Only a pull refresh that is in progress is completed; a search started
						// from the search view leaves the list as it is.
						if(mPullToRefreshListView.isRefreshing()){
							mPullToRefreshListView.onRefreshComplete();
						}
						break;
					case REQUEST_SUCCESS:
						// The same dialog is re-titled instead of replaced, so it stays on screen
						// between the two requests.
						mProgressDialog.setMessage(getResources().getString(R.string.loading_when_get_search_result));
						mSearchBussiness.getSearchData((String)result, new RequestListener() {
							
							@Override
							public void callBack(int status, Object result) {
								// Dismissal and refresh completion come before the status switch,
								// so they happen on success and failure alike.
								mProgressDialog.dismiss();
								if(mPullToRefreshListView.isRefreshing()){
									mPullToRefreshListView.onRefreshComplete();
								}
								switch (status) {
								case REQUEST_FAIL:
									Toast.makeText(SearchActivity.this, (String)result, Toast.LENGTH_LONG).show();
									break;
								case REQUEST_SUCCESS:
									SearchDataInterface.SearchObj data = (SearchDataInterface.SearchObj)result;
									// The field is replaced by the server's list when there is
									// one. An empty list does not refresh the adapter, which keeps
									// what it had, empty after a submit because the submit cleared
									// it.
									if(data.getSubfiles() != null){
										mListDatas = data.getSubfiles();
									}
									if(mListDatas !=null && mListDatas.size() >0){
										mSearchInfoAdapter.setDatasAndRefresh(mListDatas, queryText);
										mPullToRefreshListView.invalidate();
									}
									break;
								default:
									break;
								}
							}
						});
						break;
					default:
						break;
					}
				}
			});
		}
	}
	
	/**
	 * For a non-null model, sends a removal request for its path. The SearchInfo's mark flag is
	 * cleared in place only when the server reports success, and the server's message is toasted
	 * either way.
	 */
	public void removeFavorite(final SearchInfo model){
		if(model == null){
			Toast.makeText(SearchActivity.this, "根目录不能添加收藏", Toast.LENGTH_LONG).show();
		}else{
			mProgressDialog = ToastDialogUtil.getProgressDailog(SearchActivity.this, getResources().getString(R.string.unstaring_files));
			mProgressDialog.show();
			mFavoriteBussiness.removeFavorites(model.getFilePath(), new RequestListener() {

				@Override
				public void callBack(int status, Object result) {
					mProgressDialog.dismiss();
					switch (status) {
					case REQUEST_FAIL:
						Toast.makeText(SearchActivity.this, (String)result, Toast.LENGTH_SHORT).show();
						break;
					case REQUEST_SUCCESS:
						model.setMark(false);
						Toast.makeText(SearchActivity.this, (String)result, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			});
		}
	}
	
	
	
	/**
	 * Sends a favorite request for the model's path and sets its mark flag in place only on
	 * success; the server's message is toasted for both outcomes.
	 */
	public void addFavorite(final SearchInfo model){
		mProgressDialog = ToastDialogUtil.getProgressDailog(SearchActivity.this, getResources().getString(R.string.staring_files));
		mProgressDialog.show();
		mFavoriteBussiness.addFavorites(model.getFilePath(), new RequestListener() {

			@Override
			public void callBack(int status, Object result) {
				mProgressDialog.dismiss();
				switch (status) {
				case REQUEST_FAIL:
					Toast.makeText(SearchActivity.this, (String)result, Toast.LENGTH_SHORT).show();
					break;
				case REQUEST_SUCCESS:
					model.setMark(true);
					Toast.makeText(SearchActivity.this, (String)result, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
	}
	
	
	/**
	 * Each file is queued only when its isshare value grants both the look and download rights,
	 * otherwise it gets its own toast. A storage failure for one file is toasted and the loop goes
	 * on with the rest. Folders are skipped, and a single toast after the loop covers them however
	 * many there were.
	 */
	public void addToDownloadList(List<FileModel> models ,boolean offline){
		boolean hasDir = false;
		for(FileModel model :models){
			if(!model.isDir()){
				String target = model.getLocalPath();
				try {
					if(OperateControllerUtils.isHasController(model.getIsshare(), Constants.AUTH_LOOK)&&
							OperateControllerUtils.isHasController(model.getIsshare(), Constants.AUTH_DOWNLOAD)){
						mTransferManager.addNewDownload(model, target, null);
					}else{
						Toast.makeText(SearchActivity.this, R.string.toast_no_look_auth,Toast.LENGTH_SHORT).show();
					}
				} catch (DbException e) {
					Toast.makeText(this, model.getFilename()+"下载信息入库失败，请重新下载......", Toast.LENGTH_LONG).show();
				}
			}else{
				hasDir = true;
			}
		}
		
		if(hasDir){
			Toast.makeText(this, "对文件夹不支持下载", Toast.LENGTH_LONG).show();
		}
	}

	
	/**
	 * The new path keeps the old parent and swaps the last segment for the typed name. For
	 * example, "/docs/a.txt" with "b.txt" gives "/docs/b.txt", and "/docs/old/" with "new" gives
	 * "/docs/new". A path with no slash gives the typed name alone, since lastIndexOf returns -1
	 * and the prefix is empty.
	 */
	public void showRenameDialog(final SearchInfo model){
		if(model == null)return;
		ToastDialogUtil.getEditDialog(SearchActivity.this, getResources().getString(R.string.please_input_new_file_name),
				model.getFilename(), model.getFilename(),new ToastDialogUtil.DialogListener() {
					
					@Override
					public void callback(int dialogStatus, Object result, DialogInterface dialog) {
						
						switch (dialogStatus) {
						// Status 1 carries the entered text as the result; the dialog is dismissed
						// before the request is sent.
						case 1:
							ToastDialogUtil.setDialogDismiss(dialog);
							String res = (String)result;
							String path = model.getFilePath();
							System.out.println("res="+res);
							// A trailing slash is stripped first so that lastIndexOf finds the
							// separator before the folder's own name, not the final slash.
							if(path.endsWith("/")){
								path = path.substring(0,path.length() - 1);
							}
							
							// keep the parent directory, replace only the last path segment
							int i = path.lastIndexOf("/");
							path = path.substring(0,i+1);
							
							String newfile = path + res;
							// The request gets both the new path and the original unmodified path.
							mGetFileBussiness.renameFileOrFolder(newfile,model.getFilePath(), mCurrentUser.getEmail(), new RequestListener() {

								@Override
								public void callBack(int status, Object result) {
									switch (status) {
									case REQUEST_FAIL:
										Toast.makeText(SearchActivity.this, (String)result, Toast.LENGTH_LONG).show();
										break;
									case REQUEST_SUCCESS:
										Toast.makeText(SearchActivity.this, (String)result, Toast.LENGTH_LONG).show();
										
										break;
									default:
										break;
									}
								}
							});
							break;
						default:
							break;
						}
					}
				}).show();

	}
	
	
	/**
	 * 删除 文件 或者 文件夹
	 * 
	 * @param model
	 */
	public void deleteFileOrFolder(final SearchInfo model){
		// Asks for confirmation first. Status 1 starts the deletion and status 2 only dismisses
		// the dialog.
		ToastDialogUtil.getCommonDialog(SearchActivity.this, getResources().getString(R.string.dialog_delete_choice_tip), new ToastDialogUtil.DialogListener(){

			@Override
			public void callback(int status, Object result,DialogInterface dia) {
				switch (status) {
				case 1:
					// Reuses the progress dialog held from an earlier operation with a new
					// message, and creates one only when none exists yet.
					if( mProgressDialog!=null){
						mProgressDialog.setMessage("正在删除文件，请稍后......");
					}else{
						mProgressDialog = ToastDialogUtil.getProgressDailog(SearchActivity.this, "正在删除文件，请稍后......");
					}
					mProgressDialog.show();
					mGetFileBussiness.deleteFileOrFolder(model.getFilePath(), new RequestListener() {
						
						@Override
						public void callBack(int status, Object result) {
							// The progress dialog is dismissed for both outcomes, and fixed
							// success or failure texts are shown instead of the server's result.
							switch (status) {
							case REQUEST_FAIL:
								mProgressDialog.dismiss();
								Toast.makeText(SearchActivity.this, "文件删除失败", Toast.LENGTH_LONG).show();
								break;
								
							case REQUEST_SUCCESS:
								mProgressDialog.dismiss();
								Toast.makeText(SearchActivity.this, "文件删除成功", Toast.LENGTH_LONG).show();;
								break;
							default:
								break;
							}
						}
					});
					break;
				case 2:
					dia.dismiss();
					break;
				default:
					break;
				}
			}
		}).show();
	}
	
	
	/**
	 * Handles back-row buttons. Open rows are closed first. A download wraps the single converted
	 * file in a list so it shares the multi-file path in addToDownloadList.
	 */
	private BackClickListener mBackClickListener = new BackClickListener() {

		@Override
		public void callBack(int status, int position, Object result) {
			mPullToRefreshListView.getRefreshableView().closeOpenedItems();
			SearchInfo model = mSearchInfoAdapter.
	                getItem(position );
			switch (status) {
			case BackClickListener.DOWNLOAD:
				List<FileModel> lstDownload = new ArrayList<FileModel>();
				FileModel fileModel = transferSearchInfoModel(model); 
				lstDownload.add(fileModel);
				addToDownloadList(lstDownload,false);
				break;
			case BackClickListener.RENAME:
				showRenameDialog(model);
				break;
			case BackClickListener.DELETE:
				deleteFileOrFolder(model);
				break;
			default:
				break;
			}
		}
		
	};
	
	
	/**
	 * Copies the search result's fields into a FileModel. isDir is true only when getIsdir equals
	 * Constants.IS_DIR, and the authority value becomes isshare, which the look and download
	 * checks read.
	 */
	private FileModel transferSearchInfoModel(SearchInfo model){
		FileModel fileModel = new FileModel();
		fileModel.setFilename(model.getFilename());
		fileModel.setIsDir(Constants.IS_DIR == model.getIsdir());
		fileModel.setRemotePath(model.getFilePath());
		fileModel.setIsshare(model.getAuthority());
		fileModel.setMark(model.isMark());
		fileModel.setShareFolderFlag(model.getShareFolderFlag());
		fileModel.setLastModifiedTime(model.getUpdatetime());
		
		return fileModel;
	}
	
	
	/**
	 * Clears the list that mListDatas currently refers to, which may be the server's list from the
	 * last search, then refreshes the adapter with an empty query string.
	 */
	private void clearSearchResult(){
		mSearchView.clearFocus();
		mListDatas.clear();
		mSearchInfoAdapter.setDatasAndRefresh(mListDatas,"");
		mPullToRefreshListView.invalidate();
	}
	

	
}
