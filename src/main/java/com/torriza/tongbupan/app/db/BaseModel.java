/*
 * Serializable base with no state of its own, so any model extending it can be written into a
 * Bundle as it is.
 */
package com.torriza.tongbupan.app.db;

import java.io.Serializable;

/**
 * Base of the app's data models, so they can travel in Bundles (putSerializable). It has no
 * instance fields: subclasses are xUtils tables and Gson beans, where any field here would become
 * a column or a JSON key.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

}
