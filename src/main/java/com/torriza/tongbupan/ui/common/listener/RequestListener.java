/*
 * Callback reporting a request's status, one of the three constants below, with an untyped
 * payload.
 */
package com.torriza.tongbupan.ui.common.listener;

public interface RequestListener {

    public final static  int REQUEST_FAIL = 0;

    public final static int REQUEST_SUCCESS = 1;
    public final static int REQUEST_LOADING = 2;


    public void callBack(int status, Object obj);
}
