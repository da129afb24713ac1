/*
 * Stand-in server (see StubServer): barge search and the fleet groups (cdbzS) kept on the ship
 * records in "ships".
 */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ShipRoutes {

	public static void register(final StubServer server) {
		// 按船名查询驳船: the ship record whose cmch is the name, else "-1"
		server.route("/jj!k.a", req -> {
			JSONObject barge = server.find("ships", "cmch", req.get("cm"));
			return barge == null ? "-1" : barge.toJSONString();
		});
		// 保存编组: js = {bzmc, cbId, bzmx:[cbId...]}; {"0": text} when saved, {"1": text} otherwise
		server.route("/jj!o.a", req -> {
			JSONObject js = JSON.parseObject(req.get("js"));
			JSONObject ship = server.find("ships", "cbId", js.getString("cbId"));
			JSONArray barges = new JSONArray();
			for (Object cbId : js.getJSONArray("bzmx")) {
				JSONObject barge = server.find("ships", "cbId", cbId);
				if (barge == null) {
					return reply("1", "驳船不存在");
				}
				// a copy, so a barge in several groups is written out in full each time
				barges.add(JSON.parseObject(barge.toJSONString()));
			}
			if (ship == null) {
				return reply("1", "船舶不存在");
			}
			JSONObject group = new JSONObject(true);
			group.put("cdbzId", server.newId("CDBZ"));
			group.put("cdbzmc", js.getString("bzmc"));
			group.put("cdbzmx", barges);
			cdbzS(ship).add(group);
			return reply("0", "保存成功");
		});
		// 删除编组: "true" when a ship held the group bz, else "false"
		server.route("/jj!p.a", req -> {
			for (Object item : server.list("ships")) {
				JSONArray groups = cdbzS((JSONObject) item);
				for (int i = 0; i < groups.size(); i++) {
					if (groups.getJSONObject(i).getString("cdbzId").equals(req.get("bz"))) {
						groups.remove(i);
						return "true";
					}
				}
			}
			return "false";
		});
	}

	private static JSONArray cdbzS(JSONObject ship) {
		JSONArray groups = ship.getJSONArray("cdbzS");
		if (groups == null) {
			groups = new JSONArray();
			ship.put("cdbzS", groups);
		}
		return groups;
	}

	private static String reply(String flag, String text) {
		JSONObject reply = new JSONObject();
		reply.put(flag, text);
		return reply.toJSONString();
	}
}
