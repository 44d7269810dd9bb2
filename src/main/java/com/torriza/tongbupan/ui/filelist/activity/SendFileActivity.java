/*
 * Sends the file described by the FileModel in the "model" extra to an account, together with a
 * free-text message. The account's email can be typed in or picked from contacts. The send button
 * is enabled only while the email field is non-empty, and pressing it calls
 * GetFileBussiness.sendFile with the file's remote path behind a progress dialog. The callback
 * toasts the returned message and closes the screen only on success.
 */
package com.torriza.tongbupan.ui.filelist.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.torriza.base.activity.BaseActivity;
import com.torriza.tongbupan.app.bussiness.impl.GetFileBussiness;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvovex.pan.R;

public class SendFileActivity extends BaseActivity {

    @ViewInject(R.id.et_invite_share_email)
    private EditText mEmailEdit;
    @ViewInject(R.id.ib_invite_share_contact)
    private ImageButton mImageButton;
    /**
     * Message text sent with the file; it is read only in sendFile.
     */
    @ViewInject(R.id.sp_invite_share_spiner)
    private EditText mContentEdit;
    @ViewInject(R.id.btn_invite_sure)
    private Button mSendBtn;
    private GetFileBussiness mGetFileBussiness;
    /**
     * Stays null when the intent carries no extras; sendFile reads its remote path.
     */
    private FileModel mFileModel;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.send);
        setContentView(R.layout.activity_send_file);

        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            mFileModel = (FileModel) bun.getSerializable("model");
        }

        // Injection must follow setContentView, which creates the views, and precede initData,
        // which uses the injected fields.
        ViewUtils.inject(this);
        initData();
        setTitleStype();
    }

    public void initData() {
        mGetFileBussiness = new GetFileBussiness(this);
        mEmailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is usable only while the email field holds at least one
                // character.
                if (s.length() == 0) {
                    mSendBtn.setEnabled(false);
                } else {
                    mSendBtn.setEnabled(true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({ R.id.ib_invite_share_contact, R.id.btn_invite_sure, R.id.btn_invite_cancel })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_invite_share_contact:
                Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                contactIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                // Only the contacts package is targeted for the pick, with request code 1.
                contactIntent.setPackage("com.android.contacts");
                startActivityForResult(contactIntent, 1);
                break;
            case R.id.btn_invite_cancel:
                finish();
                break;
            case R.id.btn_invite_sure:
                sendFile();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the contact pick started in onClick.
        if (requestCode == 1 && RESULT_OK == resultCode) {
            Uri contactUri = data.getData();
            ContentResolver resolver = getContentResolver();
            // The picked row is queried with no projection, so every column comes back.
            Cursor cursor = resolver.query(contactUri, null, null, null, null);
            // Only the first row is read; an empty result leaves the email field unchanged.
            if (cursor.getCount() >= 1) {
                cursor.moveToFirst();
                // DATA1 is the column that holds the address for an email data row.
                String email = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));

                if (email != null) {
                    mEmailEdit.setText(email);
                }
            }
            cursor.close();
        }
        // Called for every result, including those not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void sendFile() {
        String accountStr = mEmailEdit.getText().toString();
        // Repeats the button's empty-field guard for callers that invoke this method directly.
        if (accountStr.isEmpty()) {
            Toast.makeText(this, "账户名不能为空", Toast.LENGTH_LONG).show();
        } else {
            // The message may be empty; only the email is checked.
            String content = mContentEdit.getText().toString();
            mProgressDialog = ToastDialogUtil.getProgressDailog(this, getResources().getString(R.string.sending));
            mProgressDialog.show();

            // The server identifies the file by its remote path.
            mGetFileBussiness.sendFile(mFileModel.getRemotePath(), accountStr, content, new RequestListener() {

                @Override
                public void callBack(int status, Object result) {
                    // The progress dialog is closed before any status is handled, so an
                    // unrecognised status still clears it.
                    mProgressDialog.dismiss();
                    switch (status) {
                        // On failure the returned message is shown and the screen stays open with
                        // the entered values.
                        case REQUEST_FAIL:
                            Toast.makeText(SendFileActivity.this, (String) result, Toast.LENGTH_LONG).show();
                            break;
                        case REQUEST_SUCCESS:
                            Toast.makeText(SendFileActivity.this, (String) result, Toast.LENGTH_LONG).show();
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

    }
}
