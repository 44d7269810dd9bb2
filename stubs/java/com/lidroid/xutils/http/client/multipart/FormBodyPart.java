// Stand-in for xUtils 2.x (com.lidroid.xutils): one part of a MultipartEntity.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

public class FormBodyPart {
	final ContentBody body;
	final String contentDisposition;

	public FormBodyPart(String name, ContentBody body) {
		this(name, body, "form-data; name=\"" + name + "\""
				+ (body.getFilename() != null ? "; filename=\"" + body.getFilename() + "\"" : ""));
	}

	/** The Content-Disposition is written verbatim. */
	public FormBodyPart(String name, ContentBody body, String contentDisposition) {
		this.body = body;
		this.contentDisposition = contentDisposition;
	}
}
