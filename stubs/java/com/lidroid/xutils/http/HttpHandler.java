// Stand-in for xUtils 2.x (com.lidroid.xutils): one asynchronous request on Apache httpclient 4.5.
// The work runs on the HttpUtils pool; every callback is posted to the main Looper, and the state
// changes right before its callback runs there. After cancel() nothing more is delivered.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpHandler<T> {

	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/** Unknown values give FAILURE. */
		public static State valueOf(int value) {
			for (State s : values()) {
				if (s.value == value) {
					return s;
				}
			}
			return FAILURE;
		}
	}

	/**
	 * This interval is fixed here; xUtils 2.x throttles onLoading by the callback's rate, 1000 ms
	 * unless set.
	 */
	private static final long LOADING_INTERVAL_MS = 300;
	/** Requests started and not yet finished (final callback run, or cancelled). */
	private static final AtomicInteger PENDING = new AtomicInteger();

	private final HttpClient client;
	private final CookieStore cookieStore;
	private final String userAgent;
	private final String charset;
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private volatile HttpRequestBase request;
	private final AtomicBoolean finished = new AtomicBoolean();

	public HttpHandler(HttpClient client, CookieStore cookieStore, String userAgent, String charset,
			RequestCallBack<T> callBack) {
		this.client = client;
		this.cookieStore = cookieStore;
		this.userAgent = userAgent;
		this.charset = charset;
		this.callBack = callBack;
	}

	/** For tests and the host: how many requests are still running or have callbacks to deliver. */
	public static int getPendingCount() {
		return PENDING.get();
	}

	public State getState() {
		return state;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	/** Stops the request and calls onCancelled at once. A finished request is left as it is. */
	public void cancel() {
		if (cancelled || finished.get()) {
			return;
		}
		cancelled = true;
		state = State.CANCELLED;
		HttpRequestBase r = request;
		if (r != null) {
			r.abort();
		}
		finish();
		callBack.onCancelled();
	}

	/** Queues the request; target != null means download the body into that file. */
	public void start(Executor pool, final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final String target) {
		PENDING.incrementAndGet();
		pool.execute(new Runnable() {
			@Override
			public void run() {
				execute(method, url, params, target);
			}
		});
	}

	private void finish() {
		if (finished.compareAndSet(false, true)) {
			PENDING.decrementAndGet();
		}
	}

	private void post(final State newState, final boolean last, final Runnable callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cancelled || finished.get()) {
					return;
				}
				state = newState;
				try {
					callback.run();
				} finally {
					if (last) {
						finish();
					}
				}
			}
		});
	}

	private void fail(final HttpException error, final String msg) {
		post(State.FAILURE, true, new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void execute(HttpRequest.HttpMethod method, String url, RequestParams params, String target) {
		if (cancelled) {
			return;
		}
		post(State.STARTED, false, new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		HttpResponse response = null;
		try {
			HttpRequestBase req = method == HttpRequest.HttpMethod.POST ? new HttpPost(encodeUrl(url))
					: method == HttpRequest.HttpMethod.PUT ? new HttpPut(encodeUrl(url))
					: new HttpGet(encodeUrl(url));
			if (userAgent != null) {
				req.setHeader("User-Agent", userAgent);
			}
			if (params != null) {
				for (Header h : params.headers) {
					if (!h.getName().equalsIgnoreCase("Expect")) {
						req.addHeader(h);
					}
				}
			}
			if (req instanceof HttpEntityEnclosingRequestBase) {
				((HttpEntityEnclosingRequestBase) req)
						.setEntity((params != null ? params : new RequestParams()).getEntity());
			}
			request = req;
			if (cancelled) {
				return;
			}
			HttpClientContext context = HttpClientContext.create();
			context.setCookieStore(cookieStore);
			response = client.execute(req, context);
			int code = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (code >= 300) {
				EntityUtils.consumeQuietly(entity);
				fail(new HttpException(code + " " + response.getStatusLine().getReasonPhrase()),
						String.valueOf(code));
				return;
			}
			Object result;
			if (target != null) {
				result = download(entity, new File(target));
			} else {
				// Text bodies report no onLoading here, while xUtils 2.x also reports progress
				// while it reads a text response.
				byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
				result = new String(body, charset != null ? Charset.forName(charset) : StandardCharsets.UTF_8);
			}
			final ResponseInfo<T> info = new ResponseInfo<T>((T) result, code, response.getAllHeaders());
			post(State.SUCCESS, true, new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(info);
				}
			});
		} catch (Exception e) {
			if (!cancelled) {
				fail(new HttpException(e), e.getMessage() != null ? e.getMessage() : e.toString());
			}
		} finally {
			HttpClientUtils.closeQuietly(response);
		}
	}

	/** Writes the body over the file (creating parent folders), reporting throttled progress. */
	private File download(HttpEntity entity, File file) throws Exception {
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		final long total = entity == null ? 0 : entity.getContentLength();
		long current = 0;
		long lastReport = 0;
		OutputStream out = new FileOutputStream(file);
		try {
			if (entity != null) {
				InputStream in = entity.getContent();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (total > 0 && (current == total || now - lastReport >= LOADING_INTERVAL_MS)) {
						lastReport = now;
						final long loaded = current;
						post(State.LOADING, false, new Runnable() {
							@Override
							public void run() {
								// isUploading is always false, because uploads report no progress
								// here, unlike xUtils 2.x multipart uploads.
								callBack.onLoading(total, loaded, false);
							}
						});
					}
				}
			}
		} finally {
			out.close();
		}
		return file;
	}

	/** Percent-encodes what a raw URL may carry (spaces, non-ASCII, '#', stray '%'), keeps the rest. */
	static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length();) {
			int cp = url.codePointAt(i);
			int len = Character.charCount(cp);
			if (cp == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
				sb.append('%');
			} else if (cp > 0x20 && cp < 0x7f && "\"<>\\^`{|}%#".indexOf(cp) < 0) {
				sb.append((char) cp);
			} else {
				for (byte b : url.substring(i, i + len).getBytes(StandardCharsets.UTF_8)) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
			}
			i += len;
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}
}
