/*
 * An empty placeholder element type: each parsed entry becomes an object that carries nothing
 * beyond its class.
 */
package com.torriza.tongbupan.app.db.model;

import com.torriza.tongbupan.app.db.BaseModel;

/**
 * One entry of the mobilefilterlist result (GetFileBussiness.getBaseDir). No field of it is read
 * by the app, so none is declared; Gson skips the unknown keys.
 */
public class FileInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

}
