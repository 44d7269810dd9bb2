// Stand-in for xUtils 2.x (com.lidroid.xutils): text part, UTF-8.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StringBody implements ContentBody {
	private final byte[] data;

	public StringBody(String text) {
		data = text.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String getFilename() {
		return null;
	}

	@Override
	public String getMimeType() {
		return "text/plain; charset=UTF-8";
	}

	@Override
	public long getContentLength() {
		return data.length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(data);
	}
}
