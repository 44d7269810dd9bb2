/*
 * Lets the user choose one of six list orderings, by name, date or size, each ascending or
 * descending, stored as an int under the "sort" preference. initView checks the radio button that
 * matches the saved value. A click on any button writes that button's constant, checks it, returns
 * RESULT_OK and closes the screen, so the caller can reload with the new order.
 */
package com.torriza.tongbupan.ui.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.torriza.base.activity.BaseActivity;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.common.PreferenceConstants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

/**
 * Clicks are handled here rather than through an xUtils OnClick annotation, so initView must
 * register this listener on each button.
 */
public class SortSettingActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.rb_name_asc)
    private RadioButton mRbNameAsc;

    @ViewInject(R.id.rb_name_desc)
    private RadioButton mRbNameDesc;

    @ViewInject(R.id.rb_date_asc)
    private RadioButton mRbDateAsc;

    @ViewInject(R.id.rb_date_desc)
    private RadioButton mRbDateDesc;

    @ViewInject(R.id.rb_size_asc)
    private RadioButton mRbSizeAsc;

    @ViewInject(R.id.rb_size_desc)
    private RadioButton mRbSizeDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set explicitly and must come before ViewUtils.inject, which looks up the
        // ViewInject ids in the inflated content.
        setContentView(R.layout.activity_sort);
        ViewUtils.inject(this);
        initView();
        setTitleStype();
        setTitle("排序设置");
    }

    public void initView() {
        mRbNameAsc.setOnClickListener(this);
        mRbNameDesc.setOnClickListener(this);
        mRbDateAsc.setOnClickListener(this);
        mRbDateDesc.setOnClickListener(this);
        mRbSizeAsc.setOnClickListener(this);
        mRbSizeDesc.setOnClickListener(this);

        // If the stored value matches none of the six constants, no button is pre-checked.
        int sort = PreferenceConstants.getSharepreferenceIntValue(this, "sort");

        // 0/1 名称，2/3 日期，4/5 大小（升序/降序）
        switch (sort) {
            // Case labels must be compile-time constants, so these Constants fields are static
            // final ints with distinct values.
            case Constants.SORT_NAME_ASC:
                mRbNameAsc.setChecked(true);
                break;
            case Constants.SORT_NAME_DESC:
                mRbNameDesc.setChecked(true);
                break;
            case Constants.SORT_DATE_ASC:
                mRbDateAsc.setChecked(true);
                break;
            case Constants.SORT_DATE_DESC:
                mRbDateDesc.setChecked(true);
                break;
            case Constants.SORT_SIZE_ASC:
                mRbSizeAsc.setChecked(true);
                break;
            case Constants.SORT_SIZE_DESC:
                mRbSizeDesc.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view's id selects which constant is saved. The write happens before finish,
        // so the preference is stored even though the screen closes at once.
        switch (v.getId()) {
            case R.id.rb_name_asc:
                PreferenceConstants.setSharepreferenceValue(this, "sort", Constants.SORT_NAME_ASC);
                mRbNameAsc.setChecked(true);
                break;
            case R.id.rb_name_desc:
                PreferenceConstants.setSharepreferenceValue(this, "sort", Constants.SORT_NAME_DESC);
                mRbNameDesc.setChecked(true);
                break;
            case R.id.rb_date_asc:
                PreferenceConstants.setSharepreferenceValue(this, "sort", Constants.SORT_DATE_ASC);
                mRbDateAsc.setChecked(true);
                break;
            case R.id.rb_date_desc:
                PreferenceConstants.setSharepreferenceValue(this, "sort", Constants.SORT_DATE_DESC);
                mRbDateDesc.setChecked(true);
                break;
            case R.id.rb_size_asc:
                PreferenceConstants.setSharepreferenceValue(this, "sort", Constants.SORT_SIZE_ASC);
                mRbSizeAsc.setChecked(true);
                break;
            case R.id.rb_size_desc:
                PreferenceConstants.setSharepreferenceValue(this, "sort", Constants.SORT_SIZE_DESC);
                mRbSizeDesc.setChecked(true);
                break;
            default:
                break;
        }
        // RESULT_OK is returned for every click, including the default branch, so the caller
        // cannot tell whether the order actually changed.
        setResult(RESULT_OK);
        finish();
    }
}
