/*
 * Each constant pairs a string resource id and a drawable resource id for one side-menu entry with
 * an integer index. The static lookups scan values() in declaration order and return the first
 * constant whose index matches.
 */
package com.torriza.tongbupan.ui.common.enums;

import com.calvovex.pan.R;

public enum MenuEnum {

    MENU_ALL_FILES(R.string.menu_all_files,R.drawable.icon_white_folder,0),
    MENU_FAVORITES_FILES(R.string.menu_store_files,R.drawable.icon_white_favourite_unmarked,0),
    MENU_OPEN_FILES(R.string.menu_open_files,R.drawable.icon_white_recent,0),
    MENU_SEARCH(R.string.menu_search,R.drawable.icon_white_search,0),
    MENU_OFFLINE(R.string.menu_offline,R.drawable.icon_white_offline,0),
    MENU_NOTITY(R.string.menu_notity,R.drawable.icon_white_onecloud,0),
    MENU_SETTING(R.string.menu_setting,R.drawable.icon_white_settings,0);


    private int name;
    private int drawable;
    private int index;

    MenuEnum(int name, int drawable, int index) {
        this.name = name;
        this.drawable = drawable;
        this.index = index;
    }

    /**
     * Returns 0 when no constant's index matches, so callers should treat 0 as not found.
     */
    public static int getStringId(int index){
        int id = 0;
        for (MenuEnum c : MenuEnum.values()){
            if (c.getIndex() == index){
                id = c.getName();
                break;
            }
        }
        return id;
    }

    public static int getDrawableId(int index){
        int id = 0;
        for (MenuEnum c : MenuEnum.values()){
            if (c.getIndex() == index){
                id = c.getDrawable();
                break;
            }
        }
        return id;
    }

    /**
     * Same scan as getStringId, but it returns the constant itself, or null when no index matches.
     */
    public static MenuEnum getObject(int index){
        for (MenuEnum c : MenuEnum.values()){
            if (c.getIndex() == index){
                return c;
            }
        }
        return null;
    }

    public int getName() {
        return name;
    }

    /**
     * Enum constants are single shared instances, so these setters change the value every user of
     * the constant sees for the rest of the process.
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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
