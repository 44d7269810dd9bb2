package com.torriza.tongbupan;

import android.app.Application;

/**
 * 
 * 全局APPLICATION
 *
 */
public class AppContext extends Application {
}
