/*
 * Part of the server stand-in (see StubServer): what a user does on an article's detail page.
 * UserActionCount.aspx (type 1 favourite into a folder, 2 forward, 3 support, 4 follow the author),
 * GetModeFavorites.aspx (the user's favourite folders), CommentList.aspx and AddComment.aspx.
 * The state is the per-user maps of Articles, which Archive2 shows; the folders are seeded from
 * stubs/data/favourites.json and the first comments from stubs/data/comments.json.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ArticleActions {
	private final StubServer server;
	private final Articles articles;
	private int lastCommentId;

	@SuppressWarnings("unchecked")
	ArticleActions(StubServer server) throws java.io.IOException {
		this.server = server;
		this.articles = server.articles;
		Map<String, Object> seed = server.seed("favourites.json", Map.class);
		for (Map.Entry<String, String> f : ((Map<String, String>) seed.get("folders")).entrySet()) {
			articles.folderNames.put(Integer.valueOf(f.getKey()), f.getValue());
		}
		for (Map.Entry<String, Map<String, List<String>>> u : ((Map<String, Map<String, List<String>>>) seed.get("users")).entrySet()) {
			Map<Integer, List<String>> folders = new HashMap<Integer, List<String>>();
			for (Map.Entry<String, List<String>> f : u.getValue().entrySet()) {
				folders.put(Integer.valueOf(f.getKey()), new ArrayList<String>(f.getValue()));
			}
			articles.favourites.put(u.getKey(), folders);
		}
		Map<String, List<Map<String, Object>>> said = server.seed("comments.json", Map.class);
		for (Map.Entry<String, List<Map<String, Object>>> c : said.entrySet()) {
			for (Map<String, Object> comment : c.getValue()) {
				comment.put("CommentId", ++lastCommentId);
			}
			articles.comments.put(c.getKey(), new ArrayList<Map<String, Object>>(c.getValue()));
		}
		server.add("UserActionCount", this::userAction);
		server.add("GetModeFavorites", this::modeFavorites);
		server.add("CommentList", this::commentList);
		server.add("AddComment", this::addComment);
	}

	private Object userAction(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		String id = p.get("id");
		synchronized (articles) {
			switch (String.valueOf(p.get("type"))) {
			case "1":
				Map<Integer, List<String>> folders = articles.favourites.get(user);
				List<String> folder = folders == null || p.get("favorite") == null ? null
						: folders.get(Integer.valueOf(p.get("favorite")));
				if (folder == null || !articles.byId.containsKey(id)) {
					return StubServer.fail("收藏夹不存在");
				}
				if (!folder.contains(id)) {
					folder.add(0, id);
				}
				return StubServer.reply("success", 1, "enable", 0);
			case "2":
				int forwards = articles.forwards.containsKey(id) ? articles.forwards.get(id) + 1 : 1;
				articles.forwards.put(id, forwards);
				return StubServer.reply("success", 1, "count", forwards, "enable", Articles.flag(articles.byId.get(id), "TransmitEnable") ? 1 : 0);
			case "3":
				if (!articles.supports.containsKey(id)) {
					articles.supports.put(id, new HashSet<String>());
				}
				articles.supports.get(id).add(user);
				return StubServer.reply("success", 1, "count", articles.supports.get(id).size(), "enable", 0);
			case "4":
				if (!articles.follows.containsKey(user)) {
					articles.follows.put(user, new HashSet<String>());
				}
				articles.follows.get(user).add(p.get("authorid"));
				return StubServer.reply("success", 1, "enable", 0);
			default:
				return StubServer.reply("success", 2, "reason", "参数错误");
			}
		}
	}

	private Object modeFavorites(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		List<Object> favorites = new ArrayList<Object>();
		synchronized (articles) {
			if (articles.favourites.containsKey(user)) {
				for (Integer folderId : new java.util.TreeSet<Integer>(articles.favourites.get(user).keySet())) {
					favorites.add(StubServer.reply("id", folderId, "name", articles.folderNames.get(folderId)));
				}
			}
		}
		return StubServer.reply("success", 1, "favorites", favorites);
	}

	private Object commentList(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		synchronized (articles) {
			Map<String, Object> a = articles.byId.get(p.get("id"));
			if (a == null) {
				return StubServer.fail("文章不存在");
			}
			List<Map<String, Object>> said = articles.comments.containsKey(p.get("id")) ? articles.comments.get(p.get("id"))
					: new ArrayList<Map<String, Object>>();
			return StubServer.reply("success", 1, "info", "有关“" + a.get("ModeName") + "”行业的评论共" + said.size() + "条",
					"data", new ArrayList<Map<String, Object>>(said));
		}
	}

	private Object addComment(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		String text = p.get("comment") == null ? "" : p.get("comment").trim();
		if (text.isEmpty()) {
			return StubServer.fail("评论内容不能为空");
		}
		String id = p.get("id");
		synchronized (articles) {
			if (!articles.byId.containsKey(id)) {
				return StubServer.fail("文章不存在");
			}
			if (!articles.comments.containsKey(id)) {
				articles.comments.put(id, new ArrayList<Map<String, Object>>());
			}
			articles.comments.get(id).add(0, StubServer.reply("CommentId", ++lastCommentId, "Nickname", user,
					"RealName", server.accounts.attribute(user, "authentication"),
					"CommentDatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
					"CommentContext", text));
		}
		return StubServer.reply("success", 1);
	}
}
