// Stand-in for xUtils 2.x (com.lidroid.xutils): asynchronous HTTP on Apache httpclient 4.5.
// One shared client and one shared pool (5 threads by default, further requests queue).
// Callbacks come on the main Looper; gzip/deflate bodies are decoded by httpclient.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.CookieStore;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

	private static final CloseableHttpClient CLIENT = HttpClients.custom()
			.setMaxConnPerRoute(20).setMaxConnTotal(40)
			.setDefaultRequestConfig(RequestConfig.custom().setCookieSpec(CookieSpecs.STANDARD)
					.setConnectTimeout(15000).setSocketTimeout(60000).build())
			.build();

	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(5, 64, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "xutils-http");
					t.setDaemon(true);
					return t;
				}
			});

	private CookieStore cookieStore = new BasicCookieStore();
	private String userAgent;
	private String charset = "UTF-8";

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	/** The pool is shared by all HttpUtils; this sets its number of threads. */
	public HttpUtils configRequestThreadPoolSize(int size) {
		POOL.setCorePoolSize(Math.max(1, Math.min(size, POOL.getMaximumPoolSize())));
		return this;
	}

	public HttpUtils configResponseTextCharset(String charset) {
		this.charset = charset;
		return this;
	}

	/** No response cache in this stand-in. */
	public HttpUtils configHttpCacheSize(int size) {
		return this;
	}

	public HttpUtils configUserAgent(String userAgent) {
		this.userAgent = userAgent;
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	/** The result is the body as text (also for a RequestCallBack&lt;File&gt;, unchecked). */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(CLIENT, cookieStore, userAgent, charset, callBack);
		handler.start(POOL, method, url, params, null);
		return handler;
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return download(url, target, false, false, callBack);
	}

	/** GET into target (parent folders created, file overwritten). autoResume/autoRename are not supported. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(CLIENT, cookieStore, userAgent, charset, callBack);
		handler.start(POOL, HttpRequest.HttpMethod.GET, url, null, target);
		return handler;
	}
}
