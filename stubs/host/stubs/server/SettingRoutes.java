/*
 * Stand-in for the backend's settings-area paths (sjjr-view): password change, service evaluation,
 * delay application and maritime violations. Each reply is computed from the server state seeded
 * from stubs/data/setting.json ("pjPassages", "pjGrades", "pjIndicators", "evaluations",
 * "yssqRegistrations", "yssqReasons", "yssqApplications", "hswzViolations") and the shared
 * "accounts" and "ships".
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

		// Delay application: "-1" unknown ship, "-2" no registered passage, "-3" already dispatched,
		// "-4" already applied; otherwise the registration.
		server.route("/jj!b.a", req -> {
			String cbId = req.get("c");
			if (server.find("ships", "cbId", cbId) == null) {
				return "-1";
			}
			JSONObject registration = server.find("yssqRegistrations", "cbId", cbId);
			if (registration == null) {
				return "-2";
			}
			if ("1".equals(registration.getString("ddzt"))) {
				return "-3";
			}
			if (server.find("yssqApplications", "cbId", cbId) != null) {
				return "-4";
			}
			return registration.toJSONString();
		});
		server.route("/jj!z.a", req -> server.list("yssqReasons").toJSONString());
		server.route("/jj!c.a", req -> {
			JSONObject ys = JSON.parseObject(req.get("ys"));
			String cbId = ys.getString("cbId");
			JSONObject registration = server.find("yssqRegistrations", "cbId", cbId);
			if (registration == null || "1".equals(registration.getString("ddzt"))
					|| server.find("yssqApplications", "cbId", cbId) != null) {
				return "false";
			}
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
