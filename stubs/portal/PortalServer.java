/*
 * Stand-in for the portal server that the app talks to at its fixed addresses (not available here).
 * A small in-memory HTTP server: its state is loaded from portal-seed.json beside this file, and
 * every answer is computed from that state and the request. The app reaches it through the JVM
 * proxy setting (http.proxyHost/http.proxyPort), so the host in the app's URLs does not matter;
 * requests are routed on the path after the context segment (gsjw, portal or app).
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PortalServer {

	public static final File SEED = new File("stubs/portal/portal-seed.json");
	private static final String HOST = "http://203.0.113.10:8888/gsjw/";
	private static final int PAGE_SIZE = 10;

	private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	/** The whole state: the seed's lists, changed by registrations, favorites, reports and uploads. Requests are
	 * answered while holding its lock, which also guards {@link #files}; readers take the same lock. */
	public final Map<String, Object> data;
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final String seedText;
	private final byte[] picture;
	private HttpServer server;

	public PortalServer() throws Exception {
		seedText = new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8);
		data = gson.fromJson(seedText, new TypeToken<Map<String, Object>>() {}.getType());
		picture = Files.readAllBytes(new File(SEED.getParentFile(), "picture.png").toPath());
	}

	/** Starts on a free local port and points the JVM's HTTP proxy at it. */
	public int start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				synchronized (data) {
					handle(ex);
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public void stop() {
		server.stop(0);
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) data.get(name);
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> map(String name) {
		return (Map<String, Object>) data.get(name);
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/(gsjw|portal|app)?/?", "");
		byte[] body = read(ex.getRequestBody());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if (type.startsWith("multipart/form-data")) {
			json(ex, uploaded(body, type.substring(type.indexOf("boundary=") + 9)));
			return;
		}
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), p);
		}
		String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\..*$", "");
		if (path.startsWith("service/") || path.startsWith("elLog/")) {
			Object answer = service(name, p);
			if (answer instanceof String) {
				html(ex, (String) answer);
			} else if (answer != null) {
				json(ex, gson.toJson(answer));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} else if (name.equals("articleContent")) {
			html(ex, "<html><body><img src=\"" + HOST + p.get("picPath") + "\" width=\"100%\"/></body></html>");
		} else if (name.equals("videoContent")) {
			html(ex, "<html><body><video src=\"" + HOST + p.get("videoPath") + "\" poster=\"" + HOST + p.get("picPath")
					+ "\" controls=\"controls\" width=\"100%\"></video></body></html>");
		} else if (path.startsWith("about/")) {
			html(ex, page(String.valueOf(data.get(name)), "<p>" + data.get(name + "_text") + "</p>"));
		} else if (path.equals("apk/version.data")) {
			json(ex, gson.toJson(versionOf()));
		} else if (files.containsKey(path)) {
			send(ex, 200, "image/png", files.get(path));
		} else if (path.matches(".*\\.(png|jpg|gif)") && seedText.contains(path)) {
			send(ex, 200, "image/png", picture);
		} else if (path.equals(String.valueOf(map("version").get("file")))) {
			send(ex, 200, "application/vnd.android.package-archive", new byte[((Number) map("version").get("size")).intValue()]);
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private Map<String, Object> versionOf() {
		Map<String, Object> v = new LinkedHashMap<String, Object>(map("version"));
		v.put("url", HOST + v.remove("file"));
		v.remove("size");
		return v;
	}

	private Object service(String name, Map<String, String> p) {
		String id = p.get("entityId"), user = p.get("userId");
		int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
		Map<String, Object> article = id == null ? null : find(list("articles"), "ID", id);
		switch (name) {
		case "getSectionList":
			return ok("list", list("sections"));
		case "getLaunchPicInfo":
			return ok("list", map("launch"));
		case "getArticleList":
		case "getArticleListV2": {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(), top = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : list("articles")) {
				if (matches(a, "TYPE", p.get("type")) && matches(a, "SECTION_ID", p.get("sectionId"))) {
					rows.add(row(a));
					if (Boolean.TRUE.equals(a.get("TOP"))) {
						top.add(row(a));
					}
				}
			}
			Map<String, Object> answer = ok("list", page(rows, page, PAGE_SIZE));
			answer.put("topList", top);
			return answer;
		}
		case "getArticleContent": {
			if (article == null) {
				return status(0);
			}
			Map<String, Object> answer = ok("article", row(article));
			answer.put("contentList", article.get("contentList"));
			return answer;
		}
		case "getArticleInfoHtml":
		case "articleContent":
			return article == null ? null : articleHtml(article, p.get("fontSize"), p.get("bgColor"));
		case "getEntityPicList": {
			List<Object> pictures = new ArrayList<Object>();
			for (Map<String, Object> c : contents(article)) {
				if (c.get("PIC_PATH") != null) {
					pictures.add(c);
				}
			}
			return ok("list", pictures);
		}
		case "queryMemberInfo": {
			Map<String, Object> u = find(list("users"), "LOGIN_NAME", p.get("loginName"));
			if (u == null || !String.valueOf(u.get("PASSWORD")).equals(p.get("password"))) {
				return status(0);
			}
			Map<String, Object> shown = new LinkedHashMap<String, Object>(u);
			shown.remove("PASSWORD");
			return ok("list", shown);
		}
		case "registerUser": {
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			if (p.get("loginName") == null || p.get("loginName").isEmpty() || find(list("users"), "LOGIN_NAME", p.get("loginName")) != null) {
				answer.put("res", 0);
			} else {
				Map<String, Object> u = new LinkedHashMap<String, Object>();
				u.put("ID", "u" + (list("users").size() + 1));
				u.put("LOGIN_NAME", p.get("loginName"));
				u.put("PASSWORD", p.get("password"));
				u.put("MEMBER_NAME", p.get("memberName"));
				u.put("PHONE", p.get("tel"));
				list("users").add(u);
				answer.put("res", 1);
			}
			return answer;
		}
		case "addFavoriteInfo":
			if (article == null || favorite(user, id) != null) {
				return status(0);
			}
			Map<String, Object> fav = new LinkedHashMap<String, Object>();
			fav.put("USER_ID", user);
			fav.put("ENTITY_ID", id);
			list("favorites").add(0, fav);
			return status(1);
		case "deleteFavoriteInfoByEntityId":
			return status(list("favorites").remove(favorite(user, id)) ? 1 : 0);
		case "getIsFavority":
			return ok("list", favorite(user, id) == null ? 0 : 1);
		case "getFavoriteInfoBySelf": {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : list("favorites")) {
				Map<String, Object> a = find(list("articles"), "ID", f.get("ENTITY_ID"));
				if (String.valueOf(f.get("USER_ID")).equals(user) && a != null) {
					Map<String, Object> r = row(a);
					r.put("ENTITY_ID", a.get("ID"));
					rows.add(r);
				}
			}
			return ok("list", page(rows, page, PAGE_SIZE));
		}
		case "getKeywordList": {
			List<Map<String, Object>> keys = new ArrayList<Map<String, Object>>();
			for (Object k : (List<?>) data.get("keywords")) {
				keys.add(one("KEYWORD", k));
			}
			return ok("list", page(keys, 1, p.containsKey("pSize") ? Integer.parseInt(p.get("pSize")) : keys.size()));
		}
		case "getSearchList": {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : list("articles")) {
				if (String.valueOf(a.get("TITLE")).contains(String.valueOf(p.get("key")))) {
					rows.add(row(a));
				}
			}
			return ok("list", rows);
		}
		case "getSpecialList": {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : list("specials")) {
				Map<String, Object> r = new LinkedHashMap<String, Object>(s);
				r.remove("sections");
				r.remove("items");
				rows.add(r);
			}
			return ok("list", page(rows, page, PAGE_SIZE));
		}
		case "getSpecialInfo": {
			Map<String, Object> s = find(list("specials"), "ID", p.get("id"));
			if (s == null) {
				return status(0);
			}
			Map<String, Object> answer = ok("content", s);
			answer.put("sectionList", s.get("sections"));
			answer.put("list", s.get("items"));
			return answer;
		}
		case "getAreaList": {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : list("areas")) {
				if (String.valueOf(a.get("PARENT_ID")).equals(p.get("id"))) {
					rows.add(a);
				}
			}
			return ok("list", rows);
		}
		case "getReportTypeList":
			return ok("list", list("reportTypes"));
		case "addReport":
		case "configPushMsg":
			p.remove("deviceCode");
			list(name.equals("addReport") ? "reports" : "pushConfigs").add(new LinkedHashMap<String, Object>(p));
			return status(1);
		case "elLogListJson": {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> l : list("logs")) {
				if (String.valueOf(l.get("USER_ID")).equals(user)) {
					rows.add(l);
				}
			}
			return ok("list", page(rows, page, p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : PAGE_SIZE));
		}
		case "viewDetailPage": {
			Map<String, Object> l = find(list("logs"), "ID", p.get("id"));
			return l == null ? null : page("答题记录", "<p>得分 " + l.get("SCORE") + " 分</p><p>用时 " + l.get("DURATION") + " 秒</p><p>" + l.get("CREATE_DATE") + "</p>");
		}
		case "questionBlankListPage":
			return questions(p.get("type"), null, p);
		case "draftPage":
		case "testPage":
			return p.containsKey("start") ? score(name, p) : questions(null, name, p);
		default:
			return null;
		}
	}

	/** The question page: one form of the questions of a type (all types for practice and test). */
	private String questions(String type, String action, Map<String, String> p) {
		StringBuilder html = new StringBuilder();
		if (action != null) {
			html.append("<form method=\"post\" action=\"").append(action).append(".htm\"><input type=\"hidden\" name=\"userId\" value=\"")
					.append(p.get("userId")).append("\"/><input type=\"hidden\" name=\"start\" value=\"").append(System.currentTimeMillis()).append("\"/>");
		}
		int n = 0;
		for (Map<String, Object> q : list("questions")) {
			if (type == null || type.equals(q.get("TYPE"))) {
				html.append("<div class=\"question\"><p>").append(++n).append(". ").append(q.get("TITLE")).append("</p>");
				char letter = 'A';
				for (Object option : (List<?>) q.get("OPTIONS")) {
					html.append("<label><input type=\"").append("multi".equals(q.get("TYPE")) ? "checkbox" : "radio").append("\" name=\"")
							.append(q.get("ID")).append("\" value=\"").append(letter).append("\"/>").append(letter++).append(". ").append(option).append("</label><br/>");
				}
				html.append(action == null ? "<p>答案: " + q.get("ANSWER") + "</p>" : "").append("</div>");
			}
		}
		html.append(action == null ? "" : "<input type=\"submit\" value=\"交卷\"/></form>");
		return page("题库", html.toString());
	}

	/** Marks a submitted practice or test, stores it as a study log and shows the score. */
	private String score(String name, Map<String, String> p) {
		List<Map<String, Object>> questions = list("questions");
		int right = 0;
		for (Map<String, Object> q : questions) {
			if (String.valueOf(q.get("ANSWER")).equals(p.get(String.valueOf(q.get("ID"))))) {
				right++;
			}
		}
		Map<String, Object> log = new LinkedHashMap<String, Object>();
		log.put("ID", "log" + (list("logs").size() + 1));
		log.put("USER_ID", p.get("userId"));
		log.put("SCORE", right * 100 / questions.size());
		log.put("DURATION", (System.currentTimeMillis() - Long.parseLong(p.get("start"))) / 1000);
		log.put("CREATE_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		list("logs").add(0, log);
		return page(name.equals("testPage") ? "测试结果" : "练习结果", "<p>得分 " + log.get("SCORE") + " 分</p>");
	}

	@SuppressWarnings("unchecked")
	private String articleHtml(Map<String, Object> a, String fontSize, String bgColor) {
		int px = "small".equals(fontSize) ? 14 : "large".equals(fontSize) ? 20 : "middle".equals(fontSize) || fontSize == null ? 16 : Integer.parseInt(fontSize);
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"/><link rel=\"stylesheet\" type=\"text/css\" href=\"../css/s_font.css\"/></head>");
		html.append("<body class=\"").append(bgColor).append("\" style=\"font-size:").append(px).append("px;background:")
				.append("night".equals(bgColor) ? "#222222;color:#dddddd" : "#ffffff;color:#222222").append("\">");
		html.append("<h2>").append(a.get("TITLE")).append("</h2><p>").append(a.get("ENTITY_SOURCE")).append(" ").append(a.get("AUDIT_DATE")).append("</p>");
		StringBuilder paths = new StringBuilder();
		int total = 0;
		for (Map<String, Object> c : contents(a)) {
			if (c.get("PIC_PATH") != null) {
				paths.append(total++ > 0 ? ";" : "").append(HOST).append(c.get("PIC_PATH"));
			}
		}
		int n = 0;
		for (Map<String, Object> c : contents(a)) {
			if (c.get("PIC_PATH") != null) {
				html.append("<img src=\"").append(HOST).append(c.get("PIC_PATH")).append("\" onclick=\"func.setIdToPhone1('").append(++n).append("','")
						.append(total).append("','").append(paths).append("')\"/>");
			}
			html.append("<p>").append(c.get("DESCRIPTION")).append("</p>");
		}
		if (a.get("ENTITY_VIDEO") != null) {
			html.append("<a onclick=\"func.setVideoUrl('").append(HOST).append(a.get("ENTITY_VIDEO")).append("')\">播放视频</a>");
		}
		return html.append("</body></html>").toString();
	}

	private String uploaded(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int head = text.indexOf("filename=\"");
		String fileName = text.substring(head + 10, text.indexOf('"', head + 10));
		int start = text.indexOf("\r\n\r\n", head) + 4, end = text.indexOf("\r\n--" + boundary, start);
		String path = "upload/" + (files.size() + 1) + "_" + fileName;
		files.put(path, java.util.Arrays.copyOfRange(body, start, end));
		return path;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> contents(Map<String, Object> a) {
		return a == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) a.get("contentList");
	}

	private Map<String, Object> favorite(String user, String id) {
		for (Map<String, Object> f : list("favorites")) {
			if (String.valueOf(f.get("USER_ID")).equals(user) && String.valueOf(f.get("ENTITY_ID")).equals(id)) {
				return f;
			}
		}
		return null;
	}

	private static boolean matches(Map<String, Object> a, String key, String wanted) {
		return wanted == null || wanted.isEmpty() || wanted.equals(a.get(key));
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
		for (Map<String, Object> r : rows) {
			if (String.valueOf(r.get(key)).equals(String.valueOf(value))) {
				return r;
			}
		}
		return null;
	}

	private static Map<String, Object> row(Map<String, Object> a) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(a);
		r.remove("contentList");
		return r;
	}

	private static <T> List<T> page(List<T> rows, int page, int size) {
		int from = Math.min(rows.size(), (page - 1) * size);
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	private static Map<String, Object> one(String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, value);
		return m;
	}

	private static Map<String, Object> status(int status) {
		return one("status", status);
	}

	private static Map<String, Object> ok(String key, Object value) {
		Map<String, Object> m = status(1);
		m.put(key, value);
		return m;
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	private static void parse(String query, Map<String, String> p) throws Exception {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			p.put(key, p.containsKey(key) && !value.isEmpty() ? p.get(key) + "," + value : value);
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		return bos.toByteArray();
	}

	private static void json(HttpExchange ex, String text) throws Exception {
		send(ex, 200, "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange ex, String text) throws Exception {
		send(ex, 200, "text/html;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
