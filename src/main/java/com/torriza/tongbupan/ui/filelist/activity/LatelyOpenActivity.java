/*
 * Lists the files recorded as recently opened in the local database, with pull-to-refresh,
 * swipe-open rows and a multi-select mode. Every load runs a fresh AsyncTask that waits about 500
 * ms off the UI thread, then reads BaseDao on the UI thread and updates the adapter, the
 * empty-state text and the header count. Tapping a row opens it in FileOpenActivity, and a long
 * press starts an ActionMode whose menu removes the checked records or all of them after a confirm
 * dialog. Row buttons reach mBackClickListener, which shows a link dialog or deletes a single
 * record without confirmation. Every delete ends with a reload.
 */
package com.torriza.tongbupan.ui.filelist.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torriza.base.activity.SlidingMenuBaseActivity;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.ui.common.activity.FileOpenActivity;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.torriza.tongbupan.ui.filelist.adapter.LatelyOpenFileListAdapter;
import com.torriza.tongbupan.ui.filelist.dialog.LoadLinkDialog;
import com.torriza.tongbupan.ui.filelist.listener.BackClickListener;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.List;

public class LatelyOpenActivity extends SlidingMenuBaseActivity {
    @ViewInject(R.id.tv_fragment_all_file_title)
    private TextView mHeaderTitle;

    @ViewInject(R.id.lv_fragment_all_file_list)
    private PullToRefreshSwipeListView mRefreshListView;

    @ViewInject(R.id.lv_fragment_null)
    private TextView mTextDisplayNoRecentOpenedFiles;

    private LatelyOpenFileListAdapter mFileModelListAdapter;

    /**
     * Callback for the multi-select ActionMode; the mode it creates is kept in mActionMode.
     */
    private MenuEditMode mMenuEditMode;

    /**
     * Replaced by a new list on each database load; the adapter receives it through
     * setDatasAndRefresh, and both the long-press bounds check and remove-all read it.
     */
    private List<FileModel> mListModelDatas;
    private ActionMode mActionMode;

    /**
     * Receives the row buttons' actions with the adapter's own position, unlike the list-view
     * callbacks below, which subtract one.
     */
    private BackClickListener mBackClickListener = new BackClickListener() {

        @Override
        public void callBack(int status, int position, Object result) {
            // Any swiped-open row is closed first so the list does not stay on a row's back view.
            closeListItem();
            FileModel model = mFileModelListAdapter.getItem(position);
            switch (status) {
                case BackClickListener.LINK:
                    // LINK shows a link dialog for the row's model under the fragment tag "link".
                    LoadLinkDialog dialog = new LoadLinkDialog(model);
                    dialog.show(getSupportFragmentManager(), "link");
                    break;
                case BackClickListener.DELETE:
                    // A single row is removed here without the confirm dialog that the ActionMode
                    // menu uses.
                    System.out.println("to delete file record : " + model.toString());
                    List<FileModel> tmpFilemodels = new ArrayList<FileModel>();
                    tmpFilemodels.add(model);
                    deleteLocalFileModels(tmpFilemodels);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns a new task on each call because an AsyncTask instance can run only once; every
     * caller executes it straight away.
     */
    private AsyncTask<String, String, String> getLatelyOpenFileAsyncTasck() {

        return new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                try {
                    // The pause runs on a worker thread, so a refresh or reload shows its result
                    // about 500 ms later without blocking the UI.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the UI thread, which the view updates in
                // getRecentOpenedFilesFromDb need.
                getRecentOpenedFilesFromDb();
                // Only a pull-to-refresh leaves the list refreshing; loads started from onCreate
                // or after a delete skip this.
                if (mRefreshListView.isRefreshing()) {
                    mRefreshListView.onRefreshComplete();
                }
                super.onPostExecute(result);
            }

        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_open_files);
        setContentView(R.layout.fragment_lately_open_layout);
        ViewUtils.inject(this);
        // The empty-state text stays hidden until the first load decides whether the list is
        // empty.
        mTextDisplayNoRecentOpenedFiles.setVisibility(View.GONE);
        initListView();
        // Must exist before the first long press or front-view tap, since both use it.
        mMenuEditMode = new MenuEditMode();
        getLatelyOpenFileAsyncTasck().execute();
    }

    public void initListView() {
        // Starts empty; the load started in onCreate fills it.
        mListModelDatas = new ArrayList<FileModel>();

        mFileModelListAdapter = new LatelyOpenFileListAdapter(this, mListModelDatas, mBackClickListener);

        mRefreshListView.setAdapter(mFileModelListAdapter);
        mRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state closes swiped-open rows.
                closeListItem();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                getLatelyOpenFileAsyncTasck().execute();
            }

        });

