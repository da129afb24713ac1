/*
 * Stand-in server, queue and lock information and the passage track (电子航单, 全部电子航单,
 * 过闸轨迹): /jj!a.a, /jj!d.a, /jj!ao.a, /jj!ak.a. The replies are computed from the state keys
 * "infoLocks" (each lock, with the dispatch number reached in each direction, the last registration
 * number given, djh, and its registrar xm), "infoQueue" (the ships waiting, in queue order, each at
 * a lock, a direction hx and a queue ssdlmc; a declaration adds and cancelling removes the ship's
 * entry, see RegisterRoutes) and "infoPassages" (completed passages).
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InfoRoutes {

	public static void register(final StubServer server) {
		// the ship's dispatch and queue: "-1" unknown ship, "-2" not waiting at any lock
		server.route("/jj!a.a", req -> {
			String cbId = req.get("c");
			if (server.find("ships", "cbId", cbId) == null) {
				return "-1";
			}
			List<JSONObject> queue = waiting(server);
			JSONObject own = null;
			for (JSONObject entry : queue) {
				if (cbId.equals(entry.getString("cbId"))) {
					own = entry;
				}
			}
			if (own == null) {
				return "-2";
			}
			String lock = own.getString("organiseName");
			String hx = own.getString("hx");
			int fleets = 0;
			int singles = 0;
			int ahead = 0;
			boolean before = true;
			Map<String, Integer> queues = new LinkedHashMap<String, Integer>();
			for (JSONObject entry : queue) {
				if (!lock.equals(entry.getString("organiseName")) || !hx.equals(entry.getString("hx"))) {
					continue;
				}
				if (entry == own) {
					before = false;
				} else if (before && own.getString("ssdlmc").equals(entry.getString("ssdlmc"))) {
					ahead++;
				}
				if ("1".equals(entry.getString("isCd"))) {
					fleets++;
				} else {
					singles++;
				}
				queues.merge(entry.getString("ssdlmc"), 1, Integer::sum);
			}
			JSONArray dlList = new JSONArray();
			for (Map.Entry<String, Integer> each : queues.entrySet()) {
				dlList.add(new JSONObject(true).fluentPut("DLMC", each.getKey()).fluentPut("DZNUM", String.valueOf(each.getValue())));
			}
			JSONObject station = server.find("infoLocks", "organiseName", lock);
			JSONObject reply = new JSONObject(true);
			reply.put("dgcz", new JSONObject().fluentPut("orgSimpleName", station.getString("orgSimpleName")));
			reply.put("hx", hx);
			reply.put("cbdjho", own.getString("cbdjho"));
			reply.put("ssdlmc", own.getString("ssdlmc"));
			JSONObject counts = new JSONObject(true).fluentPut("cdtj", String.valueOf(fleets)).fluentPut("dctj", String.valueOf(singles));
			reply.put("dccdxtj", new JSONArray().fluentAdd(counts));
			reply.put("dhcbs", String.valueOf(ahead));
			reply.put("ddqk", new JSONObject().fluentPut("ydddjhs", station.getJSONObject("ydddjhs").getString(hx)));
			reply.put("dlList", dlList);
			return reply.toJSONString();
		});

		// every lock with its waiting fleets and single ships, up (sx) and down (xx)
		server.route("/jj!d.a", req -> {
			List<JSONObject> queue = waiting(server);
			JSONArray reply = new JSONArray();
			for (Object item : server.list("infoLocks")) {
				JSONObject lock = (JSONObject) item;
				int[] counts = new int[4];
				for (JSONObject entry : queue) {
					if (lock.getString("organiseName").equals(entry.getString("organiseName"))) {
						counts[("1".equals(entry.getString("isCd")) ? 0 : 2) + ("1".equals(entry.getString("hx")) ? 0 : 1)]++;
					}
				}
				reply.add(new JSONObject(true).fluentPut("organiseName", lock.getString("organiseName"))
						.fluentPut("orgSimpleName", lock.getString("orgSimpleName"))
						.fluentPut("cdsxtj", String.valueOf(counts[0])).fluentPut("cdxxtj", String.valueOf(counts[1]))
						.fluentPut("dcsxtj", String.valueOf(counts[2])).fluentPut("dcxxtj", String.valueOf(counts[3])));
			}
			return reply.toJSONString();
		});

		// djzt "1" at the locks where ship ci is waiting
		server.route("/jj!ao.a", req -> {
			String cbId = req.get("ci");
			if (server.find("ships", "cbId", cbId) == null) {
				return "-1";
			}
			List<JSONObject> queue = waiting(server);
			JSONArray reply = new JSONArray();
			for (Object item : server.list("infoLocks")) {
				String lock = ((JSONObject) item).getString("organiseName");
				String djzt = "0";
				for (JSONObject entry : queue) {
					if (cbId.equals(entry.getString("cbId")) && lock.equals(entry.getString("organiseName"))) {
						djzt = "1";
					}
				}
				reply.add(new JSONObject(true).fluentPut("organiseName", lock).fluentPut("djzt", djzt));
			}
			return reply.toJSONString();
		});

		// the ship's passages: dataflag "0" those confirmed in the last three months, "1" all
		server.route("/jj!ak.a", req -> {
			String since = "0".equals(req.get("dataflag"))
					? LocalDateTime.now().minusMonths(3).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) : "";
			JSONArray rows = new JSONArray();
			for (JSONObject passage : server.findAll("infoPassages", "cbId", req.get("c"))) {
				if (passage.getString("gzqrsj").compareTo(since) >= 0) {
					rows.add(passage);
				}
			}
			return new JSONObject().fluentPut("gjResult", rows).toJSONString();
		});
	}

	/** The queue entries, in queue order. */
	private static List<JSONObject> waiting(StubServer server) {
		return server.list("infoQueue").toJavaList(JSONObject.class);
	}
}
