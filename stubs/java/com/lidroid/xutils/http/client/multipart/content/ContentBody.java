// Stand-in for xUtils 2.x (com.lidroid.xutils): body of one multipart part.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody {
	/** null when the part has no file name. */
	String getFilename();

	String getMimeType();

	long getContentLength();

	void writeTo(OutputStream out) throws IOException;
}
