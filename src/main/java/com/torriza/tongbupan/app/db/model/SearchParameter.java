/*
 * An empty Serializable model, so a search result's parameter object parses while none of its
 * contents are kept.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.db.BaseModel;

/**
 * The "parameter" object of a search result. The app does not read it, so no field is declared.
 */
public class SearchParameter extends BaseModel {

	private static final long serialVersionUID = 1L;

}
