/*
 * Single-method callback carrying an action id and an untyped payload.
 */
package com.torriza.tongbupan.ui.common.listener;

public interface CallBackListener {
    public void callBack(int actionId, Object obj);
}
