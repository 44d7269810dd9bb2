/*
 * Shows the transfer list in a dialog and lets the user swipe finished entries away. onCreateView
 * injects the views, binds an adapter over the TransferManager's transfer list, and attaches a
 * swipe-dismiss handler. That handler asks the manager to remove an entry only when it is no
 * longer queued or running, then refreshes the adapter and the count header. The confirm button
 * closes the dialog.
 */
package com.torriza.tongbupan.ui.filelist.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torriza.base.dialog.BaseMatchDialog;
import com.torriza.tongbupan.app.service.DownloadInfo;
import com.torriza.tongbupan.app.service.TransferInfo;
import com.torriza.tongbupan.app.service.TransferManager;
import com.torriza.tongbupan.app.service.TransferService;
import com.torriza.tongbupan.app.service.UploadInfo;
import com.torriza.tongbupan.ui.filelist.adapter.TransferListAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.calvovex.pan.R;

import de.timroes.swipetodismiss.SwipeDismissList;

public class TransferDialog extends DialogFragment {

    /**
     * Application context taken from the host activity, used to look up the manager and to build
     * the adapter.
     */
    private Context mAppContext;

    private TransferManager mTransferManager;

    private TransferListAdapter mTransferListAdapter;

    @ViewInject(R.id.dialog_transfer_list_title)
    private TextView mTitle;

    @ViewInject(R.id.dialog_transfer_list_operate)
    private TextView mMessage;

    @ViewInject(R.id.dialog_transfer_list_listview)
    private ListView mListView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title style is set here, before the dialog is built; the dialog object itself
        // comes from onCreateDialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the view returned below becomes the dialog's content.
        View view = inflater.inflate(R.layout.dialog_transfer_list, null);

        // Fills the @ViewInject fields and wires the @OnClick and @OnItemClick handlers, so it
        // must run before any of those fields is touched.
        ViewUtils.inject(this, view); //注入view和事件

        mAppContext = getActivity().getApplicationContext();

        mTransferManager = TransferService.getDownloadManager(mAppContext);

        // The adapter gets both the manager's transfer list and the manager; the header count is
        // always read back from the adapter.
        mTransferListAdapter = new TransferListAdapter(mAppContext, mTransferManager.getTransferInfoList(), mTransferManager);

        mListView.setAdapter(mTransferListAdapter);

        // A swipe only asks for removal; the callback decides whether the transfer is really
        // removed.
        SwipeDismissList sdl = new SwipeDismissList(mListView, new SwipeDismissList.OnDismissCallback() {
            @Override
            public SwipeDismissList.Undoable onDismiss(AbsListView absListView, int i) {

                TransferInfo transferInfo = null;

                try {
                    transferInfo = mTransferListAdapter.getItem(i);

                    // Removal is allowed by default and is cleared for transfers that are still
                    // queued or running.
                    boolean isRemove = true;

                    if (transferInfo.isDownload()) {

                        HttpHandler.State state = ((DownloadInfo) transferInfo).getState();
                        // A download in WAITING, STARTED or LOADING stays in the list.
                        if (state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED || state == HttpHandler.State.LOADING) {
                            isRemove = false;
                        }

                    } else {
                        HttpHandler.State state = ((UploadInfo) transferInfo).getState();
                        if (state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED || state == HttpHandler.State.LOADING) {
                            isRemove = false;
                        } else if (state == HttpHandler.State.SUCCESS && ((UploadInfo) transferInfo).getUploadStage() != UploadInfo.UploadStage.UPLOADSTAGE_4_ALLFINISHED) {
                            isRemove = false;
                        }
                    }

                    if (isRemove) {
                        // Uploads and downloads both go through removeDownload, with the adapter's
                        // item at the swiped position.
                        mTransferManager.removeDownload(mTransferListAdapter.getItem(i));

                        // Invalidation makes the list redraw from the adapter's data after the
                        // removal.
                        mTransferListAdapter.notifyDataSetInvalidated();
                        // The header count is recomputed from the adapter, so it drops by one
                        // after each successful removal.
                        mMessage.setText(String.format(getResources().getString(R.string.transfer_manager_headtitle), mTransferListAdapter.getCount()));
                    }

                } catch (DbException e) {
                    // If removal throws DbException, the trace is printed and the invalidation and
                    // header update above are skipped.
                    e.printStackTrace();
                }

                // No Undoable is returned for any swipe.
                return null;
            }
        }, SwipeDismissList.UndoMode.MULTI_UNDO);

        mTitle.setText(getResources().getString(R.string.transferring_manager));
        // The header shows the number of transfers when the dialog opens; the swipe callback keeps
        // it current afterwards.
        mMessage.setText(String.format(getResources().getString(R.string.transfer_manager_headtitle), mTransferListAdapter.getCount()));

        return view;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Supplies the dialog that hosts the view from onCreateView, in place of the default one.
        return new BaseMatchDialog(getActivity());
    }

    @OnClick(R.id.dialog_transfer_list_confirm)
    public void onClick(View view) {

        // The confirm button closes the dialog; it is the only id handled here.
        switch (view.getId()) {
            case R.id.dialog_transfer_list_confirm:
                dismiss();
                break;

        }
    }

    @OnItemClick(R.id.dialog_transfer_list_listview)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int viewId = parent.getId();
    }
}
