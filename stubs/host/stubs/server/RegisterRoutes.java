/*
 * Stand-in server (see StubServer): the electronic declaration (电子申报): its status, the
 * submitted record, the record read back with names, and cancelling. The records are kept under
 * "registerRecords", one per ship, as the app sent them; the ship's sbzt/shzt/bgzt follow them,
 * and so does its entry in the queue "infoQueue" (see InfoRoutes) of the lock and direction declared.
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class RegisterRoutes {

	public static void register(final StubServer server) {
		// 申报状态 of the ship, "-1" for an unknown ship
		server.route("/jj!q.a", req -> {
			JSONObject ship = server.find("ships", "cbId", req.get("c"));
			return ship == null ? "-1" : ship.getString("sbzt");
		});
		// 提交申报: {code: text}. sbzt "1" stores the record, marks the ship declared and under
		// review and queues it; sbzt "0" withdraws it. Accepted ("2") and frozen ("4") ships are
		// refused, and so is withdrawing when there is no declaration.
		server.route("/jj!j.a", req -> {
			JSONObject sb = JSON.parseObject(req.get("sb"));
			JSONObject ship = server.find("ships", "cbId", sb.getString("cbId"));
			if (ship == null) {
				return reply("1", "船舶不存在");
			}
			if ("0".equals(sb.getString("sbzt"))) {
				if (server.find("registerRecords", "cbId", ship.getString("cbId")) == null) {
					return reply("1", "没有可取消的申报");
				}
				cancel(server, ship);
				return reply("0", "取消申报成功");
			}
			if ("2".equals(ship.getString("sbzt")) || "4".equals(ship.getString("sbzt"))) {
				return reply("1", "当前状态不可申报");
			}
			server.list("registerRecords").remove(server.find("registerRecords", "cbId", ship.getString("cbId")));
			server.list("infoQueue").remove(server.find("infoQueue", "cbId", ship.getString("cbId")));
			server.list("registerRecords").add(sb);
			ship.put("sbzt", "1");
			ship.put("shzt", "1");
			// at the end of the ordinary queue, with the lock's next registration number
			JSONObject lock = server.find("infoLocks", "orgSimpleName", sb.getString("ngczs"));
			String last = lock.getString("djh");
			lock.put("djh", last.substring(0, 2) + (Long.parseLong(last.substring(2)) + 1));
			JSONObject entry = new JSONObject(true);
			entry.put("cbId", ship.getString("cbId"));
			entry.put("organiseName", lock.getString("organiseName"));
			entry.put("hx", sb.getString("hx"));
			entry.put("ssdlmc", "普通");
			entry.put("isCd", sb.getJSONArray("cdxx").isEmpty() ? "0" : "1");
			entry.put("cbdjho", lock.getString("djh"));
			entry.put("djczsj", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			server.list("infoQueue").add(entry);
			return reply("0", "申报成功");
		});
		// 申报信息: the stored record with the names of its ids, "-1" when there is none
		server.route("/jj!s.a", req -> {
			JSONObject sb = server.find("registerRecords", "cbId", req.get("c"));
			if (sb == null) {
				return "-1";
			}
			JSONObject qd = server.find("yjQqd", "qqdId", sb.getString("yjqdId"));
			JSONObject zd = server.find("yjQqd", "qqdId", sb.getString("yjjhqdId"));
			String ejhz = cargoName(server, sb.getString("ejhzId"));
			JSONObject reply = new JSONObject(true);
			reply.put("yjqd", named("yjqdMc", qd == null ? null : qd.getString("qqdmc")));
			reply.put("yjjhqd", named("yjjhqdMc", zd == null ? null : zd.getString("qqdmc")));
			reply.put("yjhz", named("yjhzMc", cargoName(server, sb.getString("yjhzId"))));
			reply.put("ejhz", named("ejhzMc", ejhz == null ? "无" : ejhz));
			reply.put("ejqd", named("ejqdMc", sb.getString("ngczs") + "船闸"));
			reply.put("czjb", levels(server, "czjb", sb.getJSONArray("czjb"), "czjbMc"));
			reply.put("cckjb", levels(server, "cck", sb.getJSONArray("cckjb"), "cckjbMc"));
			reply.put("cs", sb.getString("cs"));
			reply.put("sfwxp", sb.getString("sfwxp"));
			reply.put("scdh", sb.getString("scdh"));
			reply.put("bcsl", sb.getString("bcsl"));
			JSONArray cdxx = new JSONArray();
			for (Object cbId : sb.getJSONArray("cdxx")) {
				cdxx.add(server.find("ships", "cbId", cbId));
			}
			reply.put("cdxx", cdxx);
			return reply.toJSONString();
		});
		// 取消申报: "1" when a declaration was withdrawn, else "0"
		server.route("/jj!aq.a", req -> {
			JSONObject ship = server.find("ships", "cbId", req.get("c"));
			if (ship == null || server.find("registerRecords", "cbId", req.get("c")) == null) {
				return "0";
			}
			cancel(server, ship);
			return "1";
		});
	}

	private static void cancel(StubServer server, JSONObject ship) {
		server.list("registerRecords").remove(server.find("registerRecords", "cbId", ship.getString("cbId")));
		server.list("infoQueue").remove(server.find("infoQueue", "cbId", ship.getString("cbId")));
		ship.put("sbzt", "0");
		ship.put("shzt", "0");
		ship.put("bgzt", "0");
	}

	private static String reply(String code, String text) {
		JSONObject reply = new JSONObject();
		reply.put(code, text);
		return reply.toJSONString();
	}

	private static JSONObject named(String key, String name) {
		JSONObject object = new JSONObject();
		object.put(key, name);
		return object;
	}

	/** The name of a first- or second-level cargo id in "hwzl", or null. */
	private static String cargoName(StubServer server, String id) {
		for (Object item : server.list("hwzl")) {
			JSONObject yj = (JSONObject) item;
			if (yj.getString("xtzdId").equals(id)) {
				return yj.getString("zdnr");
			}
			for (Object sub : yj.getJSONArray("ejhz")) {
				if (((JSONObject) sub).getString("xtzdId").equals(id)) {
					return ((JSONObject) sub).getString("zdnr");
				}
			}
		}
		return null;
	}

	/** [{key: name}] for the ids, named from the dictionary. */
	private static JSONArray levels(StubServer server, String dictionary, JSONArray ids, String key) {
		JSONArray levels = new JSONArray();
		for (Object id : ids) {
			JSONObject level = server.find(dictionary, "xtzdId", id);
			levels.add(named(key, level == null ? null : level.getString("zdnr")));
		}
		return levels;
	}
}
