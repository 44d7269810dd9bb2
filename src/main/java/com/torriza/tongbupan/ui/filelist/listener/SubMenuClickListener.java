/*
 * Callback that is told which submenu entry the user picked.
 */
package com.torriza.tongbupan.ui.filelist.listener;

import com.torriza.tongbupan.ui.filelist.enums.SubMenuEnum;

public interface SubMenuClickListener {
    public void menuClick(SubMenuEnum menu);
}
