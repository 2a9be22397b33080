/*
 * Part of the server stand-in (see StubServer): the home tab. Each user's subscriptions,
 * follows and blocks (GetHomePage.aspx, with the unread count of each one's article list
 * "typeid|modeid|itemid" in Articles; CancelOrder.aspx forgets one; MarkRead.aspx reads them all),
 * AllInfoList.aspx (InfoList's reply over all of them, for the home tab's "all" row), the guide
 * pages (GetGuide.aspx), the favourite folders and their articles (GetFavorites.aspx) and the
 * roaming alerts (GetRoamAlert.aspx / PostRoamAlert.aspx, one per subscription, RoamId = itemid).
 * Seeded from stubs/data/home.json; the favourite folders are Articles' (seeded by ArticleActions).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Home {
	private final StubServer server;
	/** user -> subscription rows {itemname, itemid, typeid, modeid, Alert} */
	public final Map<String, List<Map<String, Object>>> subscriptions;
	private final List<Map<String, Object>> guides;

	@SuppressWarnings("unchecked")
	Home(StubServer server) throws java.io.IOException {
		this.server = server;
		Map<String, Object> seed = server.seed("home.json", Map.class);
		subscriptions = (Map<String, List<Map<String, Object>>>) seed.get("subscriptions");
		guides = (List<Map<String, Object>>) seed.get("guides");
		server.add("GetHomePage", this::homePage);
		server.add("CancelOrder", this::cancel);
		server.add("MarkRead", this::markRead);
		server.add("AllInfoList", this::allInfoList);
		server.add("GetGuide", this::guide);
		server.add("GetFavorites", this::favorites);
		server.add("GetRoamAlert", this::roamAlerts);
		server.add("PostRoamAlert", this::postRoamAlerts);
	}

	private List<Map<String, Object>> rows(String user) {
		if (!subscriptions.containsKey(user)) {
			subscriptions.put(user, new ArrayList<Map<String, Object>>());
		}
		return subscriptions.get(user);
	}

	private List<String> articles(Map<String, Object> row) {
		return server.articles.list(row.get("typeid") + "", row.get("modeid") + "", row.get("itemid") + "");
	}

	private synchronized Object homePage(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		List<Object> mdata = new ArrayList<Object>();
		for (Map<String, Object> row : rows(user)) {
			int unread = 0;
			for (String id : articles(row)) {
				unread += server.articles.isRead(user, id) ? 0 : 1;
			}
			Map<String, Object> m = new HashMap<String, Object>(row);
			m.put("noreadnum", unread);
			mdata.add(m);
		}
		return StubServer.reply("success", 1, "mdata", mdata);
	}

	private synchronized Object cancel(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		for (Map<String, Object> row : rows(user)) {
			if ((row.get("itemid") + "").equals(p.get("itemid")) && (row.get("typeid") + "").equals(p.get("typeid"))) {
				rows(user).remove(row);
				return StubServer.reply("success", 1, "msg", row.get("itemname") + "已取消");
			}
		}
		return StubServer.fail("没有这个订阅");
	}

	private synchronized Object markRead(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		synchronized (server.articles) {
			if (!server.articles.read.containsKey(user)) {
				server.articles.read.put(user, new HashSet<String>());
			}
			for (Map<String, Object> row : rows(user)) {
				server.articles.read.get(user).addAll(articles(row));
			}
		}
		return StubServer.reply("success", 1);
	}

	/** InfoList's reply over the articles of all the user's subscriptions, newest id first. */
	private synchronized Object allInfoList(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		Set<String> all = new LinkedHashSet<String>();
		for (Map<String, Object> row : rows(user)) {
			all.addAll(articles(row));
		}
		List<String> ids = new ArrayList<String>(all);
		Collections.sort(ids, Collections.reverseOrder());
		String stamp = String.valueOf(ids.hashCode());
		if (stamp.equals(p.get("timestamp"))) {
			return StubServer.reply("success", 100);
		}
		int from = p.get("pageargs") == null || p.get("pageargs").isEmpty() ? 0 : Integer.parseInt(p.get("pageargs"));
		int to = Math.min(ids.size(), from + Articles.PAGE);
		List<Object> data = new ArrayList<Object>();
		for (String id : ids.subList(Math.min(from, to), to)) {
			Map<String, Object> a = server.articles.byId.get(id);
			data.add(StubServer.reply("ID", id, "typeid", a.get("typeid"), "modeid", a.get("modeid"),
					"abstractTxt", StubServer.reply("AbstractTxt", a.get("AbstractTxt"), "Title", a.get("Title"),
							"ReadFlag", server.articles.isRead(user, id) ? 1 : 0),
					"propert", new Object[] { StubServer.reply("InstituteName", a.get("InstituteName")),
							StubServer.reply("AuthorName", a.get("AuthorName")), StubServer.reply("Date", a.get("Date")) }));
		}
		return StubServer.reply("success", 1, "pageargs", to < ids.size() ? String.valueOf(to) : "",
				"timestamp", stamp, "data", data);
	}

	private Object guide(Map<String, String> p) {
		if (server.accounts.user(p) == null) {
			return StubServer.timedOut();
		}
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> g : guides) {
			data.add(StubServer.reply("Title", g.get("Title"), "Link", server.baseUrl() + g.get("Link")));
		}
		return StubServer.reply("success", 1, "data", data);
	}

	private Object favorites(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		List<Object> data = new ArrayList<Object>();
		synchronized (server.articles) {
			Map<Integer, List<String>> folders = server.articles.favourites.get(user);
			for (Integer folder : folders == null ? new ArrayList<Integer>() : new ArrayList<Integer>(folders.keySet())) {
				List<Object> infos = new ArrayList<Object>();
				Map<String, Object> first = null;
				for (String id : folders.get(folder)) {
					Map<String, Object> a = server.articles.byId.get(id);
					first = first == null ? a : first;
					infos.add(StubServer.reply("BaseInfo", StubServer.reply("Id", Integer.parseInt(id), "ModeID", a.get("modeid"),
							"ModeName", a.get("ModeName"), "Title", a.get("Title"), "typeid", a.get("typeid")),
							"property", new Object[] { StubServer.reply("InstituteName", a.get("InstituteName")),
									StubServer.reply("Date", a.get("Date")) }));
				}
				data.add(StubServer.reply("FolderID", folder, "FolderName", server.articles.folderNames.get(folder),
						"ModeID", first == null ? 0 : first.get("modeid"), "ModeName", first == null ? "" : first.get("ModeName"),
						"typeid", first == null ? 0 : first.get("typeid"), "Infos", infos));
			}
		}
		return StubServer.reply("success", 1, "data", data);
	}

	private synchronized Object roamAlerts(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> row : rows(user)) {
			data.add(StubServer.reply("typeid", row.get("typeid") + "", "RoamName", row.get("itemname"),
					"RoamId", row.get("itemid"), "Alert", row.get("Alert")));
		}
		return StubServer.reply("success", 1, "data", data);
	}

	/** alerts = "RoamId|Alert,RoamId|Alert" */
	private synchronized Object postRoamAlerts(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		for (String pair : p.get("alerts").isEmpty() ? new String[0] : p.get("alerts").split(",")) {
			String[] kv = pair.split("\\|");
			for (Map<String, Object> row : rows(user)) {
				if ((row.get("itemid") + "").equals(kv[0])) {
					row.put("Alert", Integer.parseInt(kv[1]));
				}
			}
		}
		return StubServer.reply("success", 1, "msg", "提醒设置已保存");
	}
}
