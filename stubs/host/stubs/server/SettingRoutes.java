/*
 * Stand-in for the backend's settings-area paths (sjjr-view): password change, service evaluation,
 * delay application and maritime violations. Each reply is computed from the server state seeded
 * from stubs/data/setting.json ("pjPassages", "pjGrades", "pjIndicators", "evaluations",
 * "yssqReasons", "yssqApplications", "hswzViolations") and the shared "accounts", "ships" and,
 * for the delay, the ship's registration in the lock queues ("infoQueue", "infoLocks", see InfoRoutes).
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class SettingRoutes {

	public static void register(StubServer server) {
		// Change password: "2" no account name, "3" unknown account, "1" wrong old password, "0" done.
		server.route("/kk!b.a", req -> {
			String ac = req.get("ac");
			if (ac == null || ac.isEmpty()) {
				return "2";
			}
			JSONObject account = server.find("accounts", "ac", ac);
			if (account == null) {
				return "3";
			}
			if (!account.getString("nm").equals(req.get("om"))) {
				return "1";
			}
			account.put("nm", req.get("nm"));
			return "0";
		});

		// Service evaluation: a passage waits for evaluation until one is stored for its cbdjId.
		server.route("/jj!ba.a", req -> String.valueOf(!pending(server, req.get("c")).isEmpty()));
		server.route("/jj!bb.a", req -> pending(server, req.get("c")).toJSONString());
		server.route("/jj!bc.a", req -> server.list("pjGrades").toJSONString());
		server.route("/jj!bd.a", req -> server.list("pjIndicators").toJSONString());
		server.route("/jj!be.a", req -> {
			JSONObject fw = JSON.parseObject(req.get("fw"));
			if (server.find("evaluations", "cbdjId", fw.getString("cbdjId")) != null) {
				return "0";
			}
			server.list("evaluations").add(fw);
			return "1";
		});

		// Delay application, for the registration the ship waits with; applications are kept with its number djh.
		server.route("/jj!b.a", req -> registration(server, req.get("c")));
		server.route("/jj!z.a", req -> server.list("yssqReasons").toJSONString());
		server.route("/jj!c.a", req -> {
			JSONObject ys = JSON.parseObject(req.get("ys"));
			String registration = registration(server, ys.getString("cbId"));
			if (registration.startsWith("-")) {
				return "false";
			}
			ys.put("djh", JSON.parseObject(registration).getString("djh"));
			server.list("yssqApplications").add(ys);
			return "true";
		});

		// Maritime violations: the ship's unconfirmed ones, "-1" when there are none.
		server.route("/jj!ag.a", req -> {
			JSONArray open = new JSONArray();
			for (JSONObject violation : server.findAll("hswzViolations", "cbId", req.get("c"))) {
				if (!"1".equals(violation.getString("qrzt"))) {
					open.add(violation);
				}
			}
			return open.isEmpty() ? "-1" : open.toJSONString();
		});
		server.route("/jj!ah.a", req -> {
			JSONObject violation = server.find("hswzViolations", "hsdzsbId", req.get("si"));
			if (violation == null) {
				return "false";
			}
			violation.put("qrzt", "1");
			return "true";
		});
	}

	/**
	 * The ship's registration in its lock queue, or "-1" unknown ship, "-2" not waiting at a lock,
	 * "-3" already dispatched (its number reached), "-4" already applied for.
	 */
	private static String registration(StubServer server, String cbId) {
		if (server.find("ships", "cbId", cbId) == null) {
			return "-1";
		}
		JSONObject entry = server.find("infoQueue", "cbId", cbId);
		if (entry == null) {
			return "-2";
		}
		JSONObject lock = server.find("infoLocks", "organiseName", entry.getString("organiseName"));
		String djh = entry.getString("cbdjho");
		if (djh.compareTo(lock.getJSONObject("ydddjhs").getString(entry.getString("hx"))) <= 0) {
			return "-3";
		}
		if (server.find("yssqApplications", "djh", djh) != null) {
			return "-4";
		}
		JSONObject registration = new JSONObject(true);
		registration.put("djh", djh);
		registration.put("hx", entry.getString("hx"));
		registration.put("gzdlmc", entry.getString("ssdlmc") + "队列");
		registration.put("organiseSimpleName", lock.getString("orgSimpleName"));
		registration.put("xm", lock.getString("xm"));
		registration.put("djczsj", entry.getString("djczsj"));
		return registration.toJSONString();
	}

	/** The ship's passages that have no stored evaluation yet. */
	private static JSONArray pending(StubServer server, String cbId) {
		JSONArray passages = new JSONArray();
		for (JSONObject passage : server.findAll("pjPassages", "cbId", cbId)) {
			if (server.find("evaluations", "cbdjId", passage.getString("cbdjId")) == null) {
				passages.add(passage);
			}
		}
		return passages;
	}
}
