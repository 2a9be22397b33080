/*
 * Part of the server stand-in (see StubServer): the articles and their lists. InfoList.aspx pages
 * through the list that typeid/modeid/itemid name (a subscription, a follow, a block's news,
 * one stock's news); Archive2.aspx answers an article's detail and counts the read. Articles are
 * seeded from stubs/data/articles.json; each names the lists ("typeid|modeid|itemid") it is in.
 * The per-user state the detail shows (supports, follows, favourites, comments) lives here too;
 * ArticleActions changes it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Articles {
	static final int PAGE = 10;
	private final StubServer server;
	/** id -> article (keys as in articles.json) */
	public final Map<String, Map<String, Object>> byId = new HashMap<String, Map<String, Object>>();
	/** list key -> article ids, newest first */
	final Map<String, List<String>> lists = new HashMap<String, List<String>>();
	/** list key -> the stamp of its last change, sent as "timestamp" */
	final Map<String, String> stamps = new HashMap<String, String>();
	/** user -> ids of the articles they have read */
	final Map<String, Set<String>> read = new HashMap<String, Set<String>>();
	public final Map<String, Integer> readCount = new HashMap<String, Integer>();
	/** article id -> users who supported it */
	public final Map<String, Set<String>> supports = new HashMap<String, Set<String>>();
	/** user -> author ids they follow */
	public final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	/** user -> favourite folder id -> article ids (seeded by ArticleActions from favourites.json) */
	public final Map<String, Map<Integer, List<String>>> favourites = new HashMap<String, Map<Integer, List<String>>>();
	/** favourite folder id -> its name */
	public final Map<Integer, String> folderNames = new HashMap<Integer, String>();
	/** article id -> comments, each {CommentId, Nickname, RealName, CommentDatetime, CommentContext} */
	public final Map<String, List<Map<String, Object>>> comments = new HashMap<String, List<Map<String, Object>>>();
	public final Map<String, Integer> forwards = new HashMap<String, Integer>();
	private long clock;

	@SuppressWarnings("unchecked")
	Articles(StubServer server) throws java.io.IOException {
		this.server = server;
		for (Map<String, Object> a : (List<Map<String, Object>>) server.seed("articles.json", List.class)) {
			publish(a);
		}
		server.add("InfoList", this::infoList);
		server.add("Archive2", this::archive);
	}

	/** Adds an article at the head of each list it names, as the real server does with new ones. */
	@SuppressWarnings("unchecked")
	public synchronized void publish(Map<String, Object> article) {
		String id = String.valueOf(article.get("ID"));
		byId.put(id, article);
		for (String key : (List<String>) article.get("lists")) {
			if (!lists.containsKey(key)) {
				lists.put(key, new ArrayList<String>());
			}
			lists.get(key).add(0, id);
			stamps.put(key, String.valueOf(++clock));
		}
	}

	/** The list key of a request; a stock's list (typeid 100) is named by the code as a number. */
	static String key(String typeid, String modeid, String itemid) {
		if ("100".equals(typeid) && itemid != null && itemid.matches("\\d+")) {
			itemid = String.valueOf(Integer.parseInt(itemid));
		}
		return typeid + "|" + modeid + "|" + itemid;
	}

	public synchronized List<String> list(String typeid, String modeid, String itemid) {
		List<String> ids = lists.get(key(typeid, modeid, itemid));
		return ids == null ? new ArrayList<String>() : ids;
	}

	public synchronized boolean isRead(String user, String id) {
		return read.containsKey(user) && read.get(user).contains(id);
	}

	private synchronized Object infoList(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		String key = key(p.get("typeid"), p.get("modeid"), p.get("itemid"));
		String stamp = stamps.containsKey(key) ? stamps.get(key) : "0";
		if (stamp.equals(p.get("timestamp"))) {
			return StubServer.reply("success", 100);
		}
		List<String> ids = list(p.get("typeid"), p.get("modeid"), p.get("itemid"));
		int from = p.get("pageargs") == null || p.get("pageargs").isEmpty() ? 0 : Integer.parseInt(p.get("pageargs"));
		int to = Math.min(ids.size(), from + PAGE);
		List<Object> data = new ArrayList<Object>();
		for (String id : ids.subList(Math.min(from, to), to)) {
			Map<String, Object> a = byId.get(id);
			data.add(StubServer.reply("ID", id, "AuthorID", a.get("AuthorID"), "InstituteID", a.get("InstituteID"),
					"typeid", a.get("typeid"), "modeid", a.get("modeid"),
					"abstractTxt", StubServer.reply("AbstractTxt", a.get("AbstractTxt"), "Title", a.get("Title"),
							"ReadFlag", isRead(user, id) ? 1 : 0),
					"propert", new Object[] { StubServer.reply("InstituteName", a.get("InstituteName")),
							StubServer.reply("AuthorName", a.get("AuthorName")), StubServer.reply("Date", a.get("Date")) }));
		}
		return StubServer.reply("success", 1, "pageargs", to < ids.size() ? String.valueOf(to) : "",
				"timestamp", stamp, "data", data);
	}

	private synchronized Object archive(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		Map<String, Object> a = byId.get(p.get("id"));
		if (a == null) {
			return StubServer.fail("文章不存在");
		}
		String id = p.get("id");
		if (!read.containsKey(user)) {
			read.put(user, new HashSet<String>());
		}
		read.get(user).add(id);
		readCount.put(id, readCount.containsKey(id) ? readCount.get(id) + 1 : 1);
		return StubServer.reply("success", 1, "data", detail(user, id, a));
	}

	private Map<String, Object> detail(String user, String id, Map<String, Object> a) {
		String file = (String) a.get("FileUrl");
		boolean followed = follows.containsKey(user) && follows.get(user).contains(a.get("AuthorID"));
		boolean supported = supports.containsKey(id) && supports.get(id).contains(user);
		boolean collected = false;
		if (favourites.containsKey(user)) {
			for (List<String> folder : favourites.get(user).values()) {
				collected |= folder.contains(id);
			}
		}
		List<Map<String, Object>> said = comments.get(id);
		return StubServer.reply("ID", Integer.parseInt(id), "Title", a.get("Title"), "AbstractTxt", a.get("Body"),
				"AuthorID", a.get("AuthorID"), "AuthorName", a.get("AuthorName"),
				"InstituteID", a.get("InstituteID"), "InstituteName", a.get("InstituteName"),
				"Modeid", a.get("modeid"), "ModeName", a.get("ModeName"), "DocType", a.get("DocType"),
				"UrlType", a.get("UrlType"), "FileSize", a.get("FileSize"),
				"FileUrl", file == null || file.isEmpty() ? "" : server.baseUrl() + file,
				"property", new Object[] {
						new Object[] { StubServer.reply("InstituteName", a.get("InstituteName")),
								StubServer.reply("AuthorName", a.get("AuthorName") + "%AttentionIcon") },
						new Object[] { StubServer.reply("Date", a.get("Date")),
								StubServer.reply("ModeName", a.get("ModeName") + "%FileDownIcon") } },
				"userAction", StubServer.reply("Attention", followed ? 1 : 0, "Colletion", collected ? 1 : 0,
						"Transtmit", forwards.containsKey(id) ? forwards.get(id) : 0,
						"CommentCount", said == null ? 0 : said.size(), "ReadCount", readCount.get(id),
						"Support", supports.containsKey(id) ? supports.get(id).size() : 0,
						"AttentionEnable", !followed, "ColletionEnable", !collected,
						"CommentEnable", Integer.valueOf(1).equals(server.accounts.attribute(user, "authentication")),
						"CommentExist", flag(a, "CommentExist"), "SupportEnable", !supported,
						"TransmitEnable", flag(a, "TransmitEnable")));
	}

	/** An article's own flag from articles.json; true where it has none. */
	static boolean flag(Map<String, Object> article, String name) {
		return article == null || !Boolean.FALSE.equals(article.get(name));
	}
}
