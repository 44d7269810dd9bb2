/*
 * Stand-in for the storage server the app talks to (a test helper, not part of the app).
 * A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson) that answers the endpoints
 * the app's screens reach. Each account's files are real files under
 * <dataDir>/<email>/, the company folder lives under <dataDir>/_company/, unfinished uploads under
 * <dataDir>/_uploads/. Sessions, shares, messages, links, comments and favourites are kept in memory.
 * Every answer is computed from those files and that state.
 */
package com.calvovex.pan.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StorageServer {

	// 权限串: 13 位, 7 查看 8 上传 9 下载/分享 10 编辑 11 删除 12 协作
	static final String FULL = "0000000111111", COMPANY_RIGHTS = "0000000111110", LOOK_ONLY = "0000000100000";
	static final int LOOK = 7, UPLOAD = 8, DOWNLOAD = 9, EDIT = 10, DELETE = 11, COLLAB = 12;
	static final String COMPANY = "公司文件", RECEIVED = "收到的共享", COOKIE = "PANSESSION";
	static final long TOTAL_SPACE = 10L << 30;
	static final Pattern UA = Pattern.compile("TongbupanAndroid/([0-9.]+)");
	static final Pattern NAME_ATTR = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"");
	static final Pattern FILENAME_ATTR = Pattern.compile("(?i)filename=\"([^\"]*)\"");
	static final Pattern XML_PART = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>\\s*<ETag>\\s*\"?([^<\"]*)\"?\\s*</ETag>");
	static final List<String> TEXT_TYPES = Arrays.asList("txt", "md", "csv", "log", "xml", "json", "html", "htm",
			"java", "c", "h", "js", "css", "ini", "conf", "properties", "yml", "yaml");

	private final File dataDir, companyDir, uploadDir;
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private String uploadType = "emacle";
	private String minVersion;
	private File apk;
	private long sessionLifetime = 24L * 3600 * 1000;
	private HttpServer http;
	private ExecutorService pool;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();

	private final Map<String, Session> sessions = new HashMap<>();
	private final List<Share> shares = new ArrayList<>();
	private final List<Sent> sent = new ArrayList<>();
	private final List<Link> links = new ArrayList<>();
	private final Map<String, List<Comment>> comments = new HashMap<>();
	private final Map<String, Upload> uploads = new HashMap<>();
	private final Map<String, String[]> searches = new HashMap<>();
	private final Map<String, String[]> md5Cache = new HashMap<>();
	private final List<String> feedbacks = new ArrayList<>();

	static class Account {
		String id, email, password, nickname;
		final LinkedHashSet<String> favs = new LinkedHashSet<>();	// physical paths
		final List<Map<String, Object>> notes = new ArrayList<>();	// message centre "message" list
	}

	static class Session { Account account; long expires; }

	static class Share { String id, key, name; Account owner, invitee; int role; long time, acceptTime; boolean accepted; }

	static class Sent { String id, key, name, msg; Account from, to; boolean dir; long time; }

	static class Link {
		String id, key, password = "";
		Account owner;
		int all, auth, canceled, downloadcount, isFile;
		long addtime, deadline, inode;
		boolean active() { return canceled == 0 && (deadline == 0 || deadline > System.currentTimeMillis()); }
	}

	static class Comment { Account author; String text; long time; }

	static class Upload {
		String id, vpath, md5;
		Account user;
		File target, temp;
		long size, blocksize;
		boolean aliyun, exists, assembled;
		int parts() { return blocksize == 0 ? 0 : (int) ((size + blocksize - 1) / blocksize); }
	}

	/** A client path resolved for one account: the real file (null for /收到的共享/) and its rights. */
	static class Loc {
		File file;
		String vpath, rights = FULL, flag = "0", partition = "PERSONAL";
		Share share;
		boolean reserved;
		boolean exists() { return file == null || file.exists(); }
		boolean dir() { return file == null || file.isDirectory(); }
		String key() { return file == null ? null : file.getAbsolutePath(); }
		String name() { return vpath.substring(vpath.lastIndexOf('/') + 1); }
		String parent() { int i = vpath.lastIndexOf('/'); return i <= 0 ? "/" : vpath.substring(0, i); }
		String vdir() { return vpath.endsWith("/") ? vpath : vpath + "/"; }
		String out() { return dir() ? vdir() : vpath; }
		void need(int right) { if (rights.charAt(right) != '1') throw fail(453); }
	}

	static class Req {
		String method, path, fileName;
		Headers headers;
		byte[] body, fileData;
		Account user;
		final Map<String, List<String>> params = new HashMap<>();
		String p(String name) { List<String> l = params.get(name); return l == null ? null : l.get(0); }
		List<String> all(String name) { return params.getOrDefault(name, Collections.emptyList()); }
		void add(String k, String v) { params.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }
	}

	static class Res {
		int status;
		String type;
		byte[] body = new byte[0];
		File file;
		final Map<String, String> headers = new LinkedHashMap<>();
	}

	static class Fail extends RuntimeException {
		final int status;
		Fail(int status, String msg) { super(msg); this.status = status; }
	}

	static final Map<Integer, String> ERRORS = new HashMap<>();
	static {
		String[] texts = { "451", "参数错误", "453", "权限不足", "460", "用户认证失败", "462", "路径不存在", "463", "路径已存在",
				"469", "用户空间不足", "471", "路径过长", "404", "Not Found" };
		for (int i = 0; i < texts.length; i += 2) ERRORS.put(Integer.valueOf(texts[i]), texts[i + 1]);
	}

	/** Errors go out as the HTTP status (ErrorUtil's numbers) with {"code":status,"message":text}. */
	static Fail fail(int status) { return new Fail(status, ERRORS.getOrDefault(status, "服务器内部错误")); }

	// ---------------------------------------------------------------- public API

	public StorageServer(File dataDir) {
		this.dataDir = dataDir.getAbsoluteFile();
		this.companyDir = new File(this.dataDir, "_company");
		this.uploadDir = new File(this.dataDir, "_uploads");
	}

	public synchronized StorageServer addUser(String email, String password, String nickname) {
		Account a = new Account();
		a.email = email.trim().toLowerCase(Locale.ROOT);
		a.password = password;
		a.nickname = nickname == null || nickname.isEmpty() ? a.email.split("@")[0] : nickname;
		a.id = "u" + (accounts.size() + 1);
		accounts.put(a.email, a);
		userRoot(a).mkdirs();
		return this;
	}

	public StorageServer setUploadType(String type) { uploadType = type; return this; }

	public StorageServer setClientUpdate(String minVersion, File apk) { this.minVersion = minVersion; this.apk = apk; return this; }

	public StorageServer setSessionLifetime(long millis) { sessionLifetime = millis; return this; }

	public StorageServer start(int port) throws IOException {
		companyDir.mkdirs();
		uploadDir.mkdirs();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
		return this;
	}

	public int getPort() { return http.getAddress().getPort(); }

	public String getAddress() { return "127.0.0.1:" + getPort(); }

	public void stop() {
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	public File getUserRoot(String email) { return new File(dataDir, email.trim().toLowerCase(Locale.ROOT)); }

	public synchronized List<String> getFeedbacks() { return new ArrayList<>(feedbacks); }

	/** The favourites of an account, as that account's client paths. */
	public synchronized List<String> getFavorites(String email) {
		Account a = accounts.get(email.toLowerCase(Locale.ROOT));
		List<String> out = new ArrayList<>();
		for (String k : a.favs) {
			String v = toVirtual(a, k);
			if (v != null) out.add(v);
		}
		return out;
	}

	/** The active share links an account made: client path -> short URL. */
	public synchronized Map<String, String> getLinks(String email) {
		Account a = accounts.get(email.toLowerCase(Locale.ROOT));
		Map<String, String> out = new LinkedHashMap<>();
		for (Link k : links) if (k.owner == a && k.active()) out.put(toVirtual(a, k.key), shortUrl(k));
		return out;
	}

	public static void main(String[] args) throws Exception {
		File data = null, apkFile = null;
		int port = 0;
		String upload = "emacle", min = null;
		List<String[]> users = new ArrayList<>();
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "--data": data = new File(args[++i]); break;
			case "--port": port = Integer.parseInt(args[++i]); break;
			case "--user": users.add(args[++i].split(":", 3)); break;
			case "--upload": upload = args[++i]; break;
			case "--min-version": min = args[++i]; break;
			case "--apk": apkFile = new File(args[++i]); break;
			default:
				System.err.println("usage: StorageServer [--data DIR] [--port N] [--user email:password:nickname]... "
						+ "[--upload emacle|aliyun] [--min-version V --apk FILE]");
				System.exit(2);
			}
		}
		if (data == null) data = Files.createTempDirectory("panserver").toFile();
		StorageServer s = new StorageServer(data).setUploadType(upload);
		for (String[] u : users) s.addUser(u[0], u.length > 1 ? u[1] : "", u.length > 2 ? u[2] : null);
		if (min != null && apkFile != null) s.setClientUpdate(min, apkFile);
		s.start(port);
		System.out.println(s.getAddress());
		System.out.println("data: " + data.getAbsolutePath());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private void handle(HttpExchange x) throws IOException {
		Res r;
		try {
			Req q = new Req();
			q.method = x.getRequestMethod();
			q.path = x.getRequestURI().getPath();
			q.headers = x.getRequestHeaders();
			try (InputStream in = x.getRequestBody()) {
				q.body = in.readAllBytes();
			}
			parseForm(q, x.getRequestURI().getRawQuery());
			String ct = q.headers.getFirst("Content-Type");
			if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) parseMultipart(q, ct);
			else if (!q.path.startsWith("/oss/")) parseForm(q, new String(q.body, UTF_8));
			synchronized (this) {
				r = route(q);
			}
		} catch (Fail f) {
			r = json(f.status, map("code", f.status, "message", f.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			r = json(500, map("code", 500, "message", String.valueOf(e)));
		}
		Headers h = x.getResponseHeaders();
		r.headers.forEach(h::set);
		if (r.type != null) h.set("Content-Type", r.type);
		long len = r.file != null ? r.file.length() : r.body.length;
		x.sendResponseHeaders(r.status, len == 0 ? -1 : len);
		if (len > 0) {
			try (OutputStream o = x.getResponseBody()) {
				if (r.file != null) Files.copy(r.file.toPath(), o);
				else o.write(r.body);
			}
		}
		x.close();
	}

	static void parseForm(Req q, String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			q.add(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			return s;
		}
	}

	/** multipart/form-data: text parts become parameters, the part with a filename is the data. */
	static void parseMultipart(Req q, String contentType) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!m.find()) throw fail(451);
		byte[] b = q.body, delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
			start += 2;
			int next = indexOf(b, delim, start), hdrEnd = indexOf(b, crlf2, start);
			if (next < 0 || hdrEnd < 0 || hdrEnd > next) break;
			String hdr = new String(b, start, hdrEnd - start, UTF_8);
			byte[] content = Arrays.copyOfRange(b, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
			Matcher fn = FILENAME_ATTR.matcher(hdr), nm = NAME_ATTR.matcher(hdr);
			if (fn.find()) {
				q.fileName = fn.group(1);
				q.fileData = content;
			} else if (nm.find()) {
				q.add(nm.group(1), new String(content, UTF_8));
			}
			pos = next;
		}
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private Res json(int status, Object o) {
		Res r = new Res();
		r.status = status;
		r.type = "application/json; charset=UTF-8";
		r.body = gson.toJson(o).getBytes(UTF_8);
		return r;
	}

	private Res ok(String message) { return json(200, map("code", 0, "message", message)); }

	private Res okData(Object data) { return json(200, map("code", 0, "message", "", "data", data)); }

	private Res html(int status, String title, String body) {
		Res r = new Res();
		r.status = status;
		r.type = "text/html; charset=UTF-8";
		r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>").getBytes(UTF_8);
		return r;
	}

	private static Res file(File f, String name) {
		Res r = new Res();
		r.status = 200;
		r.file = f;
		r.type = "application/octet-stream";
		r.headers.put("Content-Disposition", "attachment; filename*=UTF-8''" + encode(name));
		return r;
	}

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	// ---------------------------------------------------------------- routing

	private Res route(Req q) throws IOException {
		String p = q.path;
		if (p.equals("/client/login/")) return login(q);
		if (p.equals("/feedback/")) return feedback(q);
		if (p.startsWith("/oss/")) return oss(q);
		if (p.startsWith("/s/")) return shortLink(q);
		if (apk != null && p.equals(apkPath())) {
			Res r = file(apk, apk.getName());
			r.type = "application/vnd.android.package-archive";
			return r;
		}
		q.user = sessionUser(q);
		switch (p) {
		case "/review/file/mobilelist/json/": return fileList(q);
		case "/review/file/mobile/listsubdir/": return listSubdir(q);
		case "/review/file/mobile/fileupdate/": return fileUpdate(q);
		case "/review/file/mkdir/": return mkdir(q);
		case "/webfs/file/removes/": return remove(q);
		case "/review/file/rename/": return rename(q);
		case "/review/file/moves/": return moveOrCopy(q, false);
		case "/review/file/copys/": return moveOrCopy(q, true);
		case "/review/file/downloadweb/": return download(q);
		case "/review/file/getcontinfo/v4/":
		case "/review/file/getcontinfo/v2/": return contInfo(q);
		case "/review/file/upload/": return emacleUpload(q);
		case "/review/file/completemultiupload/": return completeMultiUpload(q);
		case "/review/file/favorite/addFavorites/": return favorite(q, true);
		case "/review/file/favorite/removeFavorites/": return favorite(q, false);
		case "/webfs/file/favorite/listFavorites/": return listFavorites(q);
		case "/review/file/comment/listComment/": return listComments(q);
		case "/review/file/comment/addComment/": return addComment(q);
		case "/link/add/": return linkAdd(q);
		case "/link/info/": return okData(linkInfo(link(q.p("linkid"))));
		case "/link/update/": return linkUpdate(q);
		case "/link/cancel/": return linkCancel(q);
		case "/review/file/sendfile/": return sendFile(q);
		case "/review/file/acceptfile/": return acceptFile(q);
		case "/review/file/sharefolder/": return shareFolder(q);
		case "/review/file/listparticipant/": return listParticipants(q);
		case "/review/file/mobile/listMessage/": return listMessages(q);
		case "/webfs/file/sharefolderaccept/": return shareFolderAccept(q);
		case "/review/file/space/filetext/": return searchId(q);
		case "/review/file/search/filetext/": return searchData(q);
		case "/fs/internal/share/getusagespace/":
			return okData(map("totalSpace", TOTAL_SPACE, "userdSpace", used(q.user)));
		default: throw fail(404);
		}
	}

	// ---------------------------------------------------------------- accounts and sessions

	private Res login(Req q) {
		String email = q.p("email");
		Account a = email == null ? null : accounts.get(email.trim().toLowerCase(Locale.ROOT));
		if (a == null || !a.password.equals(q.p("password"))) {
			return json(200, map("success", false, "error", map("details", "用户名或密码错误")));
		}
		Session s = new Session();
		s.account = a;
		s.expires = System.currentTimeMillis() + sessionLifetime;
		String token = token(24);
		sessions.put(token, s);
		Res r = json(200, map("success", true, "return",
				map("user_id", a.id, "nickname", a.nickname, "email", a.email, "is_admin", false)));
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		r.headers.put("Set-Cookie", COOKIE + "=" + token + "; Path=/; Expires=" + f.format(new Date(s.expires))
				+ "; Max-Age=" + (sessionLifetime + 999) / 1000);
		return r;
	}

	private Account sessionUser(Req q) {
		for (String h : q.headers.getOrDefault("Cookie", Collections.emptyList())) {
			for (String c : h.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length < 2 || !kv[0].equals(COOKIE)) continue;
				Session s = sessions.get(kv[1]);
				if (s != null && s.expires > System.currentTimeMillis()) return s.account;
				sessions.remove(kv[1]);
			}
		}
		throw fail(460);
	}

	private Res feedback(Req q) {
		String m = q.p("message");
		if (m == null || m.trim().isEmpty()) throw fail(451);
		feedbacks.add(m);
		return json(200, map("code", 0, "data", "感谢您的反馈"));
	}

	private String token(int len) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	// ---------------------------------------------------------------- paths and rights

	File userRoot(Account a) { return new File(dataDir, a.email); }

	static String roleRights(int role) {
		if (role >= 5) return FULL;
		switch (role) {
		case 4: return "0000000101000";
		case 3: return "0000000110000";
		case 2: return "0000000010000";
		case 1: return LOOK_ONLY;
		default: return "0000000000000";
		}
	}

	/** Client path -> file and rights for account u: "/..." own, "/公司文件/..." company, "/收到的共享/<name>/..." received. */
	Loc resolve(Account u, String vp) {
		if (vp == null || vp.trim().isEmpty()) throw fail(451);
		String p = ("/" + vp).replaceAll("/+", "/");
		if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
		for (String s : p.split("/")) {
			if (s.equals("..") || s.equals(".") || s.indexOf('\\') >= 0) throw fail(451);
			if (s.getBytes(UTF_8).length > 255) throw fail(471);
		}
		Loc l = new Loc();
		l.vpath = p;
		String[] seg = p.substring(1).split("/", 2);
		String rest = seg.length > 1 ? seg[1] : "";
		if (seg[0].equals(COMPANY)) {
			l.file = rest.isEmpty() ? companyDir : new File(companyDir, rest);
			l.rights = COMPANY_RIGHTS;
			l.flag = "2";
			l.partition = "COMPANY";
			l.reserved = rest.isEmpty();
		} else if (seg[0].equals(RECEIVED)) {
			l.flag = "1";
			if (rest.isEmpty()) {
				l.rights = LOOK_ONLY;
				l.reserved = true;
				return l;
			}
			String[] shareSeg = rest.split("/", 2);
			for (Share s : shares) if (s.accepted && s.invitee == u && s.name.equals(shareSeg[0])) l.share = s;
			if (l.share == null) throw fail(462);
			l.file = shareSeg.length > 1 ? new File(l.share.key, shareSeg[1]) : new File(l.share.key);
			l.rights = roleRights(l.share.role);
			l.reserved = shareSeg.length == 1;
		} else {
			l.file = p.equals("/") ? userRoot(u) : new File(userRoot(u), p.substring(1));
			l.reserved = p.equals("/");
		}
		return l;
	}

	/** Physical path -> the client path under which account u sees it (no trailing '/'), or null. */
	String toVirtual(Account u, String key) {
		String v = under(key, userRoot(u), "/");
		if (v == null) v = under(key, companyDir, "/" + COMPANY + "/");
		for (Share s : shares) {
			if (v == null && s.accepted && s.invitee == u) v = under(key, new File(s.key), "/" + RECEIVED + "/" + s.name + "/");
		}
		return v;
	}

	static String under(String key, File base, String vbase) {
		String b = base.getAbsolutePath();
		if (key.equals(b)) return vbase.length() > 1 ? vbase.substring(0, vbase.length() - 1) : "/";
		if (key.startsWith(b + File.separator)) return vbase + key.substring(b.length() + 1).replace(File.separatorChar, '/');
		return null;
	}

	/** Own folders with invitees show as shared ("1") to their owner too. */
	String flag(Loc l) {
		if ("0".equals(l.flag) && l.file != null && l.dir()) {
			for (Share s : shares) if (s.key.equals(l.key())) return "1";
		}
		return l.flag;
	}

	String shareId(Loc l) {
		if (l.share != null && l.reserved) return l.share.id;
		if (l.file != null) for (Share s : shares) if (s.key.equals(l.key())) return s.id;
		return "";
	}

	List<Loc> children(Account u, Loc l) {
		List<String> paths = new ArrayList<>();
		if (l.file == null) {
			for (Share s : shares) {
				if (s.accepted && s.invitee == u && new File(s.key).isDirectory()) paths.add(l.vdir() + s.name);
			}
		} else {
			if (l.vpath.equals("/")) {
				paths.add("/" + COMPANY);
				paths.add("/" + RECEIVED);
			}
			String[] names = l.file.list();
			if (names != null) {
				Arrays.sort(names);
				for (String n : names) paths.add(l.vdir() + n);
			}
		}
		List<Loc> out = new ArrayList<>();
		for (String p : paths) out.add(resolve(u, p));
		return out;
	}

	Map<String, Object> fileModel(Account u, Loc l) {
		boolean dir = l.dir();
		long t = l.file == null ? 0 : l.file.lastModified();
		String linkid = "";
		for (Link k : links) if (l.file != null && k.owner == u && k.active() && k.key.equals(l.key())) linkid = k.id;
		return map("path", l.out(), "filename", l.name(), "md5", dir ? "" : md5(l.file), "isdir", dir ? 1 : 0,
				"version", t, "lastModifiedTime", String.valueOf(t), "size", dir ? 0 : l.file.length(),
				"partition", l.partition, "isshare", l.rights, "shareFolderFlag", flag(l), "linkid", linkid,
				"mark", l.file != null && u.favs.contains(l.key()));
	}

	Map<String, Object> fileInfo(Account u, Loc l) {
		boolean dir = l.dir();
		long t = l.file == null ? 0 : l.file.lastModified();
		return map("path", l.out(), "fileName", l.name(), "dir", dir, "authority", l.rights, "partition", l.partition,
				"shareID", shareId(l), "shareFolderFlag", flag(l), "lastModifiedTime", date(t),
				"size", dir ? "" : human(l.file.length()), "md5", dir ? "" : md5(l.file), "updateTime", date(t),
				"iscompanyfolder", "COMPANY".equals(l.partition) && l.reserved);
	}

	String md5(File f) {
		String stamp = f.length() + ":" + f.lastModified();
		String[] c = md5Cache.get(f.getAbsolutePath());
		if (c != null && c[0].equals(stamp)) return c[1];
		try (InputStream in = Files.newInputStream(f.toPath())) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[65536];
			for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
			String h = hex(md.digest());
			md5Cache.put(f.getAbsolutePath(), new String[] { stamp, h });
			return h;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String hex(byte[] d) {
		StringBuilder sb = new StringBuilder();
		for (byte b : d) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	static String md5(byte[] data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String human(long n) {
		if (n < 1024) return n + " B";
		String[] units = { "KB", "MB", "GB", "TB" };
		double d = n;
		int i = -1;
		while (d >= 1024 && i < units.length - 1) {
			d /= 1024;
			i++;
		}
		return String.format(Locale.ROOT, "%.1f %s", d, units[i]);
	}

	static String date(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t)); }

	long used(Account u) throws IOException {
		try (Stream<Path> s = Files.walk(userRoot(u).toPath())) {
			return s.filter(Files::isRegularFile).mapToLong(x -> x.toFile().length()).sum();
		}
	}

	void checkSpace(Account u, Loc target, long adding) throws IOException {
		if (target.file != null && under(target.key(), userRoot(u), "/") != null && used(u) + adding > TOTAL_SPACE) throw fail(469);
	}

	static long treeSize(File f) throws IOException {
		try (Stream<Path> s = Files.walk(f.toPath())) {
			return s.filter(Files::isRegularFile).mapToLong(x -> x.toFile().length()).sum();
		}
	}

	static void deleteTree(File f) throws IOException {
		try (Stream<Path> s = Files.walk(f.toPath())) {
			s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
		}
	}

	static void copyTree(File src, File dst) throws IOException {
		if (src.isDirectory()) {
			if (!dst.mkdir()) throw fail(500);
			String[] names = src.list();
			for (String n : names == null ? new String[0] : names) copyTree(new File(src, n), new File(dst, n));
		} else {
			Files.copy(src.toPath(), dst.toPath());
		}
	}

	/** After a move (to != null) or delete (to == null) every record keyed by a physical path follows. */
	void rekey(String from, String to) {
		UnaryOperator<String> f = k -> k.equals(from) ? to
				: k.startsWith(from + File.separator) ? (to == null ? null : to + k.substring(from.length())) : k;
		for (Account a : accounts.values()) {
			List<String> old = new ArrayList<>(a.favs);
			a.favs.clear();
			for (String k : old) if (f.apply(k) != null) a.favs.add(f.apply(k));
		}
		for (Link k : links) {
			if (f.apply(k.key) == null) k.canceled = 1;
			else k.key = f.apply(k.key);
		}
		shares.removeIf(s -> f.apply(s.key) == null);
		for (Share s : shares) s.key = f.apply(s.key);
		sent.removeIf(s -> f.apply(s.key) == null);
		for (Sent s : sent) s.key = f.apply(s.key);
		Map<String, List<Comment>> moved = new HashMap<>();
		comments.forEach((k, v) -> { if (f.apply(k) != null) moved.put(f.apply(k), v); });
		comments.clear();
		comments.putAll(moved);
	}

	// ---------------------------------------------------------------- listing and file operations

	private Res fileList(Req q) {
		Loc l = resolve(q.user, q.p("path"));
		if (!l.exists()) throw fail(462);
		if (!l.dir()) throw fail(451);
		l.need(LOOK);
		List<Object> out = new ArrayList<>();
		for (Loc c : children(q.user, l)) out.add(fileModel(q.user, c));
		Res r = json(200, map("code", "200", "message", "", "result", out));
		Matcher m = UA.matcher(String.valueOf(q.headers.getFirst("User-Agent")));
		boolean old = minVersion != null && apk != null && m.find() && compareVersions(m.group(1), minVersion) < 0;
		r.headers.put("Client-Validity", old ? "NotSupported" : "Supported");
		if (old) {
			r.headers.put("Client-Current-Version", minVersion);
			r.headers.put("Client-Update-Info", "http://" + getAddress() + "/download/" + encode(apk.getName()));
		}
		return r;
	}

	private String apkPath() { return "/download/" + apk.getName(); }

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0,
					i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	private Res listSubdir(Req q) {
		Loc l = resolve(q.user, q.p("path"));
		if (!l.exists()) throw fail(462);
		if (!l.dir()) throw fail(451);
		l.need(LOOK);
		boolean dirsOnly = !"0".equals(q.p("isdir"));
		List<Object> out = new ArrayList<>();
		for (Loc c : children(q.user, l)) if (!dirsOnly || c.dir()) out.add(fileInfo(q.user, c));
		return okData(out);
	}

	/** The files changed since the client's copies, each sent as fileInfo "<path>:<version>". */
	private Res fileUpdate(Req q) {
		List<Object> out = new ArrayList<>();
		for (String info : q.all("fileInfo")) {
			int at = info.lastIndexOf(':');
			if (at < 0) throw fail(451);
			Loc l = resolve(q.user, info.substring(0, at));
			if (l.file != null && l.file.isFile() && l.file.lastModified() > Long.parseLong(info.substring(at + 1))) {
				out.add(fileModel(q.user, l));
			}
		}
		return okData(map("result", out));
	}

	private Res mkdir(Req q) {
		Loc l = resolve(q.user, q.p("newDir"));
		if (l.exists()) throw fail(463);
		Loc parent = resolve(q.user, l.parent());
		if (!parent.exists() || !parent.dir()) throw fail(462);
		parent.need(EDIT);
		if (!l.file.mkdir()) throw fail(500);
		return ok("创建成功");
	}

	private Res remove(Req q) throws IOException {
		if (q.all("path").isEmpty()) throw fail(451);
		for (String path : q.all("path")) {
			Loc l = resolve(q.user, path);
			if (!l.exists()) throw fail(462);
			if (l.reserved) throw fail(453);
			l.need(DELETE);
			deleteTree(l.file);
			rekey(l.key(), null);
		}
		return json(200, map("code", "0", "message", "删除成功"));
	}

	private Res rename(Req q) throws IOException {
		Loc from = resolve(q.user, q.p("oldfile")), to = resolve(q.user, q.p("newfile"));
		transfer(q.user, from, to, false, EDIT, EDIT);
		return ok("重命名成功");
	}

	private Res moveOrCopy(Req q, boolean copy) throws IOException {
		List<Object> data = new ArrayList<>();
		for (String pair : q.all("path")) {
			String[] s = pair.split("\\|", 2);
			if (s.length < 2) throw fail(451);
			transfer(q.user, resolve(q.user, s[0]), resolve(q.user, s[1]), copy, copy ? DOWNLOAD : DELETE, UPLOAD);
			data.add(map("code", "SUCCESS", "message", copy ? "复制成功" : "移动成功"));
		}
		if (data.isEmpty()) throw fail(451);
		return okData(data);
	}

	/** Rename, move or copy one item; the target is the item's full new path. */
	void transfer(Account u, Loc from, Loc to, boolean copy, int fromRight, int toRight) throws IOException {
		if (!from.exists()) throw fail(462);
		if (from.file == null || (!copy && from.reserved)) throw fail(453);
		from.need(fromRight);
		if (to.exists()) throw fail(463);
		Loc tp = resolve(u, to.parent());
		if (!tp.exists() || !tp.dir()) throw fail(462);
		tp.need(toRight);
		if (to.key().startsWith(from.key() + File.separator)) throw fail(451);
		if (copy) {
			checkSpace(u, to, treeSize(from.file));
			copyTree(from.file, to.file);
		} else {
			Files.move(from.file.toPath(), to.file.toPath());
			rekey(from.key(), to.key());
		}
	}

	private Res download(Req q) {
		Loc l = resolve(q.user, q.p("path"));
		if (!l.exists()) throw fail(462);
		if (l.dir()) throw fail(451);
		l.need(DOWNLOAD);
		return file(l.file, l.name());
	}

	// ---------------------------------------------------------------- upload

	private Res contInfo(Req q) throws IOException {
		Loc dir = resolve(q.user, q.p("path"));
		if (!dir.exists() || !dir.dir()) throw fail(462);
		dir.need(UPLOAD);
		String name = q.p("uploadedFile"), md5 = q.p("md5");
		if (name == null || name.isEmpty() || name.contains("/") || md5 == null || md5.isEmpty()) throw fail(451);
		long size;
		try {
			size = Long.parseLong(q.p("filesize"));
		} catch (Exception e) {
			throw fail(451);
		}
		Loc t = resolve(q.user, dir.vdir() + name);
		if (t.file == null || (t.exists() && t.dir())) throw fail(463);
		checkSpace(q.user, t, size - (t.file.isFile() ? t.file.length() : 0));
		boolean aliyun = "aliyun".equals(uploadType);
		Upload up = uploads.get(q.p("uploadId") == null ? "" : q.p("uploadId"));
		if (up != null && (up.user != q.user || up.aliyun)) up = null;
		for (Upload x : uploads.values()) {
			if (up == null && !aliyun && !x.aliyun && x.user == q.user && x.target.equals(t.file)
					&& x.md5.equalsIgnoreCase(md5) && x.size == size) up = x;
		}
		if (up == null || aliyun) {
			up = new Upload();
			up.id = token(20);
			up.user = q.user;
			up.md5 = md5.toLowerCase(Locale.ROOT);
			up.size = size;
			up.aliyun = aliyun;
			up.temp = new File(uploadDir, up.id);
			uploads.put(up.id, up);
		}
		up.target = t.file;
		up.vpath = t.vpath;
		if (!aliyun) {
			up.exists = t.file.isFile() && t.file.length() == size && md5(t.file).equalsIgnoreCase(md5);
			long held = up.exists ? size : up.temp.length();
			return okData(map("uploadType", "emacle", "uploadId", up.id, "size", held));
		}
		up.blocksize = Math.max(64 << 10, (size + 9) / 10);
		List<Object> urls = new ArrayList<>();
		String base = "http://" + getAddress() + "/oss/" + up.id + "/";
		for (int i = 1; i <= up.parts(); i++) urls.add(map("partnum", i, "url", base + i));
		return okData(map("uploadType", "aliyun", "uploadId", up.id, "blocksize", up.blocksize,
				"completeurl", base + "complete", "uploadparturls", urls));
	}

	/** emacle: each chunk is appended to what is held; 206 while bytes are missing, 200 once whole. */
	private Res emacleUpload(Req q) throws IOException {
		Upload up = uploads.get(String.valueOf(q.p("uploadId")));
		if (up == null || up.user != q.user || up.aliyun) throw fail(451);
		if (up.exists) {
			uploads.remove(up.id);
			return uploaded(up);
		}
		byte[] data = q.fileData == null ? new byte[0] : q.fileData;
		if (q.p("datalen") != null && !q.p("datalen").equals(String.valueOf(data.length))) throw fail(451);
		if (!"1".equals(q.p("append"))) up.temp.delete();
		long held = up.temp.length();
		if (held + data.length > up.size) throw fail(451);
		try (FileOutputStream o = new FileOutputStream(up.temp, true)) {
			o.write(data);
		}
		held += data.length;
		if (held < up.size) return json(206, map("code", 0, "message", "", "data", map("uploadId", up.id, "size", held)));
		return finish(up);
	}

	/** aliyun stand-in: part PUTs (ETag = md5 of the part) and the XML complete POST; no session. */
	private Res oss(Req q) throws IOException {
		// No signature or credentials are checked: any request naming a known upload id is served,
		// whereas OSS checks the request signature unless the bucket allows public writes.
		String[] s = q.path.split("/");
		Upload up = s.length == 4 ? uploads.get(s[2]) : null;
		// Errors here go out as the server's JSON with status 404 or 451, not as the XML Error
		// document OSS sends.
		if (up == null || !up.aliyun) throw fail(404);
		if ("PUT".equals(q.method)) {
			int n;
			try {
				n = Integer.parseInt(s[3]);
			} catch (NumberFormatException e) {
				throw fail(404);
			}
			// Each part must be exactly blocksize bytes, the last one the remainder, which is
			// stricter than OSS: there any part but the last may be of any size from 100 KB up.
			if (n < 1 || n > up.parts() || q.body.length != Math.min(up.blocksize, up.size - (n - 1) * up.blocksize)) {
				throw fail(451);
			}
			Files.write(new File(uploadDir, up.id + "." + n).toPath(), q.body);
			Res r = new Res();
			r.status = 200;
			r.headers.put("ETag", "\"" + md5(q.body) + "\"");
			return r;
		}
		if (!"POST".equals(q.method) || !"complete".equals(s[3])) throw fail(404);
		Matcher m = XML_PART.matcher(new String(q.body, UTF_8));
		int expect = 1;
		try (FileOutputStream o = new FileOutputStream(up.temp)) {
			for (; m.find(); expect++) {
				File part = new File(uploadDir, up.id + "." + m.group(1));
				if (Integer.parseInt(m.group(1)) != expect || !part.isFile()) throw fail(451);
				byte[] bytes = Files.readAllBytes(part.toPath());
				if (!md5(bytes).equalsIgnoreCase(m.group(2))) throw fail(451);
				o.write(bytes);
			}
		}
		if (expect - 1 != up.parts()) throw fail(451);
		for (int i = 1; i <= up.parts(); i++) new File(uploadDir, up.id + "." + i).delete();
		up.assembled = true;
		// The result carries only Key and ETag; OSS also returns Location and Bucket, and its ETag
		// for a multipart object is not the MD5 of the whole content.
		Res r = new Res();
		r.status = 200;
		r.type = "application/xml";
		r.body = ("<CompleteMultipartUploadResult><Key>" + esc(up.vpath) + "</Key><ETag>\"" + md5(up.temp)
				+ "\"</ETag></CompleteMultipartUploadResult>").getBytes(UTF_8);
		return r;
	}

	private Res completeMultiUpload(Req q) throws IOException {
		Upload up = uploads.get(String.valueOf(q.p("uploadId")));
		if (up == null || up.user != q.user || !up.aliyun || !up.assembled) throw fail(451);
		return finish(up);
	}

	/** The whole file is held: check its md5 and put it in place (a same-named file is replaced). */
	private Res finish(Upload up) throws IOException {
		uploads.remove(up.id);
		if (up.temp.length() != up.size || !md5(up.temp).equalsIgnoreCase(up.md5)) {
			up.temp.delete();
			throw fail(500);
		}
		if (!up.target.getParentFile().isDirectory()) throw fail(462);
		if (up.target.isDirectory()) throw fail(463);
		Files.move(up.temp.toPath(), up.target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return uploaded(up);
	}

	private Res uploaded(Upload up) {
		return okData(map("path", up.vpath, "version", up.target.lastModified(), "md5", up.md5, "size", up.size));
	}

	// ---------------------------------------------------------------- favourites and comments

	private Res favorite(Req q, boolean add) {
		Loc l = resolve(q.user, q.p("path"));
		if (!l.exists()) throw fail(462);
		if (l.file == null) throw fail(453);
		if (add) q.user.favs.add(l.key());
		else q.user.favs.remove(l.key());
		return ok(add ? "收藏成功" : "已取消收藏");
	}

	private Res listFavorites(Req q) {
		List<Object> out = new ArrayList<>();
		for (String k : q.user.favs) {
			String v = toVirtual(q.user, k);
			if (v == null || !new File(k).exists()) continue;
			out.add(fileInfo(q.user, resolve(q.user, v)));
		}
		return okData(map("subfiles", out));
	}

	private Res listComments(Req q) {
		Loc l = resolve(q.user, q.p("path"));
		if (!l.exists() || l.file == null) throw fail(462);
		l.need(LOOK);
		List<Comment> all = new ArrayList<>(comments.getOrDefault(l.key(), Collections.emptyList()));
		// newest first; reverse=true (the client's) gives the oldest first, the newest last by its input row
		if (!"true".equals(q.p("reverse"))) Collections.reverse(all);
		int offset = intParam(q, "offset", 0), size = intParam(q, "s", 100);
		List<Object> out = new ArrayList<>();
		for (int i = offset; i < all.size() && out.size() < size; i++) {
			Comment c = all.get(i);
			out.add(map("type", "2", "content", c.text, "created", date(c.time),
					"extra", map("nickname", c.author.nickname, "vernum", "")));
		}
		return okData(map("result", out));
	}

	static int intParam(Req q, String name, int def) {
		try {
			return Integer.parseInt(q.p(name));
		} catch (Exception e) {
			return def;
		}
	}

	private Res addComment(Req q) {
		Loc l = resolve(q.user, q.p("path"));
		if (!l.exists() || l.file == null) throw fail(462);
		l.need(LOOK);
		String text = q.p("comment");
		if (text == null || text.trim().isEmpty()) throw fail(451);
		Comment c = new Comment();
		c.author = q.user;
		c.text = text;
		c.time = System.currentTimeMillis();
		comments.computeIfAbsent(l.key(), k -> new ArrayList<>()).add(c);
		return ok("评论成功");
	}

	// ---------------------------------------------------------------- share links

	private String shortUrl(Link k) { return "http://" + getAddress() + "/s/" + k.id; }

	private Link link(String id) {
		for (Link k : links) if (k.id.equals(id)) return k;
		throw fail(462);
	}

	private Map<String, Object> linkInfo(Link k) {
		return map("linkid", k.id, "shorturl", shortUrl(k), "password", k.password, "userid", k.owner.id,
				"all", k.all, "canceled", k.canceled, "isFile", k.isFile, "auth", k.auth,
				"downloadcount", k.downloadcount, "addtime", k.addtime, "inode", k.inode, "deadline", k.deadline);
	}

	private void setLink(Link k, Req q) {
		k.all = intParam(q, "all", k.all);
		k.auth = intParam(q, "auth", k.auth);
		String pw = q.p("password");
		if (pw != null) k.password = pw.equals("null") ? "" : pw;
		String dl = q.p("deadline");
		if (dl != null) {
			try {
				k.deadline = dl.isEmpty() ? 0 : Long.parseLong(dl);
			} catch (NumberFormatException e) {
				throw fail(451);
			}
		}
	}

	private Res linkAdd(Req q) {
		Loc l = resolve(q.user, q.p("path"));
		if (!l.exists()) throw fail(462);
		if (l.file == null || l.reserved) throw fail(453);
		l.need(DOWNLOAD);
		Link k = null;
		for (Link x : links) if (x.owner == q.user && x.active() && x.key.equals(l.key())) k = x;
		if (k == null) {
			k = new Link();
			k.id = token(10);
			k.owner = q.user;
			k.key = l.key();
			k.isFile = l.dir() ? 0 : 1;
			k.addtime = System.currentTimeMillis();
			k.inode = links.size() + 1;
			links.add(k);
		}
		setLink(k, q);
		return okData(map("link", k.id, "shorturl", shortUrl(k)));
	}

	private Res linkUpdate(Req q) {
		Link k = link(q.p("linkid"));
		if (k.owner != q.user || !k.owner.id.equals(q.p("userid"))) throw fail(453);
		setLink(k, q);
		return json(200, map("code", "0", "data", "链接已更新"));
	}

	private Res linkCancel(Req q) {
		Link k = link(q.p("linkid"));
		if (k.owner != q.user) throw fail(453);
		k.canceled = 1;
		return json(200, map("code", "0", "data", "链接已取消"));
	}

	/** The short URL: a page with the name (and text preview), the file itself with ?dl=1 when auth is 1. */
	private Res shortLink(Req q) throws IOException {
		Link k = null;
		for (Link x : links) if (q.path.equals("/s/" + x.id) || q.path.equals("/s/" + x.id + "/")) k = x;
		File f = k == null ? null : new File(k.key);
		if (k == null || !k.active() || !f.exists()) return html(404, "链接不存在或已失效", "");
		String pw = q.p("password") == null ? "" : q.p("password");
		if (!k.password.isEmpty() && !k.password.equals(pw)) {
			return html(403, "请输入提取密码", "<form><input name=\"password\" type=\"password\"><button>确定</button></form>");
		}
		if (f.isFile() && "1".equals(q.p("dl")) && k.auth == 1) {
			k.downloadcount++;
			return file(f, f.getName());
		}
		StringBuilder b = new StringBuilder("<p>" + esc(k.owner.nickname) + " · " + date(f.lastModified()) + "</p>");
		if (f.isDirectory()) {
			b.append("<ul>");
			String[] names = f.list();
			Arrays.sort(names);
			for (String n : names) b.append("<li>").append(esc(n)).append(new File(f, n).isDirectory() ? "/" : "").append("</li>");
			b.append("</ul>");
		} else {
			b.append("<p>").append(human(f.length())).append("</p>");
			String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
			if (TEXT_TYPES.contains(ext) && f.length() <= 1 << 20) {
				b.append("<pre>").append(esc(new String(Files.readAllBytes(f.toPath()), UTF_8))).append("</pre>");
			}
			if (k.auth == 1) b.append("<a href=\"?dl=1&amp;password=").append(esc(encode(pw))).append("\">下载</a>");
		}
		return html(200, f.getName(), b.toString());
	}

	// ---------------------------------------------------------------- collaboration and messages

	private List<Account> recipients(String emails) {
		List<Account> out = new ArrayList<>();
		for (String e : (emails == null ? "" : emails).split("[,;\\s]+")) {
			if (e.isEmpty()) continue;
			Account a = accounts.get(e.toLowerCase(Locale.ROOT));
			if (a == null) return null;
			out.add(a);
		}
		return out;
	}

	private Res sendFile(Req q) {
		Loc l = resolve(q.user, q.p("path"));
		if (!l.exists()) throw fail(462);
		if (l.file == null || l.reserved) throw fail(453);
		l.need(DOWNLOAD);
		List<Account> to = recipients(q.p("email"));
		if (to == null || to.isEmpty()) return json(200, map("code", 1, "message", "用户不存在：" + q.p("email")));
		if (to.contains(q.user)) return json(200, map("code", 1, "message", "不能发送给自己"));
		for (Account a : to) {
			Sent s = new Sent();
			s.id = token(12);
			s.from = q.user;
			s.to = a;
			s.key = l.key();
			s.name = l.name();
			s.dir = l.dir();
			s.msg = q.p("content") == null ? "" : q.p("content");
			s.time = System.currentTimeMillis();
			sent.add(s);
		}
		return ok("发送成功");
	}

	private Res acceptFile(Req q) throws IOException {
		Sent s = null;
		for (Sent x : sent) if (x.to == q.user && x.id.equals(q.p("notify_id"))) s = x;
		if (s == null) throw fail(462);
		sent.remove(s);
		File src = new File(s.key);
		if ("1".equals(q.p("accept"))) {
			if (!src.exists()) throw fail(462);
			String base = s.name, ext = "";
			int dot = s.name.lastIndexOf('.');
			if (!s.dir && dot > 0) {
				base = s.name.substring(0, dot);
				ext = s.name.substring(dot);
			}
			File dst = new File(userRoot(q.user), s.name);
			for (int i = 1; dst.exists(); i++) dst = new File(userRoot(q.user), base + "(" + i + ")" + ext);
			checkSpace(q.user, resolve(q.user, "/" + dst.getName()), treeSize(src));
			copyTree(src, dst);
			note(q.user, "SENDFILE", dst.getName(), s.dir, s.from, "接收文件", s.msg);
		} else {
			note(s.from, "SENDFILE_REJECT", s.name, s.dir, q.user, "拒绝接收文件", s.msg);
		}
		return ok("操作成功");
	}

	private void note(Account to, String type, String filename, boolean dir, Account from, String op, String msg) {
		long now = System.currentTimeMillis();
		to.notes.add(0, map("id", token(8), "msgtype", type, "filename", filename, "fileName", filename,
				"isdir", dir ? 1 : 0, "isDir", dir ? 1 : 0, "nickname", from.nickname, "auditor", from.nickname,
				"sender", from.email, "opType", op, "msg", msg, "time", now, "send_time", now));
	}

	private Res shareFolder(Req q) {
		Loc l = resolve(q.user, q.p("path"));
		if (!l.exists()) throw fail(462);
		if (!l.dir()) throw fail(451);
		if (l.file == null || l.vpath.equals("/") || "COMPANY".equals(l.partition)) throw fail(453);
		l.need(COLLAB);
		Account owner = l.share != null ? l.share.owner : q.user;
		String shareTo = q.p("shareTO");
		if (shareTo == null || shareTo.trim().isEmpty()) throw fail(451);
		List<Object[]> invites = new ArrayList<>();
		for (String item : shareTo.split(";")) {
			String[] f = item.split(",");
			Account a = accounts.get(f[0].trim().toLowerCase(Locale.ROOT));
			if (a == null) return json(200, map("code", 1, "message", "用户不存在：" + f[0].trim()));
			if (a == owner || a == q.user) return json(200, map("code", 1, "message", "不能邀请自己或拥有者"));
			int role = 5;
			try {
				if (f.length > 2) role = Integer.parseInt(f[2].trim());
			} catch (NumberFormatException e) {
				throw fail(451);
			}
			if (role < 0 || role > 8) throw fail(451);
			invites.add(new Object[] { a, role });
		}
		for (Object[] inv : invites) {
			Share s = null;
			for (Share x : shares) if (x.key.equals(l.key()) && x.invitee == inv[0]) s = x;
			if (s == null) {
				s = new Share();
				s.id = token(12);
				s.key = l.key();
				s.owner = owner;
				s.invitee = (Account) inv[0];
				shares.add(s);
			}
			s.role = (Integer) inv[1];
			s.time = System.currentTimeMillis();
		}
		return ok("邀请已发送");
	}

	private Res listParticipants(Req q) {
		Loc l = resolve(q.user, q.p("path"));
		if (!l.exists()) throw fail(462);
		String root = null;	// the nearest shared folder at or above the path
		if (l.file != null) {
			for (Share s : shares) {
				if ((l.key().equals(s.key) || l.key().startsWith(s.key + File.separator)) && (root == null || s.key.length() > root.length())) root = s.key;
			}
		}
		List<Object> members = new ArrayList<>();
		String rootPath = l.vdir();
		if (root != null) {
			String v = toVirtual(q.user, root);
			if (v != null) rootPath = v.endsWith("/") ? v : v + "/";
			for (Share s : shares) {
				if (!s.key.equals(root)) continue;
				if (members.isEmpty()) members.add(member(s.owner, 9, s.time, s.id, true, rootPath));
				members.add(member(s.invitee, s.role, s.time, s.id, s.accepted, rootPath));
			}
		}
		return okData(map("all_extends", false, "authority", l.rights, "encrypt_flag", 0, "extend_flag", 0,
				"root_path", rootPath, "self_members", members, "extends_members", new ArrayList<>()));
	}

	private static Map<String, Object> member(Account a, int role, long time, String shareId, boolean accepted, String rootPath) {
		return map("userid", a.id, "nickName", a.nickname, "username", a.email, "role_id", String.valueOf(role),
				"shareTime", time, "shareid", shareId, "accept", accepted ? "1" : "0", "rootPath", rootPath,
				"partition", "PERSONAL", "type", "user", "is_group", "0");
	}

	private Res listMessages(Req q) {
		List<Object> folders = new ArrayList<>(), files = new ArrayList<>();
		for (Share s : shares) {
			if (s.invitee != q.user || s.accepted) continue;
			String folderName = new File(s.key).getName(), ownerPath = toVirtual(s.owner, s.key);
			int count = 0;
			for (Share x : shares) if (x.key.equals(s.key)) count++;
			folders.add(map("shareID", s.id, "ownerNickName", s.owner.nickname, "shareOwner", s.owner.email,
					"folderName", folderName, "shareTime", s.time, "msg", "", "rootPath", ownerPath + "/",
					"path", ownerPath + "/", "authority", (long) s.role, "roleId", String.valueOf(s.role),
					"accept", false, "deleted", false, "isCompany", 0, "participantsCount", count + 1));
		}
		for (Sent s : sent) {
			if (s.to != q.user) continue;
			files.add(map("notify_id", s.id, "filename", s.name, "msg", s.msg, "nickname", s.from.nickname,
					"send_time", s.time, "isdir", s.dir ? 1 : 0));
		}
		return okData(map("sharefolder", folders, "sendfile", files, "message", new ArrayList<>(q.user.notes)));
	}

	private Res shareFolderAccept(Req q) {
		Share s = null;
		for (Share x : shares) if (x.invitee == q.user && !x.accepted && x.id.equals(q.p("shareid"))) s = x;
		if (s == null) throw fail(462);
		String folderName = new File(s.key).getName();
		if ("1".equals(q.p("accept"))) {
			String name = folderName;
			for (int i = 1; receivedName(q.user, name); i++) name = folderName + "(" + (i == 1 ? s.owner.nickname : i) + ")";
			s.name = name;
			s.accepted = true;
			s.acceptTime = System.currentTimeMillis();
			note(s.owner, "SHAREFOLDER", folderName, true, q.user, "接受了共享文件夹邀请", "");
		} else {
			shares.remove(s);
			note(s.owner, "SHAREFOLDER", folderName, true, q.user, "拒绝了共享文件夹邀请", "");
		}
		return ok("操作成功");
	}

	private boolean receivedName(Account u, String name) {
		for (Share s : shares) if (s.accepted && s.invitee == u && s.name.equals(name)) return true;
		return false;
	}

	// ---------------------------------------------------------------- search

	private Res searchId(Req q) {
		String query = q.p("query");
		if (query == null || query.trim().isEmpty()) throw fail(451);
		String id = "s" + token(10);
		searches.put(id, new String[] { q.user.email, query.trim() });
		return okData(map("id", id));
	}

	/** Matches file and folder names and the text of text files, in the own, company and received areas. */
	private Res searchData(Req q) throws IOException {
		String[] sq = searches.get(String.valueOf(q.p("id")));
		if (sq == null || !sq[0].equals(q.user.email)) throw fail(462);
		String query = sq[1], ql = query.toLowerCase(Locale.ROOT);
		Map<String, File> areas = new LinkedHashMap<>();
		areas.put("/", userRoot(q.user));
		areas.put("/" + COMPANY + "/", companyDir);
		for (Share s : shares) if (s.accepted && s.invitee == q.user) areas.put("/" + RECEIVED + "/" + s.name + "/", new File(s.key));
		List<Object[]> found = new ArrayList<>();	// {lastModified, map}
		int dirs = 0;
		for (Map.Entry<String, File> area : areas.entrySet()) {
			if (!area.getValue().isDirectory()) continue;
			List<Path> paths;
			try (Stream<Path> s = Files.walk(area.getValue().toPath())) {
				paths = s.skip(1).collect(java.util.stream.Collectors.toList());
			}
			for (Path path : paths) {
				File f = path.toFile();
				Loc l = resolve(q.user, under(f.getAbsolutePath(), area.getValue(), area.getKey()));
				if (l.rights.charAt(LOOK) != '1') continue;
				boolean nameHit = f.getName().toLowerCase(Locale.ROOT).contains(ql);
				String snippet = nameHit || f.isDirectory() ? null : textHit(f, ql);
				if (!nameHit && snippet == null) continue;
				if (f.isDirectory()) dirs++;
				found.add(new Object[] { f.lastModified(), map("filename", f.getName(), "filePath", l.out(),
						"authority", l.rights, "shareFolderFlag", flag(l), "updatetime", date(f.lastModified()),
						"size", f.isDirectory() ? "" : human(f.length()), "isdir", f.isDirectory() ? 1 : 0,
						"mark", q.user.favs.contains(l.key()),
						"highlighting", snippet == null ? null : map("content", "", "fileText", snippet, "filename", "")) });
			}
		}
		boolean asc = "asc".equalsIgnoreCase(q.p("ordertype"));
		found.sort((a, b) -> asc ? Long.compare((Long) a[0], (Long) b[0]) : Long.compare((Long) b[0], (Long) a[0]));
		int page = intParam(q, "p", 0), size = intParam(q, "s", 1000);
		List<Object> out = new ArrayList<>();
		for (int i = page * size; i < found.size() && out.size() < size; i++) out.add(found.get(i)[1]);
		return json(200, map("code", 0, "searchresult", "", "data", map("searchpath", "/",
				"parameter", map("query", query, "orderby", q.p("orderby") == null ? "updatetime" : q.p("orderby"), "ordertype", asc ? "asc" : "desc"),
				"filecount", String.valueOf(found.size() - dirs), "dircount", String.valueOf(dirs),
				"subFileNum", String.valueOf(found.size()), "numFound", String.valueOf(found.size()), "sync", "false",
				"subfiles", out)));
	}

	/** A short escaped excerpt around the first match in a text file, or null. */
	static String textHit(File f, String ql) throws IOException {
		String name = f.getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		if (!TEXT_TYPES.contains(ext) || f.length() > 2 << 20) return null;
		String text = new String(Files.readAllBytes(f.toPath()), UTF_8);
		int i = text.toLowerCase(Locale.ROOT).indexOf(ql);
		if (i < 0) return null;
		i = Math.min(i, text.length());
		int from = Math.max(0, i - 20), to = Math.min(text.length(), Math.max(from, i + ql.length() + 40));
		return esc((from > 0 ? "…" : "") + text.substring(from, to).replaceAll("\\s+", " ") + (to < text.length() ? "…" : ""));
	}
}
