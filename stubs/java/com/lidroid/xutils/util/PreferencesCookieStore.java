// Stand-in for xUtils 2.x (com.lidroid.xutils): httpclient CookieStore kept in its own
// SharedPreferences file, so a session survives restarts. Each cookie is one entry holding
// a JSON array of text fields: name, value, domain, path, expiry ms (or ""), secure, domain attribute.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PreferencesCookieStore implements CookieStore {
	private static final String PREFS_NAME = "CookiePrefsFile";

	private final SharedPreferences prefs;
	private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

	public PreferencesCookieStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			try {
				JSONArray a = new JSONArray(String.valueOf(e.getValue()));
				BasicClientCookie c = new BasicClientCookie(a.getString(0), a.getString(1));
				c.setDomain(a.getString(2).isEmpty() ? null : a.getString(2));
				c.setPath(a.getString(3).isEmpty() ? null : a.getString(3));
				c.setExpiryDate(a.getString(4).isEmpty() ? null : new Date(Long.parseLong(a.getString(4))));
				c.setSecure(Boolean.parseBoolean(a.getString(5)));
				if (Boolean.parseBoolean(a.getString(6))) {
					c.setAttribute(ClientCookie.DOMAIN_ATTR, c.getDomain());
				}
				cookies.put(e.getKey(), c);
			} catch (Exception ignored) {
				// an unreadable entry is dropped
			}
		}
	}

	private static String key(Cookie c) {
		return c.getName() + ";" + c.getDomain() + ";" + c.getPath();
	}

	/**
	 * Only these seven fields are kept, so a reloaded cookie loses its comment and version, which
	 * xUtils keeps by storing each cookie in serialized form.
	 */
	private static String encode(Cookie c) {
		JSONArray a = new JSONArray();
		a.put(c.getName());
		a.put(c.getValue() == null ? "" : c.getValue());
		a.put(c.getDomain() == null ? "" : c.getDomain());
		a.put(c.getPath() == null ? "" : c.getPath());
		a.put(c.getExpiryDate() == null ? "" : String.valueOf(c.getExpiryDate().getTime()));
		a.put(String.valueOf(c.isSecure()));
		a.put(String.valueOf(c instanceof ClientCookie && ((ClientCookie) c).containsAttribute(ClientCookie.DOMAIN_ATTR)));
		return a.toString();
	}

	/** An already expired cookie removes the stored one of the same name, domain and path. */
	@Override
	public synchronized void addCookie(Cookie cookie) {
		String key = key(cookie);
		if (cookie.isExpired(new Date())) {
			cookies.remove(key);
			prefs.edit().remove(key).commit();
		} else {
			cookies.put(key, cookie);
			prefs.edit().putString(key, encode(cookie)).commit();
		}
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	/** true when any cookie was removed. */
	@Override
	public synchronized boolean clearExpired(Date date) {
		SharedPreferences.Editor editor = prefs.edit();
		boolean removed = false;
		for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Cookie> e = it.next();
			if (e.getValue().isExpired(date)) {
				editor.remove(e.getKey());
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			editor.commit();
		}
		return removed;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		prefs.edit().clear().commit();
	}
}
