// Stand-in for xUtils 2.x (com.lidroid.xutils): multipart/form-data body, parts in insertion order,
// header bytes in UTF-8.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartEntity extends AbstractHttpEntity {
	private final String boundary = "xu" + UUID.randomUUID().toString().replace("-", "");
	private final List<FormBodyPart> parts = new ArrayList<FormBodyPart>();

	/**
	 * The mode is ignored and every part gets browser-compatible headers, unlike xUtils, whose
	 * STRICT mode adds Content-Transfer-Encoding to each part.
	 */
	public MultipartEntity(HttpMultipartMode mode) {
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addPart(String name, ContentBody body) {
		addPart(new FormBodyPart(name, body));
	}

	public void addPart(FormBodyPart part) {
		parts.add(part);
	}

	private byte[] head(FormBodyPart p) {
		String h = "--" + boundary + "\r\nContent-Disposition: " + p.contentDisposition + "\r\n";
		if (p.body.getFilename() != null) {
			h += "Content-Type: " + p.body.getMimeType() + "\r\n";
		}
		return (h + "\r\n").getBytes(StandardCharsets.UTF_8);
	}

	private byte[] tail() {
		return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public long getContentLength() {
		long len = tail().length;
		for (FormBodyPart p : parts) {
			long n = p.body.getContentLength();
			if (n < 0) {
				return -1;
			}
			len += head(p).length + n + 2;
		}
		return len;
	}

	/**
	 * xUtils's MultipartEntity, like httpmime's, throws UnsupportedOperationException from
	 * getContent; this stub buffers the whole body instead.
	 */
	@Override
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (FormBodyPart p : parts) {
			out.write(head(p));
			p.body.writeTo(out);
			out.write('\r');
			out.write('\n');
		}
		out.write(tail());
		out.flush();
	}
}
