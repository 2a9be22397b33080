/*
 * Part of the server stand-in (see StubServer): accounts and sessions, and the account
 * endpoints UserLoginOn, UserLoginOut, GetLatestVersion and GetRegisterPage. Users and the
 * latest version are seeded from stubs/data/accounts.json; the account web pages it names are
 * files the stand-in serves from stubs/data/files/pages/, and the package GetLatestVersion's url
 * points at is stubs/data/files/SRCF.apk (a few placeholder bytes).
 */
package stubserver;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Accounts {
	private final StubServer server;
	/** name -> {password, email, authentication, pay} */
	private final Map<String, Map<String, Object>> users;
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** The device id each user last logged in with. */
	public final Map<String, String> deviceIds = new HashMap<String, String>();
	/** The version GetLatestVersion offers: versioncode, versionname, info, file. */
	public final Map<String, Object> latest;
	/** How many times GetLatestVersion was asked. */
	public volatile int versionChecks;
	/** How many times UserLoginOn was asked, whatever the outcome. */
	public volatile int loginRequests;
	/** When set, UserLoginOut refuses every logout with this reason. */
	public volatile String logoutRefusal;
	private final Map<String, String> pages;

	@SuppressWarnings("unchecked")
	Accounts(StubServer server) throws java.io.IOException {
		this.server = server;
		Map<String, Object> seed = server.seed("accounts.json", Map.class);
		users = (Map<String, Map<String, Object>>) seed.get("users");
		latest = (Map<String, Object>) seed.get("latest");
		pages = (Map<String, String>) seed.get("pages");
		server.add("UserLoginOn", this::login);
		server.add("UserLoginOut", this::logout);
		server.add("GetLatestVersion", this::latestVersion);
		server.add("GetRegisterPage", this::registerPage);
	}

	/** The user a request's sessionid belongs to, or null when it is not logged in. */
	public synchronized String user(Map<String, String> params) {
		return sessions.get(params.get("sessionid"));
	}

	/** One of a user's seeded attributes (email, authentication, pay). */
	public Object attribute(String user, String key) {
		return users.get(user).get(key);
	}

	private synchronized Object login(Map<String, String> p) {
		loginRequests++;
		Map<String, Object> user = users.get(p.get("username"));
		if (user == null) {
			return StubServer.fail("用户名不存在");
		}
		String password = new String(Base64.getDecoder().decode(p.get("password")), java.nio.charset.StandardCharsets.UTF_8);
		if (!password.equals(user.get("password"))) {
			return StubServer.fail("密码错误");
		}
		String sessionid = UUID.randomUUID().toString();
		sessions.put(sessionid, p.get("username"));
		deviceIds.put(p.get("username"), p.get("deviceid"));
		return StubServer.reply("success", 1, "sessionid", sessionid, "authentication", user.get("authentication"),
				"pay", user.get("pay"), "email", user.get("email"));
	}

	private synchronized Object logout(Map<String, String> p) {
		if (logoutRefusal != null) {
			return StubServer.fail(logoutRefusal);
		}
		if (sessions.remove(p.get("sessionid")) == null) {
			return StubServer.timedOut();
		}
		return StubServer.reply("success", 1, "msg", "已退出登录");
	}

	private Object latestVersion(Map<String, String> p) {
		versionChecks++;
		return StubServer.reply("success", 1, "versioncode", latest.get("versioncode"),
				"versionname", latest.get("versionname"), "info", latest.get("info"),
				"url", server.baseUrl() + latest.get("file"));
	}

	private Object registerPage(Map<String, String> p) {
		String page = pages.get(p.get("page"));
		if (page == null) {
			return StubServer.reply("success", 2, "reason", "参数错误");
		}
		return StubServer.reply("success", 1, "url", server.baseUrl() + page);
	}
}
