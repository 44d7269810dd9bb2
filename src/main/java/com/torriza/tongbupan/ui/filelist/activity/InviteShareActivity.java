/*
 * Lets the user invite one account to cooperate on the folder whose path arrives in the "path"
 * extra, with an authority level chosen in a spinner. The account's email can be typed in or
 * picked from contacts. onCreate inflates the layout, injects the views and wires the listeners in
 * initData, and the confirm button stays disabled while the email field is empty. Confirming
 * builds a single InviteCooperationInfo and passes it with the path to
 * GetFileBussiness.inviteCooperation behind a progress dialog. The callback toasts the returned
 * message and finishes the screen only on success.
 */
package com.torriza.tongbupan.ui.filelist.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.torriza.base.activity.BaseActivity;
import com.torriza.tongbupan.app.bussiness.impl.GetFileBussiness;
import com.torriza.tongbupan.app.db.model.InviteCooperationInfo;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.torriza.tongbupan.ui.filelist.adapter.AuthorityListAdapter;
import com.torriza.tongbupan.ui.filelist.enums.AuthorityEnum;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InviteShareActivity extends BaseActivity {

    @ViewInject(R.id.et_invite_share_email)
    private EditText mEmailEdit;
    @ViewInject(R.id.ib_invite_share_contact)
    private ImageButton mImageButton;
    @ViewInject(R.id.sp_invite_share_spiner)
    private Spinner mSpinner;
    @ViewInject(R.id.btn_invite_sure)
    private Button mSureButton;
    private GetFileBussiness mGetFileBussiness;

    private AuthorityListAdapter mAuthorityListAdapter;

    /**
     * Filled only by the spinner's selection listener in initData; inviteCollaboration turns it
     * into the authority value sent with the invitation.
     */
    private AuthorityEnum mAuthorityEnum;

    private ProgressDialog mProgressDialog;
    /**
     * Folder path sent with the invitation; onCreate replaces it with the intent extra.
     */
    private String mPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_share);
        setTitle(R.string.submenu_invite_coopertation);
        // getStringExtra gives null when the extra is missing, so the empty default does not
        // survive in that case.
        mPath = getIntent().getStringExtra("path");
        // Injection must follow setContentView, which creates the views, and precede initData,
        // which uses the injected fields.
        ViewUtils.inject(this);
        initData();
        setTitleStype();
    }

    public void initData() {
        mEmailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The confirm button is usable only while the field holds at least one character,
                // e.g. deleting the last letter disables it again.
                if (s.length() == 0) {
                    mSureButton.setEnabled(false);
                } else {
                    mSureButton.setEnabled(true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mGetFileBussiness = new GetFileBussiness(this);
        // One spinner row per AuthorityEnum constant, built from AuthorityEnum.values() in
        // declaration order.
        mAuthorityListAdapter = new AuthorityListAdapter(this, Arrays.asList(AuthorityEnum.values()));
        mSpinner.setAdapter(mAuthorityListAdapter);
        // Preselects the third row; mAuthorityEnum is set only through the listener below, so it
        // holds nothing until a selection is reported.
        mSpinner.setSelection(2);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getItem maps the spinner position back to the AuthorityEnum the adapter was
                // built from.
                mAuthorityEnum = mAuthorityListAdapter.getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @OnClick({ R.id.ib_invite_share_contact, R.id.btn_invite_sure, R.id.btn_invite_cancel })
    public void onClick(View view) {
        // Each id handled here is one of the three bound by the @OnClick annotation above.
        switch (view.getId()) {
            case R.id.ib_invite_share_contact:
                Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                contactIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
                // The contacts app answers the pick; where it has another package, any app that
                // picks an email does.
                contactIntent.setPackage("com.android.contacts");
                try {
                    startActivityForResult(contactIntent, 1);
                } catch (ActivityNotFoundException e) {
                    startActivityForResult(contactIntent.setPackage(null), 1);
                }
                break;
            case R.id.btn_invite_cancel:
                finish();
                break;
            case R.id.btn_invite_sure:
                inviteCollaboration();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the contact pick started in onClick.
        if (requestCode == 1 && RESULT_OK == resultCode) {
            // The result's data URI points at the picked row, and it is queried with no
            // projection, so every column comes back.
            Uri contactUri = data.getData();
            ContentResolver resolver = getContentResolver();
            Cursor cursor = resolver.query(contactUri, null, null, null, null);
            // Only the first row is read; an empty result leaves the email field as it was.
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

    /**
     * The empty check repeats the button's guard for callers that invoke this method directly.
     */
    public void inviteCollaboration() {
        String accountStr = mEmailEdit.getText().toString();
        if (accountStr.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.account_name_cannot_be_empty), Toast.LENGTH_LONG).show();
        } else {
            mProgressDialog = ToastDialogUtil.getProgressDailog(this, getResources().getString(R.string.inviting));
            mProgressDialog.show();

            InviteCooperationInfo info = new InviteCooperationInfo();
            info.setEmail(accountStr);
            // Invite type is fixed at 0, and the authority comes from the current spinner choice.
            info.setAuthority(mAuthorityEnum.getAuthority());
            info.setInviteType(0);

            // inviteCooperation takes a list, but this screen always sends exactly one entry.
            List<InviteCooperationInfo> lstInfos = new ArrayList<InviteCooperationInfo>();
            lstInfos.add(info);

            mGetFileBussiness.inviteCooperation(mPath, lstInfos, new RequestListener() {

                @Override
                public void callBack(int status, Object result) {
                    // The progress dialog is closed before any status is handled, so an
                    // unrecognised status still clears it.
                    mProgressDialog.dismiss();
                    switch (status) {
                        // On failure the returned message is shown and the screen stays open with
                        // the entered email; result is cast to String for both known statuses.
                        case REQUEST_FAIL:
                            Toast.makeText(InviteShareActivity.this, (String) result, Toast.LENGTH_LONG).show();
                            break;
                        case REQUEST_SUCCESS:
                            Toast.makeText(InviteShareActivity.this, (String) result, Toast.LENGTH_LONG).show();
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
