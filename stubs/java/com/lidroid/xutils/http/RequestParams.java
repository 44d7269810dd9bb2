// Stand-in for xUtils 2.x (com.lidroid.xutils): headers and body of one request.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestParams {

	final List<Header> headers = new ArrayList<Header>();
	/** {name, String or File}, in insertion order, repeated names kept. */
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();
	private HttpEntity bodyEntity;

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public void setHeader(String name, String value) {
		for (Iterator<Header> it = headers.iterator(); it.hasNext();) {
			if (it.next().getName().equalsIgnoreCase(name)) {
				it.remove();
			}
		}
		addHeader(name, value);
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	/** A file parameter turns the body into multipart/form-data. */
	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}

	public void setBodyEntity(HttpEntity entity) {
		bodyEntity = entity;
	}

	/** Body for POST/PUT: the set entity, else multipart when a file is present, else a UTF-8 form. */
	HttpEntity getEntity() {
		if (bodyEntity != null) {
			return bodyEntity;
		}
		boolean hasFile = false;
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (Object[] p : bodyParams) {
			if (p[1] instanceof File) {
				hasFile = true;
			} else {
				form.add(new BasicNameValuePair((String) p[0], (String) p[1]));
			}
		}
		if (!hasFile) {
			// The form is always encoded as UTF-8 in this stub, while xUtils 2.x RequestParams
			// uses the charset given to its constructor.
			return new UrlEncodedFormEntity(form, StandardCharsets.UTF_8);
		}
		MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		for (Object[] p : bodyParams) {
			multipart.addPart((String) p[0], p[1] instanceof File ? fileBody((File) p[1])
					: new StringBody(p[1] == null ? "" : (String) p[1]));
		}
		return multipart;
	}

	private static ContentBody fileBody(final File file) {
		return new ContentBody() {
			@Override
			public String getFilename() {
				return file.getName();
			}

			@Override
			public String getMimeType() {
				return "application/octet-stream";
			}

			@Override
			public long getContentLength() {
				return file.length();
			}

			@Override
			public void writeTo(OutputStream out) throws IOException {
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			}
		};
	}
}
