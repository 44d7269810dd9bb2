/*
 * Routes startup: it initialises BaseDao and Session, then opens LauncherActivity or
 * LoginActivity, or finishes, according to a static one-shot branch value that other screens set
 * before starting it. A launch through the custom URL scheme ignores that value and takes the
 * launcher route.
 */
package com.torriza.tongbupan.ui.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.ui.common.Session;

/**
 * 启动界面，根据静态变量决定跳转到启动页、登录页或退出
 */
public class MainActivity extends Activity {
    public enum LaunchBranchType {
        TODEFAULTWITHLAUNCHERUI, TODIRECTLOGINUI, TOEXIT
    }

    /**
     * Static so callers can set it before MainActivity is created; it lasts only as long as the
     * process.
     */
    static LaunchBranchType lanchBranchType = LaunchBranchType.TODEFAULTWITHLAUNCHERUI;

    public static void setLaunchBranchType(LaunchBranchType lbt) {
        lanchBranchType = lbt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseDao.init(this);
        Session.init(this);
        LaunchBranchType type = LaunchBranchType.TODEFAULTWITHLAUNCHERUI;
        Intent intent = this.getIntent();
        String scheme = intent.getScheme();
        if (scheme != null && scheme.equals("drive263"))
            type = LaunchBranchType.TODEFAULTWITHLAUNCHERUI;
        else
            type = lanchBranchType;

        // 读取后恢复为默认跳转
        lanchBranchType = LaunchBranchType.TODEFAULTWITHLAUNCHERUI;

        // Only TOEXIT finishes; the other branches leave this activity in the back stack beneath
        // the screen they start.
        if (type == LaunchBranchType.TODEFAULTWITHLAUNCHERUI) {
            startActivity(new Intent(this, LauncherActivity.class));
        } else if (type == LaunchBranchType.TODIRECTLOGINUI) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (type == LaunchBranchType.TOEXIT) {
            finish();
        } else {
            startActivity(new Intent(this, LauncherActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
