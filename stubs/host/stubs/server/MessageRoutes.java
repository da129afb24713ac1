/*
 * Stand-in server (see StubServer): the ship's short messages (inbox, the service's next-unread
 * poll and its read mark), the navigation notices (list, detail, the notice service's poll) and
 * the channel depths. State keys: "messages", "notices", "channelDepths".
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MessageRoutes {

	public static void register(final StubServer server) {
		// 短消息: the ship's messages, newest first, one page of ps
		server.route("/jj!l.a", req -> {
			List<JSONObject> rows = server.findAll("messages", "cbId", req.get("c"));
			rows.sort(Comparator.comparing((JSONObject m) -> m.getString("fssj")).reversed());
			JSONArray result = new JSONArray();
			for (JSONObject m : page(rows, req.get("pn"), req.get("ps"))) {
				JSONObject row = new JSONObject(true);
				for (String key : new String[] { "xxId", "xxbt", "xxnr", "fssj", "fsr" }) {
					if (m.containsKey(key)) {
						row.put(key, m.get(key));
					}
				}
				result.add(row);
			}
			return pageReply(rows.size(), req.get("pn"), req.get("ps"), result);
		});
		// 未读消息: the ship's oldest unread message, else "0"
		server.route("/jj!t.a", req -> {
			JSONObject next = null;
			for (JSONObject m : server.findAll("messages", "cbId", req.get("c"))) {
				if (!"1".equals(m.getString("ydzt"))
						&& (next == null || m.getString("fssj").compareTo(next.getString("fssj")) < 0)) {
					next = m;
				}
			}
			if (next == null) {
				return "0";
			}
			JSONObject reply = new JSONObject(true);
			for (String key : new String[] { "xxId", "xxlx", "xxbt", "xxnr" }) {
				reply.put(key, next.get(key));
			}
			return reply.toJSONString();
		});
		// 消息已读: marks the ship's message dx read
		server.route("/jj!u.a", req -> {
			for (JSONObject m : server.findAll("messages", "xxId", req.get("dx"))) {
				if (m.getString("cbId").equals(req.get("c"))) {
					m.put("ydzt", "1");
					return "1";
				}
			}
			return "0";
		});
		// 新公告: notices published in the last t seconds, else "-1"
		server.route("/jj!ap.a", req -> {
			long since = System.currentTimeMillis() - Long.parseLong(req.get("t")) * 1000;
			JSONArray result = new JSONArray();
			for (Object item : server.list("notices")) {
				JSONObject notice = (JSONObject) item;
				if (time(notice.getString("ggsj")) >= since) {
					JSONObject row = new JSONObject(true);
					row.put("bt", notice.getString("ggbt"));
					row.put("nr", notice.getString("ggnr"));
					result.add(row);
				}
			}
			return result.isEmpty() ? "-1" : result.toJSONString();
		});
		// 通航公告: notices whose title holds ggbt, newest first, one page
		server.route("/jj!am.a", req -> {
			JSONObject query = JSON.parseObject(req.get("js"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Object item : server.list("notices")) {
				JSONObject notice = (JSONObject) item;
				if (notice.getString("ggbt").contains(query.getString("ggbt"))) {
					rows.add(notice);
				}
			}
			rows.sort(Comparator.comparing((JSONObject n) -> n.getString("ggsj")).reversed());
			JSONArray result = new JSONArray();
			for (JSONObject notice : page(rows, query.getString("pageNo"), query.getString("pageSize"))) {
				JSONObject row = new JSONObject(true);
				row.put("ggId", notice.getString("ggId"));
				row.put("ggbt", notice.getString("ggbt"));
				row.put("ggsj", notice.getString("ggsj"));
				result.add(row);
			}
			return pageReply(rows.size(), query.getString("pageNo"), query.getString("pageSize"), result);
		});
		// 公告详情
		server.route("/jj!an.a", req -> {
			JSONObject notice = server.find("notices", "ggId", req.get("ggId"));
			return notice == null ? "-1" : notice.toJSONString();
		});
		// 航道水深
		server.route("/jj!al.a", req -> server.list("channelDepths").toJSONString());
	}

	private static List<JSONObject> page(List<JSONObject> rows, String pn, String ps) {
		int size = Integer.parseInt(ps);
		int from = Math.min((Integer.parseInt(pn) - 1) * size, rows.size());
		return rows.subList(from, Math.min(from + size, rows.size()));
	}

	private static String pageReply(int count, String pn, String ps, JSONArray result) {
		int size = Integer.parseInt(ps);
		JSONObject reply = new JSONObject(true);
		reply.put("totalpages", (count + size - 1) / size);
		reply.put("currpage", Integer.parseInt(pn));
		reply.put("result", result);
		return reply.toJSONString();
	}

	/** A notice time "yyyy-MM-dd HH:mm:ss" in ms, or 0 for none. */
	private static long time(String ggsj) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ggsj).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
