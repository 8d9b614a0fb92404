/*
 * Answers each form-encoded POST by its path: handle decodes the body, answer picks the reply
 * under the instance lock, and an unknown path or a JSONException gives a bodiless 404. Orders and
 * coin spends share one counter, so their ids run 100001, 100002 and on across both kinds. An
 * order stays open until markPaid or a cancel, and status reports an id it never issued as
 * cancelled. Login gives each new sign-in type the next id from 10001, and a type seen before
 * keeps its id. readForm drops a pair with no '=' or an empty key.
 */
package com.alritra.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the AlriTra platform server, which the SDK reaches over HTTP: a small server on
 * 127.0.0.1 (a free port) that keeps its catalogue, orders, users, balances, phone binds and instant
 * logs in memory. The operators' pay notices never reach it here, so an order is paid only when a
 * test calls markPaid, and a player has a balance only when a test calls setBalance.
 */
public class PlatformServer implements HttpHandler {

	public static final int STATUS_PAID = 0;
	public static final int STATUS_OPEN = 1;
	public static final int STATUS_CANCELLED = 2;

	/** A product of the game: a diamond pack when diamonds is more than 0. Price in yuan. */
	public static class Product {
		public final String id, name;
		public final int price, diamonds;
		public String msgOrderCode, smsPort = "10660000", smsType = "1", payMsg = "";

		Product(String id, String name, int price, int diamonds) {
			this.id = id;
			this.name = name;
			this.price = price;
			this.diamonds = diamonds;
			this.msgOrderCode = "300024" + id;
		}
	}

	public static class Order {
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public int status = STATUS_OPEN;
	}

	public final Map<String, Product> products = Collections.synchronizedMap(new LinkedHashMap<String, Product>());
	public final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
	public final List<Map<String, String>> cancels = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final List<Map<String, String>> instantLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public final Map<String, Integer> users = Collections.synchronizedMap(new HashMap<String, Integer>());
	public final Map<String, String> phones = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, Integer> balances = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** The instant-log upload settings it answers; null leaves them out. */
	public Integer uploadTime = 60, logLevel = 2;

	private HttpServer http = null;
	private int orderCount = 0;

	public PlatformServer() {
		products.put("1001", new Product("1001", "金币礼包", 6, 0));
		products.put("1002", new Product("1002", "超值礼包", 10, 0));
		products.put("d60", new Product("d60", "60钻石", 6, 60));
		products.put("d300", new Product("d300", "300钻石", 30, 300));
	}

