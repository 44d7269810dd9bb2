/*
 * Shows a titled list of SubMenuEnum actions for one action-bar MenuItem and reports the tapped
 * entry to a SubMenuClickListener. initview rebuilds the entries on every onResume, choosing them
 * by the item's id. Where a FileModel is given, they also depend on its isMark flag and on its
 * getIsshare permission string, checked through OperateControllerUtils.isHasController. Tapping an
 * entry calls menuClick with it and dismisses.
 */
package com.torriza.tongbupan.ui.filelist.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.torriza.base.dialog.BaseMenuDialog;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.ui.common.Session;
import com.torriza.tongbupan.ui.common.utils.OperateControllerUtils;
import com.torriza.tongbupan.ui.filelist.adapter.DialogMenuAdapter;
import com.torriza.tongbupan.ui.filelist.enums.SubMenuEnum;
import com.torriza.tongbupan.ui.filelist.listener.SubMenuClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SubMenuDialog extends DialogFragment implements AdapterView.OnItemClickListener  {
	
	@ViewInject(R.id.dialog_menu_title)
	private TextView mTitleView;
	
	@ViewInject(R.id.dialog_menu_list)
	private ListView mListMenu;
	
	private FileModel mFileModel;

	private String mTitle;
	
	private MenuItem mMenuItem;
	
	private SubMenuClickListener mListener;
	
	private List<SubMenuEnum> mListDatas;
	
	private DialogMenuAdapter mDialogMenuAdapter;
	
	/**
	 * fileModel may be null; several branches then fall back to a default list or add only the
	 * entries that need no model.
	 */
	public SubMenuDialog(FileModel fileModel, String title, MenuItem menuItem, SubMenuClickListener listener){
		this.mTitle = title;
		this.mMenuItem = menuItem;
		this.mListener = listener;
		this.mFileModel = fileModel;
		this.mListDatas = new ArrayList<SubMenuEnum>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_menu, null);
		// Binds the title and list views and the @OnItemClick handler; initview relies on these
		// and runs later, in onResume.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The activity's action bar height, in pixels, is handed to BaseMenuDialog.
		int height = getActivity().getActionBar().getHeight();
		return new BaseMenuDialog(getActivity(),height);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		initview();
	}

	private void initview(){
		// Cleared first so that resuming the dialog again does not append a second copy of the
		// entries.
		mListDatas.clear();
		switch (mMenuItem.getItemId()) {
		case R.id.action_add:

			// With a model, entries follow permissions: AUTH_EDIT allows a new folder and
			// AUTH_UPLOAD allows both upload entries; with neither permission the list is empty.
			if(mFileModel != null){
				String isShare = mFileModel.getIsshare();
				if(OperateControllerUtils.isHasController(isShare, Constants.AUTH_EDIT)){
					mListDatas.add(SubMenuEnum.NEW_FILE_FORLDER);
				}
				if(OperateControllerUtils.isHasController(isShare, Constants.AUTH_UPLOAD)){
					mListDatas.add(SubMenuEnum.UPLOAD_FILE);
					mListDatas.add(SubMenuEnum.PIC_OR_VIDEO);
				}
			} else {
				// Without a model the whole default list for this menu id is used.
				mListDatas = SubMenuEnum.getMenuByType(mMenuItem.getItemId());
			}

			break;
		case R.id.action_invite:
		case R.id.action_share:
		case R.id.action_open:

			List<SubMenuEnum> tmpList = SubMenuEnum.getMenuByType(mMenuItem.getItemId());
			// List.remove(Object) drops the first equal entry and does nothing when none is
			// present.
			tmpList.remove(SubMenuEnum.COLLECT_FILE);
			tmpList.remove(SubMenuEnum.CANCEL_COLLECT_FILE);
			mListDatas = tmpList;
			break;
		case R.id.action_more:
			// These two entries are always offered for the more menu, with or without a model.
			mListDatas.add(SubMenuEnum.SORT_TYPE);
			mListDatas.add(SubMenuEnum.MULTI_SELECTION);

			if(mFileModel != null){
				String isShare = mFileModel.getIsshare();
				String fileName = mFileModel.getFilename();

				String publicFileStr;
				// The shared root's name depends on whether the session is a private cloud.
				if(Session.is_private_cloud) {
					publicFileStr = "公共文件";
				} else {
					publicFileStr = "公司文件";
				}
				// The shared root folders cannot be collected or sent
				if (!publicFileStr.equals(fileName) && !"收到的共享".equals(fileName)) {
					if (mFileModel.isMark()) {
						mListDatas.add(SubMenuEnum.CANCEL_COLLECT_FOLDER);
					} else {
						mListDatas.add(SubMenuEnum.COLLECT_FOLDER);
					}

					if (OperateControllerUtils.isHasController(isShare, Constants.AUTH_DOWNLOAD)) {
						mListDatas.add(SubMenuEnum.SEND_FOLDER);
					}
				}
			}

			break;
		case R.id.action_manager:
			// Without a model this branch leaves the list empty; with one, the send entry needs
			// AUTH_DOWNLOAD and the collect entry toggles on isMark.
			if(mFileModel != null){
				String isShare = mFileModel.getIsshare();
				if(OperateControllerUtils.isHasController(isShare, Constants.AUTH_DOWNLOAD)){
					mListDatas.add(SubMenuEnum.SEND_FILE);
				}
				if (mFileModel.isMark()) {
					mListDatas.add(SubMenuEnum.CANCEL_COLLECT_FILE);
				} else {
					mListDatas.add(SubMenuEnum.COLLECT_FILE);
				}
			}
			break;
		}

		// A new adapter is built on each resume over the freshly built list; any menu id not
		// handled above gets an empty list.
		mDialogMenuAdapter = new DialogMenuAdapter(getActivity(), mListDatas);
		mListMenu.setAdapter(mDialogMenuAdapter);

		mTitleView.setText(mTitle);
	}

	@Override
	@OnItemClick({ R.id.dialog_menu_list })
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.dialog_menu_list:
			// position indexes mListDatas, the list the adapter was built from, so the listener
			// gets the tapped action; the dialog closes after each choice.
			SubMenuEnum subMenu = mListDatas.get(position);
			mListener.menuClick(subMenu);
			dismiss();
			break;
		}
	}


}
