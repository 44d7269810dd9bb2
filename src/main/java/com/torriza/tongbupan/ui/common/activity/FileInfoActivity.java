/*
 * Shows the name, size and date of a file or folder taken from a FileModel passed in the intent
 * extras under "model". The size is formatted by StringUtils.doubleToFilesize, and the date comes
 * from the model's version value through DateUtils.longDateToString. If the extra is missing,
 * every label keeps its layout text.
 */
package com.torriza.tongbupan.ui.common.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.torriza.base.activity.BaseActivity;
import com.torriza.base.utils.DateUtils;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

/**
 * Description: 文件基本信息
 */
public class FileInfoActivity extends BaseActivity {
	private FileModel mFileModel;
	@ViewInject(R.id.file_name)
	private TextView mFileNameText;
	@ViewInject(R.id.file_size)
	private TextView mFileSizeText;
	@ViewInject(R.id.file_create_date)
	private TextView mFileDateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_info);
		ViewUtils.inject(this);
		Bundle bun = this.getIntent().getExtras();
		// Only a non-null extra is cast, so a missing key leaves mFileModel null instead of
		// throwing.
		if (bun != null && bun.getSerializable("model") != null) {
			mFileModel = (FileModel) bun.getSerializable("model");
		}
		initView();
		setTitleStype();
		// Directories get the folder title; a plain file or a missing model gets the file title.
		if (mFileModel != null && mFileModel.isDir()) {
			setTitle("文件夹信息");
		} else {
			setTitle("文件信息");
		}
	}

	// 更新界面信息
	private void initView() {
		if (mFileModel != null) {
			mFileNameText.setText(mFileModel.getFilename());
			mFileSizeText.setText(StringUtils.doubleToFilesize(mFileModel
					.getSize()));
			mFileDateText.setText(DateUtils.longDateToString(mFileModel
					.getVersion()));
		}
	}
}
