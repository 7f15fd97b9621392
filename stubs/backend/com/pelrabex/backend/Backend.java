/*
 * Stand-in for the app's own JSON web service (Constants.WEB_URL_PREFIX: members, tokens, rewards, catalogue, shops),
 * which can't be had, and for the outside services the app calls: the connectivity probe, the failure report, the
 * website pages, PostCodeAnywhere Capture+ (Find/Retrieve), PayPal's sign-in (authorize/token/userinfo) and Twitter's
 * OAuth 1.0a and status update as twitter4j 4.0.7 calls them. It runs in-process on a free loopback port (JDK
 * com.sun.net.httpserver) and does the work in memory from data.json beside it. Calls to the own service are checked:
 * header "payLoad" = lowercase hex SHA-512 of "X|PublicKey|PrivateKey|token" (X = raw body, or raw query); 401 when it
 * differs or the token is unknown or expired.
 */
package com.pelrabex.backend;

import com.pelrabex.Utils.Constants;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend implements HttpHandler {

	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
	private static final Pattern MOBILE = Pattern.compile("07\\d{9}");
	private static final Pattern POSTCODE = Pattern.compile("[A-Z]{1,2}[0-9][A-Z0-9]?[0-9][A-Z]{2}");
	private static final Pattern MEMBER_PATH = Pattern.compile("/Member/([^/]+)(/offers|/wallet|/deleteFromWallet)?");
	private static final String[] DETAILS = {"ID", "FirstName", "Surname", "Email", "MobileNumber", "DOB", "Gender", "Postcode",
			"Address1", "Address2", "City", "County", "RewardsBalance", "AutoTopupAmount"};
	private static final String[] TOKEN_KEYS = {"Token", "Expires", "ID", "ApplicationID", "MemberID", "ResourceUUID"};
	private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mM4UaFBEmIY1TCqYfhqAAADaGgQ4a3ZQQAAAABJRU5ErkJggg==");
	private static final double EARTH_MILES = 3963.1676, KM_PER_MILE = 1.609344;

	private static Backend instance;

	/** "http://127.0.0.1:<port>", the prefix of every address this stand-in serves. */
	public final String base;
	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private JSONObject data;
	private final Map<String, JSONObject> tokens = new HashMap<>();
	private final Map<String, JSONObject> grants = new HashMap<>();
	private final List<JSONObject> reports = new ArrayList<>();
	private final List<JSONObject> tweets = new ArrayList<>();
	private final Map<String, Res> answers = new HashMap<>();
	private int nextId;

	private record Res(int code, String type, byte[] body, String location) {}

	private Backend() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}));
		Thread starter = new Thread(server::start); // the dispatcher thread takes its daemon flag: the JVM can end
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		reset();
	}

	/** Binds on the first call; every call points the app's service settings and twitter4j at this stand-in. */
	public static synchronized Backend start() {
		try {
			if (instance == null)
				instance = new Backend();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String b = instance.base;
		Constants.WEB_URL_PREFIX = b;
		Constants.googleUrl = b + "/probe";
		Constants.webUrlToPostError = b + "/errorReport";
		Constants.topUp = b + "/pages/topup/";
		Constants.privacyPolicy = b + "/pages/privacy";
		Constants.TermsandCondition = b + "/pages/terms";
		Constants.faqURL = b + "/pages/faq";
		Constants.whyRegisterURL = b + "/pages/why-register";
		Constants.webURLForContactless = b + "/pages/contactless";
		Constants.postCodeAnywhereUrl = b + "/postcodeanywhere/";
		Constants.payPalAuthorizeUrl = b + "/paypal/authorize?";
		Constants.payPalTokenUrl = b + "/paypal/token";
		Constants.payPalUserInfoUrl = b + "/paypal/userinfo";
		Constants.payPalRedirectUri = b + "/pages/paypal-return";
		Constants.CALLBACK_URL = b + "/pages/twitter-callback";
		System.setProperty("twitter4j.restBaseURL", b + "/twitter/1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", b + "/twitter/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", b + "/twitter/oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", b + "/twitter/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", b + "/twitter/oauth/access_token");
		return instance;
	}

	/** Reloads the whole state from data.json: members, tokens, grants, reports, tweets and set answers. */
	public synchronized void reset() {
		try (InputStream in = Backend.class.getResourceAsStream("data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base));
			nextId = 0;
			for (JSONObject m : members()) {
				for (JSONObject day : list(m.getJSONArray("History"))) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_MONTH, -day.optInt("DaysAgo"));
					day.put("Date", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
				}
				nextId = Math.max(nextId, Integer.parseInt(m.getString("ID")) + 1);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("backend data.json", e);
		}
		tokens.clear();
		grants.clear();
		reports.clear();
		tweets.clear();
		answers.clear();
	}

	// ---- what tests read and set

	/** The failure reports received, as posted (UserId, responseTime, dateTime, connectivityType, userName, device, error). */
	public synchronized List<JSONObject> reports() {
		return new ArrayList<>(reports);
	}

	/** The tweets posted: {"status": text, "media": whether a picture came, "mediaBytes", "user_id", "screen_name"}. */
	public synchronized List<JSONObject> tweets() {
		return new ArrayList<>(tweets);
	}

	/** The members, live (changes show in the answers). */
	public synchronized List<JSONObject> members() {
		try {
			return list(data.getJSONArray("Members"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The member with this email (any case), live, or null. */
	public synchronized JSONObject member(String email) {
		for (JSONObject m : members())
			if (m.optString("Email").equalsIgnoreCase(email.trim()))
				return m;
		return null;
	}

	/** The whole in-memory state, live (Stores, Categories, Products, Offers, CoffeeCard, PayPalUser, TwitterUser...). */
	public synchronized JSONObject data() {
		return data;
	}

	public synchronized void setRegistrationMode(String mode) {
		try {
			data.put("RegistrationMode", mode);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Links a provider identity (facebook, google, twitter, paypal; any case) to the member with this email. */
	public synchronized void link(String email, String provider, String uid) {
		try {
			member(email).getJSONArray("Identities").put(new JSONObject().put("Provider", provider).put("UID", uid));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes this member token (or every one, when null) expired: later calls with it get 401. */
	public synchronized void expireToken(String token) {
		try {
			for (JSONObject t : tokens.values())
				if (token == null || token.equals(t.getString("Token")))
					t.put("ExpiresAt", 0L).put("Expires", "2000-01-01 00:00:00");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes every later call to this path (trailing '/' aside) answer with this status and body, until reset. */
	public synchronized void answer(String path, int code, String body) {
		answers.put(path.replaceAll("/+$", ""), text(code, body));
	}

	// ---- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Res r;
		try {
			byte[] raw = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				r = route(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
						ex.getRequestHeaders(), raw);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = text(400, "[{\"code\":\"BAD\",\"message\":\"stand-in failure\"}]");
		}
		if (r.location != null)
			ex.getResponseHeaders().set("Location", r.location);
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		if (r.body.length > 0)
			ex.getResponseBody().write(r.body);
		ex.close();
	}

	private Res route(String method, String path, String query, Headers h, byte[] raw) throws Exception {
		String body = new String(raw, StandardCharsets.UTF_8);
		Res set = answers.get(path.replaceAll("/+$", ""));
		if (set != null)
			return set;
		if (path.equals("/probe"))
			return new Res(200, "text/plain", "OK".getBytes(), null);
		if (path.equals("/errorReport")) {
			reports.add(new JSONObject(body));
			return json(200, new JSONObject());
		}
		if (path.startsWith("/pages/"))
			return page(path.substring(7));
		if (path.startsWith("/images/"))
			return new Res(200, "image/png", PNG, null);
		if (path.startsWith("/postcodeanywhere/"))
			return postcode(path, params(query));
		if (path.equals("/paypal/token") && body.split("&").length > params(body).size()) // OAuth 2.0: no parameter twice
			return json(400, new JSONObject().put("error", "invalid_request"));
		if (path.startsWith("/paypal/"))
			return paypal(path, params(query), params(body));
		if (path.startsWith("/twitter/"))
			return twitter(path, query, h, raw, body);
		return service(method, path, query, h.getFirst("payLoad"), body);
	}

	// ---- the app's own service

	private Res service(String method, String path, String query, String payLoad, String body) throws Exception {
		String p = path.replaceAll("/+$", "");
		Matcher mp = MEMBER_PATH.matcher(p);
		if (mp.matches() && "/deleteFromWallet".equals(mp.group(2))) // carries no key or token: not checked
			return deleteCard(memberById(mp.group(1)), params(query).get("CardID"));

		boolean get = method.equals("GET");
		String x = get ? (query == null ? "" : query) : body;
		Map<String, String> q = get ? params(x) : Map.of();
		JSONObject b = get ? new JSONObject() : new JSONObject(body);
		String token = get ? q.getOrDefault("Token", "") : b.optString("Token");
		if (!sha512(x + "|" + data.getString("PublicKey") + "|" + data.getString("PrivateKey") + "|" + token).equals(payLoad))
			return unauthorised();
		JSONObject me = null;
		if (!token.isEmpty()) {
			JSONObject t = tokens.get(token);
			if (t == null || t.getLong("ExpiresAt") < System.currentTimeMillis())
				return unauthorised();
			me = memberById(t.getString("MemberID"));
		}

		switch (method + " " + p) {
		case "POST /Member/getToken": {
			JSONObject m = member(b.optString("Email"));
			if (m == null || m.getString("Password").isEmpty() || !m.getString("Password").equals(b.optString("Password")))
				return errors(error("Password", "INVALID", "Invalid email address or password"));
			if (!m.optBoolean("Verified", true))
				return errors(error("Email", "VERIFY", "Sorry, you can't log in until you verify your email address"));
			return json(200, issueToken(m, b.optString("ResourceUUID")));
		}
		case "POST /Member/getTokenWithOAuthIdentity": {
			JSONObject m = memberByIdentity(b.optString("Provider"), b.optString("UID"));
			if (m == null)
				return errors(error("UID", "NOT_FOUND", "No member is linked to this identity"));
			if (!m.optBoolean("Verified", true))
				return errors(error("UID", "VERIFY", "Please verify your email address"));
			return json(200, issueToken(m, b.optString("ResourceUUID")));
		}
		case "POST /Member":
			return createMember(b);
		case "POST /Member/lostEmail":
			for (JSONObject m : members())
				if (!mobile(b.optString("MobileNumber")).isEmpty() && mobile(m.getString("MobileNumber")).equals(mobile(b.optString("MobileNumber"))))
					return json(200, new JSONObject().put("message", "Your email address has been sent to your mobile"));
			return errors(error("MobileNumber", "INVALID", "No account has this mobile number"));
		case "POST /Member/lostPassword":
			if (!EMAIL.matcher(b.optString("Email").trim()).matches())
				return errors(error("Email", "INVALID", "Email address is invalid"));
			return json(200, new JSONObject().put("message", "If the address is registered, a reset link has been sent to it"));
		case "GET /SiteConfig/1":
			return json(200, new JSONObject().put("ID", "1").put("RegistrationMode", data.getString("RegistrationMode")));
		case "GET /ProductCategory":
			return items(list(data.getJSONArray("Categories")));
		case "GET /Product": {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject pr : list(data.getJSONArray("Products")))
				if (pr.getString("CategoryID").equals(q.get("ProductCategoryID")))
					out.add(new JSONObject().put("ID", pr.getString("ID")).put("Title", pr.getString("Title"))
							.put("MobileImageURL", base + "/images/product-" + pr.getString("ID") + ".png").put("Price", money(pr.getInt("Price"))));
			return items(out);
		}
		case "GET /Store":
			return stores(q);
		}
		if (me == null)
			return unauthorised();
		switch (method + " " + p) {
		case "POST /Member/expireToken":
			tokens.remove(token);
			return json(200, new JSONObject());
		case "GET /Member/me":
			return json(200, new JSONObject(me, DETAILS));
		case "POST /Member/me/changePassword": {
			if (!me.getString("Password").equals(b.optString("CurrentPassword")))
				return json(403, new JSONObject().put("message", "Current password is incorrect"));
			JSONArray errs = passwordErrors(b.optString("SetPassword"));
			if (errs.length() > 0)
				return json(400, errs);
			me.put("Password", b.getString("SetPassword"));
			return json(200, new JSONObject());
		}
		case "POST /Member/me/generateCode": {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 16; i++)
				code.append(random.nextInt(10));
			me.put("SpendCode", code.toString());
			return json(200, new JSONObject().put("Token", code.toString())
					.put("Expires", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 5 * 60000L))));
		}
		case "GET /Member/me/coffees":
			return json(200, new JSONObject(data.getJSONObject("CoffeeCard").toString()).put("Accrued", String.valueOf(me.optInt("CoffeesAccrued"))));
		case "GET /Member/me/history":
			return history(me, q.getOrDefault("Month", ""));
		}
		if (!mp.matches() || !mp.group(1).equals(me.getString("ID")))
			return unauthorised();
		if (method.equals("PUT") && mp.group(2) == null)
			return updateMember(me, b);
		if (get && "/offers".equals(mp.group(2)))
			return items(list(data.getJSONArray("Offers")));
		if (get && "/wallet".equals(mp.group(2)))
			return items(list(me.getJSONArray("Cards")));
		return json(404, new JSONObject().put("message", "Not found"));
	}

	private JSONObject issueToken(JSONObject m, String resourceUUID) throws JSONException {
		long expires = System.currentTimeMillis() + 30 * 86400000L;
		JSONObject t = new JSONObject().put("Token", hex(16))
				.put("Expires", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(expires)))
				.put("ID", String.valueOf(nextId++)).put("ApplicationID", "1").put("MemberID", m.getString("ID"))
				.put("ResourceUUID", resourceUUID).put("ExpiresAt", expires);
		tokens.put(t.getString("Token"), t);
		return new JSONObject(t, TOKEN_KEYS);
	}

	private Res createMember(JSONObject b) throws JSONException {
		String provider = b.optString("OAuthProvider").trim(), uid = b.optString("OAuthUID").trim();
		boolean social = !provider.isEmpty() && !uid.isEmpty();
		if (social && memberByIdentity(provider, uid) != null)
			return errors(error("OAuthUID", "UNIQUE", "Your OAuth identity is already linked to an account"));
		JSONObject bad = invalid(b, null);
		if (bad != null)
			return errors(bad);
		JSONArray errs = social ? new JSONArray() : passwordErrors(b.optString("Password"));
		if (errs.length() > 0)
			return json(400, errs);
		JSONObject m = new JSONObject().put("ID", String.valueOf(nextId++)).put("Password", social ? "" : b.optString("Password"))
				.put("SignUpToNewsletter", b.optString("SignUpToNewsletter")).put("RewardsBalance", "0").put("AutoTopupAmount", "")
				.put("CoffeesAccrued", 0).put("Verified", true).put("Cards", new JSONArray()).put("History", new JSONArray())
				.put("Identities", new JSONArray());
		if (social)
			m.getJSONArray("Identities").put(new JSONObject().put("Provider", provider).put("UID", uid));
		copyDetails(b, m);
		data.getJSONArray("Members").put(m);
		return json(201, new JSONObject(m, DETAILS));
	}

	private Res updateMember(JSONObject me, JSONObject b) throws JSONException {
		JSONObject bad = invalid(b, me);
		if (bad != null)
			return errors(bad);
		copyDetails(b, me);
		return json(200, new JSONObject(me, DETAILS));
	}

	private void copyDetails(JSONObject from, JSONObject m) throws JSONException {
		for (String k : new String[] {"Email", "FirstName", "Surname", "MobileNumber", "Gender", "Address1", "Address2", "City", "County"})
			m.put(k, from.optString(k).trim());
		m.put("Postcode", postcode(from.optString("Postcode")));
		m.put("DOB", isoDate(from.optString("DOB")));
	}

	/** The first field error of a member's details (one per answer: the app reads code and field from different ends). */
	private JSONObject invalid(JSONObject b, JSONObject self) throws JSONException {
		String email = b.optString("Email").trim(), mobile = mobile(b.optString("MobileNumber"));
		if (!EMAIL.matcher(email).matches())
			return error("Email", "INVALID", "Email address is invalid");
		JSONObject other = member(email);
		if (other != null && other != self)
			return error("Email", "UNIQUE", "An account already exists with this email address");
		if (self == null && !data.getString("RegistrationMode").equals("open")
				&& !data.getJSONArray("Invited").toString().toLowerCase(Locale.ROOT).contains("\"" + email.toLowerCase(Locale.ROOT) + "\""))
			return error("Email", "BETAONLY", "Registration is by invitation only");
		if (!MOBILE.matcher(mobile).matches())
			return error("MobileNumber", "INVALID", "Mobile number is invalid");
		for (JSONObject m : members())
			if (m != self && mobile(m.getString("MobileNumber")).equals(mobile))
				return error("MobileNumber", "UNIQUE", "An account already exists with this mobile number");
		if (!POSTCODE.matcher(postcode(b.optString("Postcode")).replace(" ", "")).matches())
			return error("Postcode", "INVALID", "Postcode is invalid");
		return null;
	}

	/** Password rules, as entries without "field" (the app tells them apart by code alone). */
	private static JSONArray passwordErrors(String password) throws JSONException {
		JSONArray errs = new JSONArray();
		if (password.length() < 8)
			errs.put(error(null, "TOO_SHORT", "Your password must be eight or more characters long"));
		if (!password.matches(".*\\d.*"))
			errs.put(error(null, "LOW_CHARACTER_STRENGTH", "Your password must include at least one number"));
		return errs;
	}

	private Res deleteCard(JSONObject m, String cardId) throws JSONException {
		JSONArray cards = m == null ? new JSONArray() : m.getJSONArray("Cards");
		for (int i = 0; i < cards.length(); i++)
			if (cards.getJSONObject(i).getString("ID").equals(cardId)) {
				cards.remove(i);
				return json(200, new JSONObject());
			}
		return json(404, new JSONObject().put("message", "Card not found"));
	}

	/** One month (yyyy-MM) of transactions grouped by date, newest first; amounts shown as text (£x.xx, dd/MM/yyyy). */
	private Res history(JSONObject me, String month) throws ParseException, JSONException {
		TreeMap<String, int[]> totals = new TreeMap<>();
		Map<String, JSONArray> lines = new HashMap<>();
		for (JSONObject day : list(me.getJSONArray("History"))) {
			String date = day.getString("Date");
			if (!date.startsWith(month + "-"))
				continue;
			int[] t = totals.computeIfAbsent(date, d -> new int[2]);
			JSONArray out = lines.computeIfAbsent(date, d -> new JSONArray());
			t[0] += day.optInt("TopUp");
			for (JSONObject it : list(day.getJSONArray("Items"))) {
				t[1] += it.getInt("Price");
				out.put(new JSONObject().put("Name", it.getString("Name")).put("Price", money(it.getInt("Price"))));
			}
		}
		List<JSONObject> groups = new ArrayList<>();
		for (String date : totals.descendingKeySet())
			groups.add(new JSONObject()
					.put("Date", new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date)))
					.put("In", money(totals.get(date)[0])).put("Out", money(totals.get(date)[1])).put("Items", lines.get(date)));
		return items(groups);
	}

	/** GeoSearch[LocationContext]=lat,lng, + GeoSearch[SearchRadius]=km; GeoSearch=lat,lng,km; or GeoSearch[LocationSearch]=text. */
	private Res stores(Map<String, String> q) throws JSONException {
		List<JSONObject> all = list(data.getJSONArray("Stores")), found = new ArrayList<>();
		double lat, lng, radiusKm;
		String text = q.get("GeoSearch[LocationSearch]");
		if (text != null) {
			String t = text.trim().toLowerCase(Locale.ROOT);
			for (JSONObject s : all)
				if (!t.isEmpty() && (s.getString("Name").toLowerCase(Locale.ROOT).contains(t) || s.getString("Town").toLowerCase(Locale.ROOT).contains(t)
						|| s.getString("Postcode").replace(" ", "").toLowerCase(Locale.ROOT).contains(t.replace(" ", ""))))
					found.add(s);
			if (found.isEmpty())
				return items(found);
			lat = found.get(0).getDouble("Latitude");
			lng = found.get(0).getDouble("Longitude");
			radiusKm = Double.MAX_VALUE;
		} else {
			String[] at = q.getOrDefault("GeoSearch[LocationContext]", q.getOrDefault("GeoSearch", "")).split(",");
			lat = Double.parseDouble(at[0]);
			lng = Double.parseDouble(at[1]);
			radiusKm = Double.parseDouble(q.containsKey("GeoSearch[SearchRadius]") ? q.get("GeoSearch[SearchRadius]") : at[2]);
			found = all;
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject s : found) {
			double miles = miles(lat, lng, s.getDouble("Latitude"), s.getDouble("Longitude"));
			if (miles * KM_PER_MILE <= radiusKm)
				out.add(new JSONObject().put("ID", s.getString("ID")).put("Name", s.getString("Name")).put("Street", s.getString("Street"))
						.put("Town", s.getString("Town")).put("Postcode", s.getString("Postcode"))
						.put("Latitude", String.valueOf(s.getDouble("Latitude"))).put("Longitude", String.valueOf(s.getDouble("Longitude")))
						.put("Telephone", s.getString("Telephone")).put("DistanceFrom", String.format(Locale.ROOT, "%.2f", miles)));
		}
		out.sort((a, c) -> Double.compare(a.optDouble("DistanceFrom"), c.optDouble("DistanceFrom")));
		return items(out);
	}

	/** Great-circle distance in miles (haversine). */
	public static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH_MILES * Math.asin(Math.sqrt(a));
	}

	// ---- outside services

	private Res page(String name) {
		String title = name.replaceAll("[/?].*", "").replace('-', ' ');
		String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>Stand-in page for "
				+ title + ".</p></body></html>";
		return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
	}

	/** PostCodeAnywhere Capture+: Find lists a postcode's addresses (or postcodes starting with the term); Retrieve gives one. */
	private Res postcode(String path, Map<String, String> q) throws JSONException {
		JSONObject codes = data.getJSONObject("Postcodes");
		JSONArray out = new JSONArray();
		if (path.contains("/Find/")) {
			String term = q.getOrDefault("SearchTerm", "").replace(" ", "").toUpperCase(Locale.ROOT);
			for (Iterator<String> it = codes.keys(); it.hasNext();) {
				String pc = it.next();
				JSONArray addresses = codes.getJSONArray(pc);
				if (pc.replace(" ", "").equals(term)) {
					for (int i = 0; i < addresses.length(); i++) {
						JSONObject a = addresses.getJSONObject(i);
						out.put(new JSONObject().put("Id", pc + "|" + i).put("Description", pc).put("Next", "Retrieve")
								.put("Text", a.getString("Line1") + " " + a.getString("Line2") + ", " + a.getString("City")));
					}
				} else if (!term.isEmpty() && pc.replace(" ", "").startsWith(term))
					out.put(new JSONObject().put("Id", pc).put("Text", pc).put("Description", addresses.length() + " addresses").put("Next", "Find"));
			}
		} else {
			String[] id = q.getOrDefault("Id", "").split("\\|");
			if (id.length == 2 && codes.has(id[0]) && id[1].matches("\\d+") && Integer.parseInt(id[1]) < codes.getJSONArray(id[0]).length())
				out.put(new JSONObject(codes.getJSONArray(id[0]).getJSONObject(Integer.parseInt(id[1])).toString()).put("PostalCode", id[0]));
		}
		return json(200, out);
	}

	/** PayPal sign-in: authorize redirects to redirect_uri with "&code=" last; token trades the code; userinfo gives PayPalUser. */
	private Res paypal(String path, Map<String, String> q, Map<String, String> form) throws JSONException {
		switch (path) {
		// PayPal shows its sign-in and consent page first; this stub redirects at once with a
		// fresh code, ignores client_id and scope, and always returns state "ok" instead of
		// echoing the state the client sent.
		case "/paypal/authorize": {
			String redirect = q.get("redirect_uri");
			if (redirect == null)
				return json(400, new JSONObject().put("error", "invalid_request"));
			String code = hex(12);
			grants.put("pp-code:" + code, new JSONObject());
			return new Res(302, "text/plain", new byte[0], redirect + (redirect.contains("?") ? "&" : "?") + "state=ok&code=" + code);
		}
		// Only the code is checked here, and only once; PayPal's token endpoint also requires the
		// client's credentials and grant_type, which this stub ignores, as it ignores
		// redirect_uri.
		case "/paypal/token": {
			if (grants.remove("pp-code:" + form.get("code")) == null)
				return json(400, new JSONObject().put("error", "invalid_grant"));
			String token = hex(16);
			grants.put("pp-token:" + token, new JSONObject());
			return json(200, new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 28800));
		}
		case "/paypal/userinfo":
			if (!grants.containsKey("pp-token:" + q.get("access_token")))
				return json(401, new JSONObject().put("error", "invalid_token"));
			return json(200, data.getJSONObject("PayPalUser"));
		}
		return json(404, new JSONObject().put("error", "not_found"));
	}

	/** Twitter OAuth 1.0a (request_token, authenticate/authorize, access_token) and statuses/update[_with_media].json. */
	private Res twitter(String path, String query, Headers h, byte[] raw, String body) throws JSONException {
		// No OAuth 1.0a signature, nonce or timestamp is checked on any Twitter path in this stub,
		// while Twitter answers a bad signature with 401; only the token and verifier values are
		// compared.
		Map<String, String> o = new HashMap<>(params(query));
		String auth = h.getFirst("Authorization");
		if (auth != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
			while (m.find())
				o.put(m.group(1), decode(m.group(2)));
		}
		String type = String.valueOf(h.getFirst("Content-Type"));
		boolean media = false;
		int mediaBytes = 0;
		if (type.startsWith("multipart/")) {
			String s = new String(raw, StandardCharsets.ISO_8859_1);
			for (String part : s.split("--" + Pattern.quote(type.substring(type.indexOf("boundary=") + 9)))) {
				int i = part.indexOf("\r\n\r\n");
				Matcher nm = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(i < 0 ? "" : part.substring(0, i));
				if (!nm.find())
					continue;
				String content = part.substring(i + 4).replaceAll("\r\n$", "");
				if (part.substring(0, i).contains("filename=")) {
					media = true;
					mediaBytes += content.length();
				} else
					o.put(nm.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		} else
			o.putAll(params(body));
		JSONObject user = data.getJSONObject("TwitterUser");
		switch (path) {
		case "/twitter/oauth/request_token": {
			String token = hex(12);
			grants.put("tw-req:" + token, new JSONObject().put("callback", o.getOrDefault("oauth_callback", "oob")));
			return text(200, "oauth_token=" + token + "&oauth_token_secret=" + hex(12) + "&oauth_callback_confirmed=true");
		}
		// Twitter shows a sign-in page at these addresses; in this stub both answer alike and at
		// once with a 302 to the saved callback carrying a fresh verifier, as if the user had
		// approved.
		case "/twitter/oauth/authenticate":
		case "/twitter/oauth/authorize": {
			JSONObject req = grants.get("tw-req:" + o.get("oauth_token"));
			if (req == null)
				return text(401, "Invalid request token");
			req.put("verifier", hex(10));
			String cb = req.getString("callback");
			return new Res(302, "text/plain", new byte[0], cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + o.get("oauth_token")
					+ "&oauth_verifier=" + req.getString("verifier"));
		}
		case "/twitter/oauth/access_token": {
			JSONObject req = grants.get("tw-req:" + o.get("oauth_token"));
			if (req == null || !req.optString("verifier").equals(o.get("oauth_verifier")))
				return text(401, "Invalid request token or verifier");
			grants.remove("tw-req:" + o.get("oauth_token"));
			String token = user.getString("user_id") + "-" + hex(12);
			grants.put("tw-acc:" + token, new JSONObject(user.toString()));
			return text(200, "oauth_token=" + token + "&oauth_token_secret=" + hex(12) + "&user_id=" + user.getString("user_id")
					+ "&screen_name=" + user.getString("screen_name"));
		}
		// Any known access token may post here and the same status text is accepted twice, unlike
		// Twitter, which refuses a duplicate status with error 187.
		case "/twitter/1.1/statuses/update.json":
		case "/twitter/1.1/statuses/update_with_media.json": {
			JSONObject who = grants.get("tw-acc:" + o.get("oauth_token"));
			if (who == null)
				return json(401, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", 89).put("message", "Invalid or expired token."))));
			String status = o.getOrDefault("status", "");
			tweets.add(new JSONObject().put("status", status).put("media", media).put("mediaBytes", mediaBytes)
					.put("user_id", who.getString("user_id")).put("screen_name", who.getString("screen_name")));
			long id = 1000000L + tweets.size();
			String created = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
			return json(200, new JSONObject().put("id", id).put("id_str", String.valueOf(id)).put("text", status).put("created_at", created)
					.put("user", new JSONObject().put("id", Long.parseLong(who.getString("user_id"))).put("id_str", who.getString("user_id"))
							.put("screen_name", who.getString("screen_name")).put("name", who.optString("name")).put("created_at", created)));
		}
		}
		return json(404, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", 34).put("message", "Sorry, that page does not exist"))));
	}

	// ---- helpers

	private JSONObject memberById(String id) throws JSONException {
		for (JSONObject m : members())
			if (m.getString("ID").equals(id))
				return m;
		return null;
	}

	private JSONObject memberByIdentity(String provider, String uid) throws JSONException {
		for (JSONObject m : members())
			for (JSONObject i : list(m.getJSONArray("Identities")))
				if (i.getString("Provider").equalsIgnoreCase(provider) && i.getString("UID").equals(uid) && !uid.isEmpty())
					return m;
		return null;
	}

	private static JSONObject error(String field, String code, String message) throws JSONException {
		JSONObject e = new JSONObject();
		if (field != null)
			e.put("field", field);
		return e.put("code", code).put("message", message);
	}

	private static Res errors(JSONObject e) throws JSONException {
		return json(400, new JSONArray().put(e));
	}

	private static Res unauthorised() throws JSONException {
		return json(401, new JSONObject().put("message", "Unauthorised"));
	}

	private static Res items(List<JSONObject> items) throws JSONException {
		return json(200, new JSONObject().put("items", new JSONArray(items)));
	}

	private static Res json(int code, Object body) {
		return new Res(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), null);
	}

	private static Res text(int code, String body) {
		return new Res(code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	/** Query or form text to a map (keys and values decoded; '+' is a space). */
	private static Map<String, String> params(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null)
			for (String pair : s.split("&"))
				if (!pair.isEmpty()) {
					int i = pair.indexOf('=');
					m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
				}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** UK mobile number as 07xxxxxxxxx (spaces dropped, +44/44 turned into 0). */
	private static String mobile(String s) {
		String m = s.replaceAll("[\\s-]", "");
		return m.startsWith("+44") ? "0" + m.substring(3) : m.startsWith("44") ? "0" + m.substring(2) : m;
	}

	/** Upper case, one space before the inward code ("ls14ap" → "LS1 4AP"). */
	private static String postcode(String s) {
		String p = s.replace(" ", "").toUpperCase(Locale.ROOT);
		return p.length() > 3 ? p.substring(0, p.length() - 3) + " " + p.substring(p.length() - 3) : p;
	}

	/** A birth date given as yyyy-MM-dd or d/M/yyyy, as yyyy-MM-dd; "" when it is neither. */
	private static String isoDate(String s) {
		for (String f : new String[] {"yyyy-MM-dd", "d/M/yyyy", "d-M-yyyy"})
			try {
				SimpleDateFormat in = new SimpleDateFormat(f);
				in.setLenient(false);
				return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(s.trim()));
			} catch (ParseException e) {
				// next form
			}
		return "";
	}

	private static String money(int pence) {
		return String.format(Locale.ROOT, "\u00a3%d.%02d", pence / 100, pence % 100);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	public static String sha512(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", x));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
