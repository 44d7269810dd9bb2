/*
 * Shows the user's message center as a pull-to-refresh list with swipeable rows. onCreate injects
 * the views, sets how far a row slides open based on the screen width, and starts the first load.
 * Each load asks MessageCenterBussiness for the messages; its callback ends the progress dialog
 * and the refresh state. It then either shows the error in a toast or merges shared folders, sent
 * files and messages into one list for the adapter. Row actions come back through
 * mBackClickListener, which closes any opened row.
 */
package com.torriza.tongbupan.ui.inform.activity;

import android.app.ProgressDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.torriza.base.activity.SlidingMenuBaseActivity;
import com.torriza.base.utils.DisplayUtils;
import com.torriza.tongbupan.app.bussiness.impl.MessageCenterBussiness;
import com.torriza.tongbupan.app.db.model.MessageModel;
import com.torriza.tongbupan.app.db.model.SendFileModel;
import com.torriza.tongbupan.app.db.model.ShareFolderModel;
import com.torriza.tongbupan.app.interfaces.MessageCenterInterface;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.torriza.tongbupan.ui.filelist.listener.BackClickListener;
import com.torriza.tongbupan.ui.inform.adapter.MessageListAdapter;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends SlidingMenuBaseActivity {

    @ViewInject(R.id.swiplistview_message)
    private PullToRefreshSwipeListView mRefreshListView;
    /**
     * Current rows in display order, holding three model types side by side; replaced after each
     * successful load.
     */
    private List<Object> mListDatas = new ArrayList<Object>();
    private MessageListAdapter mMessageListAdapter;

    /**
     * Created on the first load and reused by later loads.
     */
    private ProgressDialog mProgressDialog = null;

    private MessageCenterBussiness messageCenterBussiness;

    @ViewInject(R.id.lv_fragment_null)
    private TextView mNullData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.menu_notity);
        setContentView(R.layout.fragment_message_layout);
        // Must run after setContentView so the @ViewInject fields can be found in the layout.
        ViewUtils.inject(this);

        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);

        Point outSize = new Point(0, 0);

        wm.getDefaultDisplay().getSize(outSize);
        // The width in pixels is converted to dp so the 120 dp allowance can be subtracted in dp.
        float widthInPixel = outSize.x;
        float widthInDp = DisplayUtils.Px2Dp(this, widthInPixel);

        // The offset is the screen width less 120 dp, in pixels, so an opened row shows its two
        // 60 dp buttons. For example, 360 dp at density 3.0 gives 240 dp, 720 px.
        this.mRefreshListView.getRefreshableView().setOffsetLeft((widthInDp - 120) * getResources().getDisplayMetrics().density);
        messageCenterBussiness = new MessageCenterBussiness(this);

        initData();
    }

    private BackClickListener mBackClickListener = new BackClickListener() {

        @Override
        public void callBack(int status, int position, Object result) {
            // Every status first closes any swiped-open row; ACCEPT and REJECT then fall through
            // to default and do nothing more.
            closeListItem();
            switch (status) {
                case BackClickListener.ACCEPT:
                case BackClickListener.REJECT:
                default:
                    break;
            }
        }
    };

    private void initData() {
        //创建适配器
        mMessageListAdapter = new MessageListAdapter(this, mListDatas, mBackClickListener);
        this.mRefreshListView.setAdapter(mMessageListAdapter);
        this.mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SwipeListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                // A pull refresh loads without showing the progress dialog and relies on the
                // list's own refresh indicator.
                getMessageList(false);
            }
        });
        // The first load shows the progress dialog.
        getMessageList(true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the search and file-list menu groups on this screen; returning true keeps the menu
        // displayed.
        menu.setGroupVisible(R.id.group_search, false);
        menu.setGroupVisible(R.id.group_file_list, false);
        return true;
    }

    public void closeListItem() {
        mRefreshListView.getRefreshableView().closeOpenedItems();
        // closeOpenedItems followed by invalidate redraws the list with every row closed.
        mRefreshListView.invalidate();
    }

    public void getMessageList(boolean isShowLoadingDlg) {
        // The loading text is set again even when the dialog is reused, but the dialog is shown
        // only when asked, so it stays hidden during a pull refresh.
        if (mProgressDialog != null) {
            mProgressDialog.setMessage("正在获取消息列表,请稍后...");
        } else {
            mProgressDialog = ToastDialogUtil.getProgressDailog(this, "正在获取消息列表,请稍后...");
        }
        if (isShowLoadingDlg) {
            mProgressDialog.show();
        }
        messageCenterBussiness.getMessageList(new RequestListener() {
            @Override
            public void callBack(int status, Object data) {
                // Dismisses only when the dialog is showing, because a pull refresh never showed
                // it.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Stops the pull-to-refresh indicator when the load came from a pull.
                if (mRefreshListView.isRefreshing()) {
                    mRefreshListView.onRefreshComplete();
                }
                switch (status) {
                    case REQUEST_FAIL:
                        // On failure, data is cast to String and shown as the error text.
                        Toast.makeText(MessageCenterActivity.this, (String) data, Toast.LENGTH_LONG).show();
                        break;
                    case REQUEST_SUCCESS:
                        MessageCenterInterface.MessageCenter messages = (MessageCenterInterface.MessageCenter) data;
                        // The field is reassigned, so the new list is handed to the adapter
                        // explicitly on the next line.
                        mListDatas = getDatas(messages);

                        mMessageListAdapter.setDatasAndRefresh(mListDatas);
                        // The empty-data view is shown exactly when the merged list has no rows.
                        if (mListDatas.size() > 0) {
                            mNullData.setVisibility(View.GONE);
                        } else {
                            mNullData.setVisibility(View.VISIBLE);
                        }
                        // Rows opened before the reload are closed so that none stays slid open
                        // over changed data.
                        closeListItem();
                        break;
                    default:
                        break;

                }
            }
        });
    }

    /**
     * Builds a new list with every shared folder first, then sent files, then plain messages. For
     * example, 2, 1 and 3 items give 6 rows, with the sent file at index 2.
     */
    public List<Object> getDatas(MessageCenterInterface.MessageCenter messages) {
        List<Object> datas = new ArrayList<Object>();

        List<ShareFolderModel> sharefolder = messages.getSharefolder();

        List<SendFileModel> sendfile = messages.getSendfile();

        List<MessageModel> message = messages.getMessage();

        datas.addAll(sharefolder);
        datas.addAll(sendfile);
        datas.addAll(message);

        return datas;

    }

}
