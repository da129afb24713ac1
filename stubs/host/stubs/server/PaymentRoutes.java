/*
 * Stand-in for the server's lock-fee and port-fee payment paths, and for the two outside services
 * the payment flow passes through: the port-fee portal (its zfUrl) and the bank's online payment
 * page. The bank is a billing service and is not rebuilt: its page only shows whether an order is
 * paid. An order becomes paid at the bank only through markPaid, which a test calls; the page then
 * posts the order to /CallBackServlet, and the server records the fee as paid.
 * State: "payLockFees" (lock fees, by cbdjId, order ddlsh), "payPortFees" (port fees, by
 * hsdzsbId, order ddh), "payMerchants" (hssId -> wyszId), "payBankPaid" (orders paid at the bank).
 */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PaymentRoutes {
	public static final String BANK_PAGE = "/bank/kjzf";
	public static final String PORTAL = "/hsjf/zfUrl";

	public static void register(final StubServer server) {
		// fee list, paged; hf=1 lists the port fees
		server.route("/jj!v.a", req -> {
			boolean port = "1".equals(req.get("hf"));
			List<JSONObject> fees = server.findAll(port ? "payPortFees" : "payLockFees", "cbId", req.get("c"));
			int ps = Integer.parseInt(req.get("ps"));
			int pn = Integer.parseInt(req.get("pn"));
			JSONArray result = new JSONArray();
			for (int i = (pn - 1) * ps; i >= 0 && i < fees.size() && i < pn * ps; i++) {
				JSONObject row = (JSONObject) fees.get(i).clone();
				row.put("pjfy", port ? portTotal(row) : lockTotal(row));
				if (port) {
					row.put("cmch", server.find("ships", "cbId", row.getString("cbId")).getString("cmch"));
				}
				result.add(row);
			}
			JSONObject page = new JSONObject(true);
			page.put("totalpages", (fees.size() + ps - 1) / ps);
			page.put("currpage", pn);
			page.put("result", result);
			return page.toJSONString();
		});
		// may this lock fee still be paid online: "0" yes, "1" overtime
		server.route("/jj!af.a", req -> {
			JSONObject fee = server.find("payLockFees", "cbdjId", req.get("cd"));
			if (fee == null || !fee.getString("czsId").equals(req.get("ci"))) {
				return "-1";
			}
			return "0".equals(fee.getString("sfjf")) && !"1".equals(fee.getString("cs")) ? "0" : "1";
		});
		// unpaid lock-fee order; {} when the record was revoked or is no longer open
		server.route("/kk!u.a", req -> {
			JSONObject fee = server.find("payLockFees", "ddlsh", req.get("ls"));
			JSONObject order = new JSONObject(true);
			if (fee != null && "0".equals(fee.getString("sfjf")) && !"1".equals(fee.getString("cx"))) {
				order.put("ddlsh", fee.getString("ddlsh"));
				order.put("djh", fee.getString("djh"));
				order.put("jfczs", fee.getString("jfczs"));
				order.put("fyzj", lockTotal(fee));
				order.put("djczsj", fee.getString("djsj"));
				order.put("jfArr", fee.getJSONArray("jfArr"));
			}
			return order.toJSONString();
		});
		// paid lock-fee receipt; "-1" when no paid record matches
		server.route("/jj!w.a", req -> {
			JSONObject fee = server.find("payLockFees", "cbdjId", req.get("cd"));
			if (fee == null || !fee.getString("ddlsh").equals(req.get("p")) || "0".equals(fee.getString("sfjf"))) {
				return "-1";
			}
			JSONObject receipt = new JSONObject(true);
			receipt.put("fyzj", lockTotal(fee));
			for (String key : new String[] { "sklx", "sfsj", "jfczs", "djh", "djczr", "jfArr" }) {
				receipt.put(key, fee.get(key));
			}
			receipt.put("djczsj", fee.getString("djsj"));
			return receipt.toJSONString();
		});
		// the bank's payment page for a lock station
		server.route("/kk!y.a", req -> server.find("payLockFees", "czsId", req.get("ci")) == null ? "-1"
				: "http://127.0.0.1:" + server.port() + BANK_PAGE);
		// login account -> payment login id
		server.route("/jj!aj.a", req -> {
			JSONObject account = server.find("accounts", "ac", req.get("cm"));
			return account == null ? "-1" : account.getString("dlId");
		});
		// port-fee record; "-1" when unknown
		server.route("/jj!ab.a", req -> {
			JSONObject fee = server.find("payPortFees", "hsdzsbId", req.get("si"));
			if (fee == null) {
				return "-1";
			}
			JSONObject detail = new JSONObject(true);
			detail.put("ddh", fee.getString("ddh"));
			detail.put("cmch", server.find("ships", "cbId", fee.getString("cbId")).getString("cmch"));
			detail.put("jfczs", fee.getString("jfczs"));
			detail.put("fyzj", portTotal(fee));
			detail.put("djczsj", fee.getString("djsj"));
			for (String key : new String[] { "hcgwf", "bzgwf", "qtfy", "sfsj" }) {
				if (fee.containsKey(key)) {
					detail.put(key, fee.getString(key));
				}
			}
			return detail.toJSONString();
		});
		// port-fee payment: the merchant id of the maritime office and the portal's address
		server.route("/kk!z.a", req -> {
			JSONObject merchant = server.find("payMerchants", "hssId", req.get("hssId"));
			if (merchant == null || server.find("payPortFees", "czsId", req.get("ci")) == null) {
				return "-1";
			}
			JSONObject reply = new JSONObject(true);
			reply.put("wyszId", merchant.getString("wyszId"));
			reply.put("zfUrl", "http://127.0.0.1:" + server.port() + PORTAL);
			return reply.toJSONString();
		});
		// the portal answers the address of the bank's page for the order
		server.route(PORTAL, req -> {
			if (server.find("payMerchants", "wyszId", req.get("wyszId")) == null
					|| server.find("payPortFees", "ddh", req.get("OrderNo")) == null) {
				return "-1";
			}
			return "http://127.0.0.1:" + server.port() + BANK_PAGE + "?ddlsh=" + req.get("OrderNo") + "&hsOrHd=1";
		});
		// the bank's page: unpaid orders stay on it; a paid order is posted on to the callback
		server.route(BANK_PAGE, req -> {
			String ddlsh = req.get("ddlsh");
			if (server.find("payLockFees", "ddlsh", ddlsh) == null && server.find("payPortFees", "ddh", ddlsh) == null) {
				return null;
			}
			if (!server.list("payBankPaid").contains(ddlsh)) {
				return "<html><body><p>订单 " + ddlsh + " 未支付</p></body></html>";
			}
			return "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"http://127.0.0.1:"
					+ server.port() + StubServer.CONTEXT + "/CallBackServlet\"><input type=\"hidden\" name=\"ddlsh\" value=\""
					+ ddlsh + "\"/></form></body></html>";
		});
		// the bank's callback: records the fee paid when the bank has the order paid
		server.route("/CallBackServlet", req -> {
			String ddlsh = req.get("ddlsh");
			JSONObject fee = server.find("payLockFees", "ddlsh", ddlsh);
			if (fee == null) {
				fee = server.find("payPortFees", "ddh", ddlsh);
			}
			if (fee == null || !server.list("payBankPaid").contains(ddlsh)) {
				return "<html><body><p>未支付</p></body></html>";
			}
			if ("0".equals(fee.getString("sfjf"))) {
				fee.put("sfjf", "1");
				fee.put("sklx", "网上支付");
				fee.put("sfsj", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			}
			return "<html><body><p>支付成功</p></body></html>";
		});
	}

	/** The bank's side: the order is paid (a test's own call; nothing in the app or server pays). */
	public static void markPaid(StubServer server, String ddlsh) {
		synchronized (server.state) {
			server.list("payBankPaid").add(ddlsh);
		}
	}

	private static String lockTotal(JSONObject fee) {
		BigDecimal total = BigDecimal.ZERO;
		for (Object item : fee.getJSONArray("jfArr")) {
			total = total.add(new BigDecimal(((JSONObject) item).getString("sfje")));
		}
		return total.toPlainString();
	}

	private static String portTotal(JSONObject fee) {
		BigDecimal total = BigDecimal.ZERO;
		for (String key : new String[] { "hcgwf", "bzgwf", "qtfy" }) {
			if (fee.containsKey(key)) {
				total = total.add(new BigDecimal(fee.getString(key)));
			}
		}
		return total.toPlainString();
	}
}
