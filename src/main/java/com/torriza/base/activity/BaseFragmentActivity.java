/*
 * Empty subclass of the support FragmentActivity that adds no behavior.
 */
package com.torriza.base.activity;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

}
