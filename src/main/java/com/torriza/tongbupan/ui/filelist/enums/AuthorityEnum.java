/*
 * Maps permission levels to a string resource, a numeric authority value and a type index, and
 * looks up a constant by its authority value.
 */
package com.torriza.tongbupan.ui.filelist.enums;

import com.calvovex.pan.R;

public enum AuthorityEnum {

    /**
     * Authority values run 8, 7, 5, 4, 3, 2, 1, 0, with 6 absent; type follows the declaration
     * order from 0 to 7.
     */
    ADMINISTRATOR(R.string.administrator, 8, 0),
    SENIOR_COLLABORATION(R.string.senior_collaboration, 7, 1),
    COMMON_COLLABORATION(R.string.common_collaboration, 5, 2),
    CAN_READ_AND_DOWNLOAD(R.string.can_read_and_download, 4, 3),
    CAN_READ_AND_UPLOAD(R.string.can_read_and_upload, 3, 4),
    ONLY_UPLOAD(R.string.only_upload, 2, 5),
    ONLY_READ(R.string.only_read, 1, 6),
    FORBID_ACCESS(R.string.forbid_access, 0, 7);


    /**
     * Scans every constant in turn; for example, 5 gives COMMON_COLLABORATION, while 6 or any
     * value outside the table gives null, which callers must handle.
     */
    public static AuthorityEnum getByAuthority(int authority) {
        for (AuthorityEnum m : values()) {
            if (m.getAuthority() == authority) {
                return m;
            }
        }
        return null;
    }

    AuthorityEnum(int name, int authority, int type) {
        this.name = name;
        this.authority = authority;
        this.type = type;
    }

    private int name;
    private int authority;
    private int type;

    public int getName() {
        return name;
    }

    /**
     * Setters change the shared enum constant, so a new value is seen by every user of that
     * constant.
     */
    public void setName(int name) {
        this.name = name;
    }

    public int getAuthority() {
        return authority;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


}
