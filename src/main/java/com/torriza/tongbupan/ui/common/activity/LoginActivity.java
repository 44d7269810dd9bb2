/*
 * Shows a login form prefilled with the last server address from preferences, checks that account
 * name and password are not empty, and runs the login through LoginBussiness while a progress
 * dialog is shown. On success the callback saves the address, initialises Session, opens the file
 * list, stores the Session user as JSON under the "user" preference and finishes. On failure it
 * toasts the returned reason. Pressing back asks for confirmation and, if accepted, exits through
 * MainActivity's one-shot launch branch.
 */
package com.torriza.tongbupan.ui.common.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torriza.base.activity.BaseActivity;
import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.bussiness.impl.LoginBussiness;
import com.torriza.tongbupan.app.common.PreferenceConstants;
import com.torriza.tongbupan.ui.common.Session;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvovex.pan.R;

/**
 * The layout comes from the xUtils ContentView annotation, so onCreate needs only ViewUtils.inject
 * to set the content, fill the ViewInject fields and bind the OnClick handler.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.et_activity_login_address)
    private EditText mAddress;
    @ViewInject(R.id.et_activity_login_email)
    private EditText mEmail;
    @ViewInject(R.id.et_activity_login_password)
    private EditText mPassword;

    @ViewInject(R.id.btn_activity_login_login)
    private Button mLoginBtn;
    private ProgressDialog mProgressDialog;
    /**
     * Server address in use. It is reread from the address field on each login click, and the
     * success callback reads this field rather than a local copy.
     */
    String mSvrAddr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before mAddress is used below; until injection the view fields are null.
        ViewUtils.inject(this);
        mSvrAddr = PreferenceConstants.getSharepreferenceValue(this,
                PreferenceConstants.ADDRESS_SET);
        // On first run, or when the preference is cleared, the built-in default address is used,
        // so the field is never shown empty.
        if (mSvrAddr == null || mSvrAddr.isEmpty())
            mSvrAddr = "files.example";
        mAddress.setText(mSvrAddr);
    }

    @OnClick(R.id.btn_activity_login_login)
    private void onLoginClick(View view) {
        // The field wins over the stored address, so an edited address is what gets sent and, on
        // success, saved.
        mSvrAddr = mAddress.getText().toString();

        if (StringUtils.isEmpty(mSvrAddr))
            mSvrAddr = "files.example";

        String userName = mEmail.getText().toString();
        String passWord = mPassword.getText().toString();

        // Checks run in order: an empty account name is reported before the password is looked at,
        // and neither case starts a request. Only an exactly empty string is rejected, so
        // whitespace passes.
        if (userName.isEmpty()) {
            Toast.makeText(this, "账户名不应为空", Toast.LENGTH_LONG).show();
        } else if (passWord.isEmpty()) {
            Toast.makeText(this, "密码不应为空", Toast.LENGTH_LONG).show();
        } else {
            // The dialog is built once and reused across attempts; the callback dismisses it
            // whatever the status.
            if (mProgressDialog == null)
                mProgressDialog = ToastDialogUtil.getProgressDailog(this,
                        "正在登录请稍后.....");
            mProgressDialog.show();
            LoginBussiness bussiness = new LoginBussiness(this);
            bussiness.login(mSvrAddr, userName, passWord, new RequestListener() {
                @Override
                public void callBack(int status, Object obj) {
                    mProgressDialog.dismiss();
                    String reason = "";
                    // obj is cast to String, so a non-String result would throw ClassCastException
                    // here; null leaves the toast text empty.
                    if (obj != null)
                        reason = (String) obj;
                    switch (status) {
                        case REQUEST_FAIL:
                            Toast.makeText(LoginActivity.this, reason,
                                    Toast.LENGTH_LONG).show();
                            break;
                        case REQUEST_SUCCESS:
                            // save server address
                            if (StringUtils.isEmpty(mSvrAddr))
                                PreferenceConstants.setSharepreferenceValue(LoginActivity.this, PreferenceConstants.ADDRESS_SET, "files.example");
                            else
                                PreferenceConstants.setSharepreferenceValue(LoginActivity.this, PreferenceConstants.ADDRESS_SET, mSvrAddr);
                            // Session is initialised after the address is saved and before
                            // Session.getUser is serialised below.
                            Session.init(LoginActivity.this);
                            Toast.makeText(LoginActivity.this, reason ,
                                    Toast.LENGTH_LONG).show();
                            startActivity(new Intent(LoginActivity.this, FileListActivtiy.class));
                            // The user is stored as JSON only after the file list has been
                            // started; finish then removes the login screen so back does not
                            // return to it.
                            Gson gson = new Gson();
                            String userInfo = gson.toJson(Session.getUser());
                            PreferenceConstants.setSharepreferenceValue(LoginActivity.this, "user", userInfo);
                            LoginActivity.this.finish();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // Dialog status 1 sets MainActivity to its exit branch and starts it with CLEAR_TOP,
        // removing activities above it in the task; status 2 only closes the dialog. The default
        // back behaviour is never invoked.
        Dialog dialog = ToastDialogUtil.getCommonDialog(this,
                getResources().getString(R.string.dialog_exit_from_tongbupan),
                new ToastDialogUtil.DialogListener() {
                    @Override
                    public void callback(int status, Object result, DialogInterface dialog) {
                        switch (status) {
                            case 1:
                                MainActivity.setLaunchBranchType(MainActivity.LaunchBranchType.TOEXIT);
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.show();
    }
}
