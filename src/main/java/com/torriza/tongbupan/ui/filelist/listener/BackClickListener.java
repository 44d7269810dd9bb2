/*
 * Callback for row actions in lists, where the first argument is one of the action codes below.
 */
package com.torriza.tongbupan.ui.filelist.listener;

public interface BackClickListener {
    public static final int FRONT = 0;
    public static final int LINK = 1;
    public static final int DOWNLOAD = 2;
    public static final int FAVORITE = 3;
    /**
     * DELETE is 5 and RENAME is 4, the reverse of their declaration order; DEFAULT stands apart at
     * 100.
     */
    public static final int DELETE = 5;
    public static final int RENAME = 4;
    public static final int ACCEPT = 6;
    public static final int REJECT = 7;
    public static final int DEFAULT = 100;

    public void callBack(int backtype, int position, Object result);
}