        mRefreshListView.getRefreshableView().setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onStartOpen(int position, int action, boolean right) {
                super.onStartOpen(position, action, right);
                // A row starting to swipe open triggers closeListItem, which closes the items
                // already open.
                closeListItem();
            }

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                // getMode is true while the ActionMode is active, so a tap then goes to setChecked
                // and refreshes the title count instead of opening the file.
                if (mFileModelListAdapter.getMode()) {
                    // The list-view position is one past the adapter index, e.g. position 3 is
                    // adapter item 2; every list-view callback here applies the same offset.
                    mFileModelListAdapter.setChecked(position - 1);
                    mMenuEditMode.setRefreshMenu(mFileModelListAdapter.getCheckedFiles().size());
                } else {
                    Intent intent = new Intent(LatelyOpenActivity.this, FileOpenActivity.class);
                    Bundle bun = new Bundle();
                    // The FileModel travels as a Serializable extra under "model".
                    bun.putSerializable("model", mFileModelListAdapter.getItem(position - 1));
                    intent.putExtras(bun);
                    startActivity(intent);
                }
            }

        });

        mRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int idx = position - 1;
                // Positions that map outside the data, such as 0 giving index -1, are consumed
                // without starting selection.
                if (idx >= 0 && idx < mListModelDatas.size()) {
                    // Enters select mode with only the pressed row checked, then starts the
                    // ActionMode, whose creation reads the checked count.
                    mFileModelListAdapter.setMode(true);
                    mFileModelListAdapter.setAllChecked(false);
                    mFileModelListAdapter.setChecked(idx);
                    startActionMode(mMenuEditMode);
                }
                // Returning true consumes the long press in every case, including out-of-range
                // positions.
                return true;
            }
        });

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search and file-list groups are hidden on this screen; returning true keeps the menu
        // shown.
        menu.setGroupVisible(R.id.group_search, false);
        menu.setGroupVisible(R.id.group_file_list, false);
        return true;
    }

    public void closeListItem() {
        // closeOpenedItems folds back any swiped row, and invalidate asks the list to redraw.
        mRefreshListView.getRefreshableView().closeOpenedItems();
        mRefreshListView.invalidate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Swiped rows are closed before the base class handles the menu item.
        closeListItem();
        return super.onOptionsItemSelected(item);
    }

    private final class MenuEditMode implements ActionMode.Callback {
        /**
         * The title shows the checked count through the choice_file_tip format string, e.g. two
         * checked rows put 2 into that string. mActionMode must already be set, so this works only
         * after onCreateActionMode.
         */
        public void setRefreshMenu(int count) {
            String tipFormat = getResources().getString(R.string.choice_file_tip);
            mActionMode.setTitle(String.format(tipFormat, count));
        }

        // 创建ActionMode
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Stored before setRefreshMenu below, which writes the title through this field.
            mActionMode = mode;
            // 加载上下文操作的菜单，用于加载选择不同item时状态条目的菜单.menu布局文件
            mode.getMenuInflater().inflate(R.menu.main_latey_list_operate, menu);
            mMenuEditMode.setRefreshMenu(mFileModelListAdapter.getCheckedFiles().size());
            return true;
        }

        // 响应菜单的事件监听
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // 移除选中的items
                case R.id.action_remove_choice:
                    List<FileModel> checkeds = mFileModelListAdapter.getCheckedFiles();
                    // Confirmation is only requested here; the ActionMode closes right away
                    // without waiting for the answer.
                    deleteLocalFileModelsWithConfirmDialog(checkeds, getString(R.string.dialog_delete_choice_tip));
                    closeActionMode();
                    break;
                case R.id.action_remove_all:
                    // Remove-all passes the whole current list, not just the checked rows.
                    deleteLocalFileModelsWithConfirmDialog(mListModelDatas, getString(R.string.dialog_delete_all_tip));
                    closeActionMode();
                    break;
                default:
                    break;
            }
            return true;
        }

        // 退出ActionMode，清除选中单项
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, including after closeActionMode, so select mode and
            // long-press swiping are reset either way.
            mFileModelListAdapter.setMode(false);
            mRefreshListView.getRefreshableView().setSwipeOpenOnLongPress(false);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    }

    // 关闭ActionMode,重置选项
    private void closeActionMode() {
        // Resets the adapter and swipe setting before finish; finish then leads to
        // onDestroyActionMode, which repeats the same reset.
        mFileModelListAdapter.setMode(false);
        mRefreshListView.getRefreshableView().setSwipeOpenOnLongPress(false);
        mActionMode.finish();
    }

    public void getRecentOpenedFilesFromDb() {
        // Reads every recent-file record synchronously on the calling thread, which is the UI
        // thread when called from onPostExecute.
        mListModelDatas = BaseDao.getAllLatelyFileModel();
        System.out.println("recent opened files : " + mListModelDatas.size());
        // The empty-state text is shown only when no record came back.
        if (mListModelDatas.size() > 0) {
            mTextDisplayNoRecentOpenedFiles.setVisibility(View.GONE);
        } else {
            mTextDisplayNoRecentOpenedFiles.setVisibility(View.VISIBLE);
        }
        mFileModelListAdapter.setDatasAndRefresh(mListModelDatas);

        // The header is the bold recently-opened label with a trailing dot, followed by the
        // adapter count formatted into the headtitle part string, e.g. five records put 5 into
        // that string.
        mHeaderTitle.setText(Html.fromHtml("<font font-weight='bold'><b>" + getResources().getString(R.string.file_recently_opened) + " · </b></font>"
                + String.format(getResources().getString(R.string.file_recently_opened_headtitle_part), mFileModelListAdapter.getCount())));
    }

    public void deleteLocalFileModels(List<FileModel> models) {
        // Each record is deleted separately through BaseDao, and the list is then reloaded once
        // through a new delayed task.
        for (FileModel model : models) {
            BaseDao.deleteFileModel(model);
        }
        getLatelyOpenFileAsyncTasck().execute();
    }

    public void deleteLocalFileModelsWithConfirmDialog(final List<FileModel> models, String tip) {
        // Dialog status 1 deletes the given models and status 2 only dismisses; other statuses are
        // ignored.
        ToastDialogUtil.getCommonDialog(LatelyOpenActivity.this, tip, new ToastDialogUtil.DialogListener() {

            @Override
            public void callback(int status, Object result, DialogInterface dialog) {
                switch (status) {
                    case 1:
                        deleteLocalFileModels(models);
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
