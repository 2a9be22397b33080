/*
 * Part of the server stand-in (see StubServer): the stock tab's data. Each user has blocks
 * (自选 lists) holding ordered stock codes, and per-stock alert flags; the quotes are shared.
 * Endpoints: StkListInBlock (a block's stocks with their quotes; blockid 0 is the user's first
 * block), BlockItemList, GetBlockInfo, SetBlockInfo (replaces the block's name and codes),
 * GetStockInfo (looks a code up), GetStockAlert and PostStockAlert (replaces the user's alerts).
 * Seeded from stubs/data/stocks.json. A block's or a stock's news is Articles' InfoList.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Stocks {
	private final StubServer server;
	/** code -> {code, name, LastestIndex, IncreaseAmount, Status} */
	private final Map<String, Map<String, Object>> quotes = new LinkedHashMap<String, Map<String, Object>>();
	/** user -> blocks, each {BlockId, BlockName, codes} */
	private final Map<String, List<Map<String, Object>>> blocks;
	/** user -> alerts, each {StkCode, StkName, AlertFlag} */
	private final Map<String, List<Map<String, Object>>> alerts;

	@SuppressWarnings("unchecked")
	Stocks(StubServer server) throws java.io.IOException {
		this.server = server;
		Map<String, Object> seed = server.seed("stocks.json", Map.class);
		for (Map<String, Object> q : (List<Map<String, Object>>) seed.get("quotes")) {
			quotes.put((String) q.get("code"), q);
		}
		blocks = (Map<String, List<Map<String, Object>>>) seed.get("blocks");
		alerts = (Map<String, List<Map<String, Object>>>) seed.get("alerts");
		server.add("StkListInBlock", this::stkListInBlock);
		server.add("BlockItemList", this::blockItemList);
		server.add("GetBlockInfo", this::getBlockInfo);
		server.add("SetBlockInfo", this::setBlockInfo);
		server.add("GetStockInfo", this::getStockInfo);
		server.add("GetStockAlert", this::getStockAlert);
		server.add("PostStockAlert", this::postStockAlert);
	}

	/** The market moves: a stock's latest figures change. */
	public synchronized void quote(String code, String lastestIndex, String increaseAmount, int status) {
		Map<String, Object> q = quotes.get(code);
		q.put("LastestIndex", lastestIndex);
		q.put("IncreaseAmount", increaseAmount);
		q.put("Status", status);
	}

	/** A block's name followed by its codes in order, e.g. [我的自选, 600000, 000001]. */
	@SuppressWarnings("unchecked")
	public synchronized List<String> block(String user, int blockid) {
		Map<String, Object> b = find(user, blockid + "");
		List<String> out = new ArrayList<String>();
		out.add((String) b.get("BlockName"));
		out.addAll((List<String>) b.get("codes"));
		return out;
	}

	/** The user's alerts as PostStockAlert stored them, e.g. "600000|浦发银行|010". */
	public synchronized List<String> alerts(String user) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> a : alerts.get(user)) {
			out.add(a.get("StkCode") + "|" + a.get("StkName") + "|" + a.get("AlertFlag"));
		}
		return out;
	}

	/** The user's block with that id; "0" is the first (default) block. */
	private Map<String, Object> find(String user, String blockid) {
		List<Map<String, Object>> own = blocks.get(user);
		if (own == null || own.isEmpty()) {
			return null;
		}
		if ("0".equals(blockid)) {
			return own.get(0);
		}
		for (Map<String, Object> b : own) {
			if (String.valueOf(b.get("BlockId")).equals(blockid)) {
				return b;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private synchronized Object stkListInBlock(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		Map<String, Object> b = find(user, p.get("blockid"));
		if (b == null) {
			return StubServer.fail("板块不存在");
		}
		List<Object> data = new ArrayList<Object>();
		for (String code : (List<String>) b.get("codes")) {
			Map<String, Object> q = quotes.get(code);
			data.add(StubServer.reply("StockCode", code, "StockName", q.get("name"), "LastestIndex", q.get("LastestIndex"),
					"IncreaseAmount", q.get("IncreaseAmount"), "Status", q.get("Status")));
		}
		return StubServer.reply("success", 1, "blockid", b.get("BlockId"), "blockname", b.get("BlockName"), "data", data);
	}

	@SuppressWarnings("unchecked")
	private synchronized Object blockItemList(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> b : blocks.get(user)) {
			data.add(StubServer.reply("BlockId", b.get("BlockId"), "BlockName", b.get("BlockName"),
					"nStockCode", ((List<String>) b.get("codes")).size()));
		}
		return StubServer.reply("success", 1, "data", data);
	}

	@SuppressWarnings("unchecked")
	private synchronized Object getBlockInfo(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		Map<String, Object> b = find(user, p.get("blockid"));
		if (b == null) {
			return StubServer.fail("板块不存在");
		}
		List<Object> stocks = new ArrayList<Object>();
		for (String code : (List<String>) b.get("codes")) {
			stocks.add(StubServer.reply("code", code, "name", quotes.get(code).get("name")));
		}
		return StubServer.reply("success", 1, "block",
				StubServer.reply("BlockId", b.get("BlockId"), "BlockName", b.get("BlockName"), "stocks", stocks));
	}

	private synchronized Object setBlockInfo(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		Map<String, Object> b = find(user, p.get("blockid"));
		if (b == null) {
			return StubServer.fail("板块不存在");
		}
		List<String> codes = new ArrayList<String>();
		String list = p.get("stockcodes");
		for (String code : list == null || list.isEmpty() ? new String[0] : list.split(",")) {
			if (!quotes.containsKey(code)) {
				return StubServer.fail("股票代码" + code + "不存在");
			}
			codes.add(code);
		}
		if (p.get("blockname") != null && !p.get("blockname").trim().isEmpty()) {
			b.put("BlockName", p.get("blockname").trim());
		}
		b.put("codes", codes);
		return StubServer.reply("success", 1, "msg", "板块已保存");
	}

	private synchronized Object getStockInfo(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		Map<String, Object> q = quotes.get(p.get("stockcode"));
		if (q == null) {
			return StubServer.fail("没有找到该股票");
		}
		return StubServer.reply("success", 1, "stock", StubServer.reply("code", q.get("code"), "name", q.get("name")));
	}

	private synchronized Object getStockAlert(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		return StubServer.reply("success", 1, "data", alerts.get(user));
	}

	/** alerts = "code|name|flags,..." with flags [研报][公告][IR] each 0 or 1; replaces the user's list. */
	private synchronized Object postStockAlert(Map<String, String> p) {
		String user = server.accounts.user(p);
		if (user == null) {
			return StubServer.timedOut();
		}
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
		String list = p.get("alerts");
		for (String row : list == null || list.isEmpty() ? new String[0] : list.split(",")) {
			String[] f = row.split("\\|");
			if (f.length != 3 || !f[2].matches("[01]{3}")) {
				return StubServer.reply("success", 2, "reason", "参数错误");
			}
			kept.add(StubServer.reply("StkCode", f[0], "StkName", f[1], "AlertFlag", f[2]));
		}
		alerts.put(user, kept);
		return StubServer.reply("success", 1, "msg", "提醒已保存");
	}
}
