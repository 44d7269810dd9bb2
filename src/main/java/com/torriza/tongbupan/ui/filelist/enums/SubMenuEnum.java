/*
 * Lists the entries of popup submenus, each with a string resource, an icon resource and the
 * action id of the menu it belongs to. getMenuByType builds the entry list for one menu by
 * filtering on that id.
 */
package com.torriza.tongbupan.ui.filelist.enums;

import com.calvovex.pan.R;

import java.util.ArrayList;
import java.util.List;

public enum SubMenuEnum {

    /**
     * Entries are grouped by action id: action_add, action_invite, action_share, action_more and
     * action_open. getMenuByType returns each group in this declaration order.
     */
    NEW_FILE_FORLDER(R.string.submenu_newfolder, R.drawable.icon_grey_folder, R.id.action_add),

    UPLOAD_FILE(R.string.submenu_uploadfile, R.drawable.icon_grey_upload, R.id.action_add),

    PIC_OR_VIDEO(R.string.submenu_pic_or_vidio, R.drawable.icon_grey_camera, R.id.action_add),


    INVITE_COOPERATION(R.string.submenu_invite_coopertation, R.drawable.icon_grey_add_collabs, R.id.action_invite),

    SEE_COOPERATION(R.string.submenu_see_coopertation, R.drawable.icon_grey_view_collabs, R.id.action_invite),


    EDIT_LINK(R.string.submenu_edit_link, R.drawable.icon_grey_description, R.id.action_share),

    COPY_LINK(R.string.submenu_copy_link, R.drawable.icon_grey_copy, R.id.action_share),


    FOLDER_INFO(R.string.submenu_folder_info, R.drawable.icon_grey_description, R.id.action_more),

    SORT_TYPE(R.string.submenu_sort_type, R.drawable.icon_grey_sort, R.id.action_more),

    SEND_FOLDER(R.string.submenu_send_folder, R.drawable.icon_grey_upload, R.id.action_more),

    COLLECT_FOLDER(R.string.submenu_collect, R.drawable.icon_grey_favourite, R.id.action_more),

    /**
     * Both cancel-favourite entries use a white marked icon, while every other entry uses a grey
     * one.
     */
    CANCEL_COLLECT_FOLDER(R.string.submenu_collect_cancel, R.drawable.icon_white_favourite_marked, R.id.action_more),

    REFRESH(R.string.submenu_refresh, R.drawable.icon_grey_refresh, R.id.action_more),

    MULTI_SELECTION(R.string.submenu_multi_selection, R.drawable.icon_grey_multi_selection, R.id.action_more),

    OPEN_FILE(R.string.submenu_open_file, R.drawable.icon_grey_shortcut, R.id.action_open),

    FILE_INFO(R.string.submenu_fole_info, R.drawable.icon_grey_file, R.id.action_open),

    SEND_FILE(R.string.submenu_send_file, R.drawable.icon_grey_upload, R.id.action_open),

    COLLECT_FILE(R.string.submenu_collect, R.drawable.icon_grey_favourite, R.id.action_open),

    CANCEL_COLLECT_FILE(R.string.submenu_collect_cancel, R.drawable.icon_white_favourite_marked, R.id.action_open);


    /**
     * Returns a new list of the entries whose type equals the given action id, in declaration
     * order. For example, R.id.action_add yields NEW_FILE_FORLDER, UPLOAD_FILE and PIC_OR_VIDEO,
     * and an id with no entries yields an empty list, not null.
     */
    public static List<SubMenuEnum> getMenuByType(int type) {
        List<SubMenuEnum> datas = new ArrayList<>();
        for (SubMenuEnum m : values()) {
            if (m.getType() == type) {
                datas.add(m);
            }
        }
        return datas;
    }

    /**
     * type holds a menu action id, not an ordinal, and it is the value getMenuByType compares.
     */
    SubMenuEnum(int name, int drawable, int type) {
        this.name = name;
        this.drawable = drawable;
        this.type = type;
    }

    private int name;
    private int drawable;
    private int type;

    public int getName() {
        return name;
    }

    /**
     * Like every setter here, this changes the shared constant for all callers; changing type
     * moves the entry into another menu group.
     */
    public void setName(int name) {
        this.name = name;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
