/*
 * Shows the share link of one file in a menu-style dialog sized from the host's action bar, and
 * offers actions on that link. onCreate takes the file model from the fragment arguments and
 * creates a LinkBussiness. onCreateView inflates the layout, injects the views and runs initview.
 * initview opens a new link when the model has no link id, or else fetches the stored link. The
 * callbacks show the short URL or the error text and save the returned id into the model, and on
 * success they show the menu. A tapped entry either starts link editing or copies the URL, and
 * then the dialog closes.
 */
package com.torriza.tongbupan.ui.filelist.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.base.dialog.BaseMenuDialog;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.bussiness.impl.LinkBussiness;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.app.db.model.LinkInfo;
import com.torriza.tongbupan.app.interfaces.OpenLinkInterface;
import com.torriza.tongbupan.ui.common.activity.EditLinkSettingActivity;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.ClipboardUtils;
import com.torriza.tongbupan.ui.filelist.adapter.DialogMenuAdapter;
import com.torriza.tongbupan.ui.filelist.enums.SubMenuEnum;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.calvovex.pan.R;

import java.util.List;

/**
 * Lint is silenced for the argument constructor. It puts the file model in the fragment arguments,
 * so that the system can recreate the dialog through the empty constructor.
 */
@SuppressLint("ValidFragment")
public class LoadLinkMenuDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.dialog_menu_title)
    private TextView mTitleView;

    @ViewInject(R.id.dialog_menu_list)
    private ListView mListMenu;

    @ViewInject(R.id.dialog_load_progress_layout)
    private LinearLayout mProgressBarLayout;

    @ViewInject(R.id.load_message)
    private TextView mTipMessage;
    @ViewInject(R.id.load_progressbar)
    private ProgressBar mProgressBar;
    /**
     * Share menu entries; these are set only by a successful request callback.
     */
    private List<SubMenuEnum> mListDatas;
    private DialogMenuAdapter mDialogMenuAdapter;
    private FileModel mFileModel = null;
    private String mFileName;
    private String mFilePath;
    private LinkBussiness mLinkBussiness;
    /**
     * Initially the model's stored id, replaced on success by the id the request returns. The edit
     * entry hands this value to the edit screen.
     */
    private String mLinkId;

    /**
     * The model is stored under "model" so that onCreate can read it back after the system
     * recreates the dialog.
     */
    public LoadLinkMenuDialog(FileModel filemodel) {
        Bundle args = new Bundle();
        args.putSerializable("model", filemodel);
        setArguments(args);
    }

    /** Used by the system to recreate the dialog from its arguments. */
    public LoadLinkMenuDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is given, because the dialog window from onCreateDialog holds this view.
        View view = inflater.inflate(R.layout.dialog_link_menu, null);
        // Injects the annotated views and binds the list's item clicks, so this call must come
        // before initview uses them.
        ViewUtils.inject(this, view);
        initview();
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity must have a framework action bar, and its current height is handed to
        // BaseMenuDialog.
        int height = getActivity().getActionBar().getHeight();
        return new BaseMenuDialog(getActivity(), height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file model comes from the arguments, also when the system recreated the dialog.
        FileModel filemodel = (FileModel) getArguments().getSerializable("model");
        mFileModel = filemodel;
        mFileName = filemodel.getFilename();
        mFilePath = filemodel.getRemotePath();
        mLinkId = filemodel.getLinkid();
        // Styles apply only if they are set before the dialog exists, so this call belongs in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        // Created here because initview, called later from onCreateView, depends on it.
        mLinkBussiness = new LinkBussiness(getActivity());
    }


    /**
     * 初始化视图
     */
    private void initview() {
        mTitleView.setText(getResources().getString(R.string.menu_action_share_link));
        // Empty stored id: a link is opened for the file name and remote path. Stored id: the
        // existing link's info is requested instead.
        if (StringUtils.isEmpty(mLinkId)) {
            //如果数据库中没有存储linkid,进行获取linkid
            mLinkBussiness.openLink(mFileName, mFilePath, new RequestListener() {

                @Override
                public void callBack(int result, Object obj) {
                    // The progress bar goes away for every result code; an unhandled code leaves
                    // the tip text as it was.
                    mProgressBar.setVisibility(View.GONE);
                    switch (result) {
                        case REQUEST_FAIL:
                            // Failure results must carry a String, or this cast throws.
                            mTipMessage.setText((String) obj);
                            break;
                        case REQUEST_SUCCESS:
                            OpenLinkInterface.OpenLinkResult objResult = (OpenLinkInterface.OpenLinkResult) obj;
                            mTipMessage.setText(objResult.getShorturl());
                            // Example: if the model's link id is empty and the result's link is
                            // "abc", then mLinkId and the model's id become "abc", and the next
                            // dialog for that model fetches link info instead.
                            mLinkId = objResult.getLink();
                            //更新文件存储模型
                            if (mFileModel != null) {
                                mFileModel.setLinkid(mLinkId);
                            }

                            // The list appears only after success, so edit and copy never run
                            // without a link.
                            mListDatas = SubMenuEnum.getMenuByType(R.id.action_share);
                            mDialogMenuAdapter = new DialogMenuAdapter(getActivity(), mListDatas);
                            mListMenu.setAdapter(mDialogMenuAdapter);
                            mListMenu.setVisibility(View.VISIBLE);

                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            mLinkBussiness.getLinkInfo(mLinkId, new RequestListener() {

                @Override
                public void callBack(int result, Object obj) {
                    mProgressBar.setVisibility(View.GONE);
                    switch (result) {
                        case REQUEST_FAIL:
                            mTipMessage.setText((String) obj);
                            break;
                        case REQUEST_SUCCESS:
                            // The lookup result is a LinkInfo, and its id overwrites the stored
                            // one.
                            LinkInfo objResult = (LinkInfo) obj;
                            mTipMessage.setText(objResult.getShorturl());
                            mLinkId = objResult.getLinkid();
                            //更新文件存储模型
                            if (mFileModel != null) {
                                mFileModel.setLinkid(mLinkId);
                            }

                            mListDatas = SubMenuEnum.getMenuByType(R.id.action_share);
                            mDialogMenuAdapter = new DialogMenuAdapter(getActivity(), mListDatas);
                            mListMenu.setAdapter(mDialogMenuAdapter);
                            mListMenu.setVisibility(View.VISIBLE);

                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    @OnItemClick(value = {R.id.dialog_menu_list})
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.dialog_menu_list:
                // mDialogMenuAdapter is set only by a successful callback, and that is the same
                // point where the list becomes visible.
                SubMenuEnum menumodel = mDialogMenuAdapter.getItem(position);
                switch (menumodel) {
                    case EDIT_LINK:
                        //编辑
                        Intent intent = new Intent(getActivity(), EditLinkSettingActivity.class);
                        // The id travels as the "linkid" extra. The file model goes through a
                        // static setter before startActivity, so it is set before the activity is
                        // created.
                        intent.putExtra("linkid", mLinkId);
                        EditLinkSettingActivity.setFileModelRef(mFileModel);
                        startActivity(intent);
                        break;
                    case COPY_LINK:
                        //复制
                        ClipboardUtils.copy(mTipMessage.getText().toString(), getActivity());
                        // The copied text is the tip view's current content, which is the short
                        // URL once a request has succeeded.
                        Toast.makeText(getActivity(), "复制到剪贴板成功", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
                // Any tapped entry dismisses the dialog, including entries that fall through to
                // the default case.
                dismiss();
                break;
            default:
                break;
        }
    }
}
