// Stand-in for xUtils 2.x (com.lidroid.xutils): method (AdapterView, View, int, long) bound as OnItemClickListener of each id.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
	/**
	 * xUtils also declares parentId; omitted here.
	 */
	int[] value();
}
