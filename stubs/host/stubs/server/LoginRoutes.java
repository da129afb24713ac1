/*
 * Stand-in server (see StubServer): the login chain, versions, dictionaries, the ship record
 * and HomeMenu's status flags. The update download (the version's "apk" path) is
 * stubs/data/SJFW.apk, a short text placeholder standing in for the app's APK.
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class LoginRoutes {

	public static void register(final StubServer server) {
		// 是否强制更新: "1" when the version asked about is older than the latest and updates are forced
		server.route("/kk!w.a", req -> "1".equals(version(server).getString("forced"))
				&& older(req.get("bb"), version(server).getString("latest")) ? "1" : "0");
		// 更新信息: "-1" for the latest version, else where to get the latest
		server.route("/jj!x.a", req -> {
			JSONObject version = version(server);
			if (!older(req.get("bb"), version.getString("latest"))) {
				return "-1";
			}
			JSONObject address = new JSONObject();
			address.put("address", "http://127.0.0.1:" + server.port() + StubServer.CONTEXT + version.getString("apk"));
			JSONObject reply = new JSONObject(true);
			reply.put("newVersion", version.getString("latest"));
			reply.put("updateXx", new JSONArray().fluentAdd(address));
			return reply.toJSONString();
		});
		// 更新包下载
		server.route(version(server).getString("apk"), req -> new String(Files.readAllBytes(Paths.get("stubs/data/SJFW.apk")), StandardCharsets.UTF_8));
		// 版本说明: the release notes kept for the version, else "-1"
		server.route("/kk!x.a", req -> {
			String notes = version(server).getJSONObject("notes").getString(req.get("bb"));
			return notes == null ? "-1" : notes;
		});
		// 版本使用记录
		server.route("/jj!ai.a", req -> {
			JSONObject use = new JSONObject(true);
			use.put("cd", req.get("cd"));
			use.put("bb", req.get("bb"));
			use.put("time", System.currentTimeMillis());
			server.list("usage").add(use);
			return "1";
		});
		// 登录: 1 SIM does not match, 2 wrong account or password, 3 no SIM, 4 SIM bound to another account
		server.route("/kk!r.a", req -> {
			JSONObject account = server.find("accounts", "ac", req.get("ac"));
			if (account == null || !account.getString("nm").equals(req.get("nm"))) {
				return "2";
			}
			String sim = req.get("cd");
			if (sim == null || sim.isEmpty() || "null".equals(sim)) {
				return "3";
			}
			if (account.getString("cd").isEmpty()) {
				if (server.find("accounts", "cd", sim) != null) {
					return "4";
				}
				account.put("cd", sim);
			} else if (!account.getString("cd").equals(sim)) {
				return "1";
			}
			JSONObject ship = server.find("ships", "cbId", account.getString("cbId"));
			JSONObject reply = new JSONObject(true);
			reply.put("cbId", ship.getString("cbId"));
			reply.put("cmch", ship.getString("cmch"));
			return new JSONArray().fluentAdd(reply).toJSONString();
		});
		// 船舶信息
		server.route("/kk!a.a", req -> {
			JSONObject ship = server.find("ships", "cbId", req.get("c"));
			return ship == null ? "-1" : ship.toJSONString();
		});
		// 是否启用短信核实
		server.route("/kk!v.a", req -> server.state.getString("sfqyhs"));
		// 字典: 超载级别, 超长宽级别, 区域, 货物种类
		server.route("/jj!h.a", req -> server.list("czjb").toJSONString());
		server.route("/jj!i.a", req -> server.list("cck").toJSONString());
		server.route("/jj!g.a", req -> {
			JSONObject reply = new JSONObject();
			reply.put("yjQqd", server.list("yjQqd"));
			return reply.toJSONString();
		});
		server.route("/jj!f.a", req -> server.list("hwzl").toJSONString());
		// 报港状态 and 审核状态 of the ship
		server.route("/jj!au.a", req -> shipField(server, req.get("c"), "bgzt"));
		server.route("/jj!r.a", req -> shipField(server, req.get("c"), "shzt"));
	}

	private static JSONObject version(StubServer server) {
		return server.state.getJSONObject("version");
	}

	private static String shipField(StubServer server, String cbId, String field) {
		JSONObject ship = server.find("ships", "cbId", cbId);
		return ship == null ? "-1" : ship.getString(field);
	}

	/** Whether version a is older than b, comparing dot-separated numbers. */
	static boolean older(String a, String b) {
		String[] x = String.valueOf(a).split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q;
			}
		}
		return false;
	}
}
