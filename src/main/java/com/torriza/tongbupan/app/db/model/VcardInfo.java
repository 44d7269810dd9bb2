/*
 * An empty Serializable model, so a vcard object parses while its contents are discarded.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.db.BaseModel;

/**
 * The "vcard" object of a collaborator or message. The app does not read it, so no field is
 * declared.
 */
public class VcardInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

}