	/** Starts on a free port of 127.0.0.1 and returns the server's URL. */
	public String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this);
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The operator's pay notice, which only a test gives. */
	public void markPaid(String orderId) {
		orders.get(orderId).status = STATUS_PAID;
	}

	/** A player's balance, which only a test gives. */
	public void setBalance(int userId, int coins) {
		balances.put(String.valueOf(userId), coins);
	}

	private int balance(String userId) {
		Integer coins = balances.get(userId);
		return coins == null ? 0 : coins;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = readForm(exchange.getRequestBody());
		JSONObject reply;
		try {
			reply = answer(exchange.getRequestURI().getPath(), params);
		} catch (JSONException e) {
			reply = null;
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JSONObject answer(String path, Map<String, String> params) throws JSONException {
		switch (path) {
		case "/pay/order":
			return order(params);
		case "/pay/status":
			return status(params.get("orderId"));
		case "/pay/cancel":
			cancels.add(params);
			Order cancelled = orders.get(params.get("orderId"));
			if (cancelled != null && cancelled.status == STATUS_OPEN) {
				cancelled.status = STATUS_CANCELLED;
			}
			return result(0, null);
		case "/diamond/list":
			return diamondList();
		case "/coin/spend":
			return spend(params);
		case "/user/login":
			return login(params.get("type"));
		case "/user/bindMobile":
			return bindMobile(params.get("userId"), params.get("phone"));
		case "/log/instant":
			return instantLog(params);
		default:
			return null;
		}
	}

	private JSONObject result(int code, String info) throws JSONException {
		JSONObject result = new JSONObject().put("code", code);
		if (info != null) {
			result.put("info", info);
		}
		return new JSONObject().put("result", result);
	}

	private JSONObject order(Map<String, String> params) throws JSONException {
		boolean diamond = params.containsKey("diamondId");
		Product product = products.get(diamond ? params.get("diamondId") : params.get("buttonId"));
		if (product == null) {
			return new JSONObject().put("error", "unknown product");
		}
		Order order = new Order();
		String orderId = String.valueOf(100000 + ++orderCount);
		String channel = params.containsKey("channel") ? params.get("channel").toLowerCase() : "";
		order.fields.put("orderId", orderId);
		order.fields.put("prodId", product.id);
		order.fields.put("prodName", diamond ? params.get("diamondName") : params.get("orderName"));
		order.fields.put("prodPrice", String.valueOf(product.price));
		order.fields.put("prodCount", diamond ? params.get("diamondCount") : "1");
		order.fields.put("appInfo", diamond ? params.get("appInfo") : params.get("extralInfo"));
		order.fields.put("appId", params.get("appId"));
		order.fields.put("userId", params.get("userId"));
		order.fields.put("clientId", params.get("clientId"));
		order.fields.put("payType", channel);
		order.fields.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		order.fields.put("leftCoin", String.valueOf(balance(params.get("userId"))));
		order.fields.put("consumeCoin", "0");
		orders.put(orderId, order);

		String smsMsg = product.msgOrderCode + orderId;
		JSONObject result = new JSONObject()
				.put("code", 0)
				.put("orderPlatformId", orderId)
				.put("payType", channel)
				.put("goodsName", order.fields.get("prodName"))
				.put("charge", product.price)
				.put("leftCoin", order.fields.get("leftCoin"))
				.put("consumeCoin", "0")
				.put("payData", new JSONObject().put("msgOrderCode", product.msgOrderCode).put("orderPhone", product.smsPort))
				.put("smsPayinfo", new JSONObject().put("type", product.smsType).put("smsPort", product.smsPort)
						.put("smsMsg", smsMsg).put("smsSecondMsg", smsMsg).put("smsVerifyPort", product.smsPort)
						.put("payMsg", product.payMsg));
		if (diamond) {
			result.put("diamondId", params.get("diamondId")).put("diamondCount", params.get("diamondCount"))
					.put("diamondName", params.get("diamondName")).put("diamondPrice", params.get("diamondPrice"))
					.put("appInfo", params.get("appInfo"));
		}
		return new JSONObject().put("result", result);
	}

	private JSONObject status(String orderId) throws JSONException {
		Order order = orders.get(orderId);
		JSONObject consumemo = new JSONObject().put("orderId", orderId);
		int status = STATUS_CANCELLED;
		if (order != null) {
			status = order.status;
			for (Map.Entry<String, String> field : order.fields.entrySet()) {
				consumemo.put(field.getKey(), field.getValue());
			}
		}
		String info = status == STATUS_PAID ? "支付成功" : status == STATUS_OPEN ? "订单处理中，请稍候" : "订单已取消";
		return new JSONObject().put("result", new JSONObject()
				.put("status", status)
				.put("info", info)
				.put("content", order == null ? "订单不存在" : info)
				.put("tips", "如有问题，请联系客服")
				.put("consumemo", consumemo));
	}

	private JSONObject diamondList() throws JSONException {
		JSONArray diamonds = new JSONArray();
		for (Product product : products.values()) {
			if (product.diamonds > 0) {
				diamonds.put(new JSONObject().put("id", product.id).put("name", product.name)
						.put("count", product.diamonds).put("price", product.price));
			}
		}
		JSONObject reply = result(0, null);
		reply.getJSONObject("result").put("diamonds", diamonds);
		return reply;
	}

	/** Spends price times count of the player's balance, in the old nested reply format. */
	private JSONObject spend(Map<String, String> params) throws JSONException {
		String userId = params.get("userId");
		int count = Integer.parseInt(params.get("prodCount"));
		int cost = Integer.parseInt(params.get("prodPrice")) * count;
		int balance = balance(userId);
		if (cost > balance) {
			return result(1, "余额不足");
		}
		balances.put(userId, balance - cost);
		JSONObject spent = new JSONObject()
				.put("orderId", String.valueOf(100000 + ++orderCount))
				.put("leftCoin", balance - cost)
				.put("appInfo", "")
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("userId", Integer.parseInt(userId))
				.put("prodCount", count)
				.put("clientId", params.get("clientId"))
				.put("prodPrice", Integer.parseInt(params.get("prodPrice")))
				.put("prodId", params.get("prodId"))
				.put("appId", Integer.parseInt(params.get("appId")))
				.put("consumeCoin", cost)
				.put("payType", "coin");
		JSONObject reply = result(0, null);
		reply.getJSONObject("result").put("consumemo", new JSONObject().put("result", spent));
		return reply;
	}

	private JSONObject login(String type) throws JSONException {
		if (type == null || type.length() == 0) {
			return result(1, "缺少登录类型");
		}
		Integer userId = users.get(type);
		if (userId == null) {
			userId = 10001 + users.size();
			users.put(type, userId);
		}
		JSONObject reply = result(0, null);
		reply.getJSONObject("result").put("userId", userId).put("type", type);
		return reply;
	}

	private JSONObject bindMobile(String userId, String phone) throws JSONException {
		if (phone == null || phone.length() == 0) {
			return result(1, "没有手机号");
		}
		if (phones.containsKey(userId)) {
			return result(1, "已绑定手机");
		}
		phones.put(userId, phone);
		return result(0, null);
	}

	private JSONObject instantLog(Map<String, String> params) throws JSONException {
		JSONObject result = new JSONObject();
		if (!params.containsKey("eventid")) {
			return new JSONObject().put("result", result.put("ok", 1));
		}
		instantLogs.add(params);
		result.put("ok", 0);
		if (uploadTime != null && logLevel != null) {
			result.put("uploadtime", uploadTime).put("loglevel", logLevel);
		}
		return new JSONObject().put("result", result);
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
