// Stand-in for the game server that api/ServerClient reaches (by default http://game-server.example): a plain HTTP
// server on 127.0.0.1 (com.sun.net.httpserver) that answers each path the client calls with the flat XML its
// ResponseParser method reads, computed from the request and from players, messages, coupons, gold-mall items,
// notices, invitation templates and coin sets kept in memory. It also serves the images whose URLs it hands out.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * All state is public fields that tests seed or read directly. The seeding methods are
 * synchronized on this, and request handling runs answer inside synchronized (this), so a test
 * thread and the server's dispatcher never change the lists at once. The constructor is private,
 * so start() is the only way in.
 */
public final class GameServer {

	/** Message types: a letter (one life) and a gift (50 jade). */
	public static final int LETTER = 1, GIFT = 2;
	/** Jade reward for tournament places 1 to 3. */
	static final int[] TOURNAMENT_JADE = {10, 5, 3};

	/**
	 * phone holds digits only and is the key in players; token is "token" plus the id.
	 */
	public static final class Player {
		public int id;
		public String phone, nickname, password, token, notificationId = "";
		/**
		 * letters starts at 5; start_game and winning_confirm overwrite it with the client's own
		 * count rather than adding.
		 */
		public int gold, jade, letters = 5, remainingTime;
		public int highscore, weeklyHighscore, lastweekHighscore, lastLevel, tournamentScore;
		public int goldMedals, silverMedals, bronzeMedals, recommendations;
		/** Times in epoch ms: the login before the last one, the last one, the last game start. */
		public long lastLogin, login, startGame, tournamentTime;
		/**
		 * closing hides the player from the friend index and makes the next phone login replace it
		 * with a fresh player. rankingPending drives is_confirm and get_medal.
		 */
		public boolean closing, notifications = true, rankingPending, reviewed;
		/**
		 * Product ids recorded by /purchasings/item/; nothing is charged or credited for them.
		 */
		public final List<Integer> purchases = new ArrayList<Integer>();
	}

	public static final class Message {
		public int id, type;
		public Player from, to;
		/**
		 * Set by use_invitation, after which messages/get no longer lists the message and a second
		 * use is refused.
		 */
		public boolean used;
		public long created, modified;
	}

	public static final class Coupon {
		public String serial, sponsorName;
		public int jade;
		/**
		 * Null until the coupon's single use; any later use by anyone is refused.
		 */
		public Player usedBy;
	}

	public static final class GoldmallItem {
		public int id, spentGold;
		public String name;
		public long started, finished;
		/**
		 * Player to submission count. Insertion order matters, because draw walks the entries in
		 * this order.
		 */
		public final Map<Player, Integer> submits = new LinkedHashMap<Player, Integer>();
		/**
		 * Set by addWinning or by draw, so an item never gets a second drawn winner.
		 */
		public boolean drawn;
	}

	public static final class Winning {
		public Player player;
		public GoldmallItem item;
		/**
		 * confirmed is set by winning_confirm; inquiry lists only winnings not yet confirmed.
		 */
		public boolean deliveryInfo, confirmed;
	}

	public static final class Notice {
		public int id;
		public String contents;
	}

	public static final class Coinset {
		public int id;
		public boolean premium;
		public String layout;
		/**
		 * Compared in whole seconds against the client's last_sync_datetime to decide whether the
		 * coinset is sent again.
		 */
		public long modified;
	}

	/** "METHOD path?query" of every request received (the form body stands for the query of a POST). */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Keyed by the digits-only phone. Token lookups walk the values in insertion order and take
	 * the first match.
	 */
	public final Map<String, Player> players = new LinkedHashMap<String, Player>();
	public final List<Message> messages = new ArrayList<Message>();
	public final Map<String, Coupon> coupons = new HashMap<String, Coupon>();
	public final List<GoldmallItem> goldmallItems = new ArrayList<GoldmallItem>();
	public final List<Winning> winnings = new ArrayList<Winning>();
	public final List<Notice> notices = new ArrayList<Notice>();
	public final List<Coinset> coinsets = new ArrayList<Coinset>();
	/** Kakao and SMS invitation templates ({kakaotalk, sms}); the last one is handed out. */
	public final List<String[]> invitationMessages = new ArrayList<String[]>();
	/** Event messages; the last one is handed out with a link to its page on this server. */
	public final List<String> events = new ArrayList<String>();
	/** Paths that answer with an error status, as a server that refuses them (set by the host). */
	public final List<String> refused = Collections.synchronizedList(new ArrayList<String>());
	/** Auth SMS sent to phones ({phone, body}), for the host to deliver as SMS_RECEIVED broadcasts. */
	public final List<String[]> outbox = Collections.synchronizedList(new ArrayList<String[]>());

	private final HttpServer http;
	/** What every /images/ path serves: a 128 px square PNG, unless a test puts bytes here that decode as no image. */
	public volatile byte[] png;
	/**
	 * One counter shared by players, messages, gold-mall items, notices and coinsets, so an id is
	 * unique across all of them. It is only advanced inside synchronized methods or the
	 * constructor.
	 */
	private int nextId = 1;

	private GameServer() throws IOException {
		// Port 0 lets the system pick a free port on the loopback interface only; backlog 0 takes
		// the system default.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A single root context, so handle sees every path, including ones the client never calls.
		http.createContext("/", this::handle);
		BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 128; y++)
			for (int x = 0; x < 128; x++)
				image.setRGB(x, y, 0xE0B040);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		png = out.toByteArray();
		// Must come after the HttpServer is created, because the SMS template embeds baseUrl(),
		// which reads the bound port.
		addInvitationMessage("%nickname% invites you to play!", "%nickname% invites you to play! " + baseUrl() + "/");
		// A fixed seed gives the same six layouts on every run.
		Random random = new Random(49);
		for (int i = 0; i < 6; i++) {
			StringBuilder layout = new StringBuilder();
			for (int j = 0; j < 49; j++)
				layout.append(i < 3 && j % 16 == 7 ? 5 + j / 16 % 2 : random.nextInt(5));
			addCoinset(i < 3, layout.toString());
		}
	}

	public static GameServer start() {
		try {
			GameServer server = new GameServer();
			// Started from a daemon thread, the server's dispatcher thread is a daemon too and never holds the JVM open.
			Thread starter = new Thread(server.http::start);
			starter.setDaemon(true);
			starter.start();
			// Joining makes start() return only after HttpServer.start has run, so the server
			// already accepts requests when the caller gets it.
			starter.join();
			return server;
		} catch (IOException | InterruptedException e) {
			// Bind or start failures surface unchecked, so a test fails at setup rather than on
			// its first request.
			throw new IllegalStateException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		// A zero delay drops the listener at once, so later client requests fail to connect;
		// failedServerAnswerShowsAlert16 relies on this.
		http.stop(0);
	}

	// ---- seeding ----

	public synchronized Player addPlayer(String phone, String nickname, String password) {
		Player p = new Player();
		p.id = nextId++;
		p.phone = digits(phone);
		// A null nickname becomes "Player" plus the id, as for players created by a first phone
		// login.
		p.nickname = nickname != null ? nickname : "Player" + p.id;
		p.password = password;
		p.token = "token" + p.id;
		// All four times start at now, so is_login reports login, last login and game start as
		// equal for a freshly seeded player.
		p.login = p.lastLogin = p.startGame = p.tournamentTime = System.currentTimeMillis();
		// An existing player under the same digits is replaced, which is how a closed account is
		// renewed at its next login.
		players.put(p.phone, p);
		return p;
	}

	public synchronized Player player(String phone) {
		// Formatting is ignored, so "010-1234" finds the player stored as "0101234"; an unknown
		// phone gives null.
		return players.get(digits(phone));
	}

	public synchronized Coupon addCoupon(String serial, int jade, String sponsorName) {
		Coupon c = new Coupon();
		c.serial = serial;
		c.jade = jade;
		c.sponsorName = sponsorName;
		// A coupon with the same serial replaces the earlier one and its used state.
		coupons.put(serial, c);
		return c;
	}

	/** started and finished in epoch ms; the images are served by this server. */
	public synchronized GoldmallItem addGoldmallItem(String name, int spentGold, long started, long finished) {
		GoldmallItem item = new GoldmallItem();
		item.id = nextId++;
		item.name = name;
		item.spentGold = spentGold;
		item.started = started;
		item.finished = finished;
		goldmallItems.add(item);
		return item;
	}

	/** A prize won by the player with this phone; deliveryInfo asks the winner for a postal address. */
	public synchronized Winning addWinning(String phone, GoldmallItem item, boolean deliveryInfo) {
		Winning w = new Winning();
		w.player = player(phone);
		w.item = item;
		w.deliveryInfo = deliveryInfo;
		winnings.add(w);
		// Marking the item drawn keeps draw() from adding a second, random winner for it.
		item.drawn = true;
		return w;
	}

	public synchronized Notice addNotice(String contents) {
		Notice n = new Notice();
		n.id = nextId++;
		n.contents = contents;
		notices.add(n);
		return n;
	}

	public synchronized Message addMessage(String fromPhone, String toPhone, int type) {
		return message(player(fromPhone), player(toPhone), type);
	}

	public synchronized void addEvent(String message) {
		// The event at index i is served at /events/page/ followed by i + 1.
		events.add(message);
	}

	public synchronized void addInvitationMessage(String kakaotalk, String sms) {
		invitationMessages.add(new String[] {kakaotalk, sms});
	}

	/** A 49-digit board layout (7 columns of 7, row 0 at the bottom). */
	public synchronized Coinset addCoinset(boolean premium, String layout) {
		Coinset c = new Coinset();
		c.id = nextId++;
		c.premium = premium;
		c.layout = layout;
		// Stamped with the current time, so any sync whose last_sync_datetime falls in an earlier
		// second receives it.
		c.modified = System.currentTimeMillis();
		coinsets.add(c);
		return c;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			// A POST body is read as ISO-8859-1, so each byte becomes one char below 0x100 that
			// decode writes back unchanged. The final UTF-8 decoding then rebuilds raw multi-byte
			// text.
			String query = "POST".equals(ex.getRequestMethod())
					? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)
					: ex.getRequestURI().getRawQuery();
			// Logged before the refusal check, so refused requests still appear in requests; the
			// StartTest retry test waits on exactly that.
			requests.add(ex.getRequestMethod() + " " + path + "?" + (query == null ? "" : query));
			// Every image path gets the same bytes, whatever file name follows /images/.
			if (path.startsWith("/images/")) {
				send(ex, 200, "image/png", png);
				return;
			}
			if (path.startsWith("/events/page/")) {
				// 13 is the length of "/events/page/", so "/events/page/2" serves events.get(1):
				// pages are numbered from 1.
				send(ex, 200, "text/html; charset=UTF-8", ("<html><body>" + events.get(num(path.substring(13)) - 1) + "</body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			String xml;
			try {
				synchronized (this) {
					// Paths are normalised to end in a slash, so "/players/view" is answered as
					// "/players/view/". Entries in refused must therefore carry the trailing
					// slash.
					xml = answer(path.endsWith("/") ? path : path + "/", params(query));
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				xml = reply("SERVER_ERROR", "false", "");
			}
			// Only an unknown path, where answer gives null, gets status 404, and its body is an
			// UNKNOWN_PATH envelope.
			send(ex, xml == null ? 404 : 200, "text/xml; charset=UTF-8",
					(xml == null ? reply("UNKNOWN_PATH", "false", "") : xml).getBytes(StandardCharsets.UTF_8));
		} finally {
			// Closing in finally releases the exchange even when sending fails.
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// The fixed body length lets the client know where the response ends.
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Decodes a query or form body; values that arrive raw (not percent-encoded) are kept as they are. */
	static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				// Only the first '=' splits, so values may contain '='. Pairs without a key or
				// without '=' are dropped, and for a repeated key the last value wins.
				if (eq > 0)
					map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		return map;
	}

	private static String decode(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only a '%' followed by two hex digits is decoded: "%C3%A9" becomes the bytes C3 A9,
			// read back as é. A lone '%' passes through literally.
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				bytes.write(' ');
			} else if (c < 0x100) {
				bytes.write(c);
			} else {
				// Chars above 0xFF, such as raw text in a GET query, are written as their UTF-8
				// bytes so the final decoding keeps them.
				bytes.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	// ---- answers ----

	/** The XML for one request, or null for a path the client never calls. */
	private String answer(String path, Map<String, String> p) {
		// Read once, so all times set or compared within one request agree.
		long now = System.currentTimeMillis();
		// Checked before any path, so a refused path answers ERROR without changing any state.
		if (refused.contains(path))
			return reply("ERROR", "false", "");
		if (path.equals("/players/login_as_phone_number/")) {
			String phone = digits(p.get("phone_number"));
			if (phone.isEmpty())
				return reply("INVALID_PHONE_NUMBER", "", "");
			Player me = players.get(phone);
			// An unknown or closed phone gets a new player with a default nickname and no
			// password. The token travels in the result slot of the reply.
			if (me == null || me.closing)
				me = addPlayer(phone, null, null);
			// A missing reg_id stores "", not null.
			me.notificationId = str(p.get("reg_id"));
			return reply("OK", me.token, "");
		}
		if (path.equals("/players/index/")) {
			String[] phones = str(p.get("phone_numbers")).split(",");
			StringBuilder x = new StringBuilder();
			List<Player> listed = new ArrayList<Player>();
			for (String phone : phones) {
				Player f = players.get(digits(phone));
				// listed drops a friend given twice in different formats, such as "010-1" and
				// "0101"; closed and unknown phones are skipped.
				if (f != null && !f.closing && !listed.contains(f)) {
					listed.add(f);
					x.append("<item><Player>").append(el("id", f.id)).append(el("nickname", f.nickname))
						.append(el("phone_number", f.phone)).append(el("highscore", f.highscore))
						.append(el("weekly_highscore", f.weeklyHighscore)).append(el("lastweek_highscore", f.lastweekHighscore))
						.append(el("own_jade_count", f.jade)).append(el("own_gold", f.gold))
						.append(el("notificationid", f.notificationId)).append(el("gold_medal_count", f.goldMedals))
						.append(el("silver_medal_count", f.silverMedals)).append(el("bronze_medal_count", f.bronzeMedals))
						.append(el("last_level", f.lastLevel)).append("</Player></item>");
				}
			}
			return reply("OK", "true", x.toString());
		}
		if (path.equals("/players/is_registed_phone_number/")) {
			// Closed players still count as registered here, unlike in the friend index.
			boolean known = players.containsKey(digits(p.get("phone_number")));
			return reply("OK", known ? "true" : "false", "");
		}
		if (path.equals("/players/auth_number/")) {
			String phone = digits(p.get("phone_number"));
			if (phone.isEmpty())
				return reply("INVALID_PHONE_NUMBER", "false", "");
			// The client tells a known number ("NABUZA_Auth_OK") from a new one ("NABUZA_Auth_OK.").
			outbox.add(new String[] {phone, players.containsKey(phone) ? "NABUZA_Auth_OK" : "NABUZA_Auth_OK."});
			// nextInt(9000) + 1000 always yields four digits, from 1000 to 9999.
			return reply("OK", "true", el("auth_number", 1000 + new Random().nextInt(9000)));
		}
		// These three paths look the player up by phone_number first. All paths then fall back to
		// the token, keeping the first player whose token matches.
		boolean byPhone = path.equals("/players/view/") || path.equals("/players/is_registed_password/") || path.equals("/players/is_closing/");
		Player me = players.get(digits(byPhone ? p.get("phone_number") : null));
		for (Player candidate : players.values())
			if (me == null && candidate.token.equals(p.get("token")))
				me = candidate;
		if (me == null)
			return reply("NOT_LOGGED_IN", "false", "");
		switch (path) {
		case "/players/is_login/":
			me.lastLogin = me.login;
			// Taking the later of now and startGame keeps login from ever being earlier than the
			// last game start.
			me.login = Math.max(now, me.startGame);
			return reply("OK", "true", el("last_login", date(me.lastLogin)) + el("login", date(me.login)) + el("start_game", date(me.startGame)));
		case "/players/view/":
			// The password is never sent, only "****" or "" to tell whether one is set.
			// is_check_highscore is 0 while a ranking reward is pending, and 1 otherwise.
			return reply("OK", "true", "<Player>" + el("id", me.id) + el("nickname", me.nickname) + el("highscore", me.highscore)
					+ el("own_jade_count", me.jade) + el("own_gold", me.gold) + el("gold_medal_count", me.goldMedals)
					+ el("silver_medal_count", me.silverMedals) + el("bronze_medal_count", me.bronzeMedals)
					+ el("invitation_count", me.letters) + el("remaining_time", me.remainingTime)
					+ el("is_check_highscore", me.rankingPending ? 0 : 1) + el("password", me.password == null || me.password.isEmpty() ? "" : "****")
					+ el("status_closing_id", me.closing ? 1 : 0) + "</Player>");
		case "/players/is_registed_password/": {
			// The same "true" or "false" goes into both message and result; a missing or empty
			// stored password never matches.
			String ok = String.valueOf(me.password != null && !me.password.isEmpty() && me.password.equals(p.get("password")));
			return reply(ok, ok, "");
		}
		case "/players/regist_nickname/": {
			// Trimmed, so "  Newbie " is stored as "Newbie". It must be 1 to 15 chars and differ
			// exactly from every other player's nickname. A taken name reports DUPLICATE_NICKNAME
			// even if it is also too long.
			String nickname = str(p.get("nickname")).trim();
			boolean taken = false;
			for (Player other : players.values())
				taken |= other != me && nickname.equals(other.nickname);
			if (nickname.isEmpty() || nickname.length() > 15 || taken)
				return reply(taken ? "DUPLICATE_NICKNAME" : "INVALID_NICKNAME", "false", "");
			me.nickname = nickname;
			return reply("OK", "true", "");
		}
		case "/players/regist_password/": {
			// Not trimmed; any 1 to 15 chars are accepted as they are.
			String password = str(p.get("password"));
			if (password.isEmpty() || password.length() > 15)
				return reply("INVALID_PASSWORD", "false", "");
			me.password = password;
			return reply("OK", "true", "");
		}
		case "/players/is_redisted_loginid/": {
			boolean taken = false;
			// Checked against every nickname, the caller's own included; result "true" means the
			// id is taken.
			for (Player other : players.values())
				taken |= other.nickname.equals(p.get("loginid"));
			return reply("OK", String.valueOf(taken), "");
		}
		case "/players/is_confirm/":
			return reply(me.rankingPending ? "OK" : "NO_RANKING_REWARD", String.valueOf(me.rankingPending), "");
		case "/players/get_medal/": {
			if (!me.rankingPending)
				return reply("ALREADY_RECEIVED", "false", "");
			// The reward is used up before the ranking is read, so ranking 4 or a missing ranking
			// clears it without giving a medal.
			me.rankingPending = false;
			int rank = num(p.get("ranking"));
			if (rank == 1)
				me.goldMedals++;
			else if (rank == 2)
				me.silverMedals++;
			else if (rank == 3)
				me.bronzeMedals++;
			return reply("OK", "true", "");
		}
		case "/players/set_notifications/": {
			String set = str(p.get("set"));
			if (!set.equals("0") && !set.equals("1"))
				return reply("INVALID_SETTING", "false", "");
			// "0" stores notifications as true and "1" as false.
			me.notifications = set.equals("0");
			return reply("OK", "true", "");
		}
		case "/players/write_review/":
			// The first review answers result true, every later one false; both carry message OK.
			if (me.reviewed)
				return reply("OK", "false", "");
			me.reviewed = true;
			return reply("OK", "true", "");
		case "/players/is_closing/":
			me.closing = true;
			return reply("OK", "true", "");
		case "/players/recommendation/": {
			int count = me.recommendations;
			if (count < 78)
				me.recommendations += 5;
			// Answers the count before the increase. The count grows by 5 while it is below 78, so
			// replies run 0, 5, ..., 75, 80, 80, and so on.
			return reply("OK", "true", el("recommendation_count", count));
		}
		case "/players/start_game/": {
			int gold = num(p.get("spent_gold")), jade = num(p.get("spent_jade_count"));
			// Both balances are checked before either is charged, so a refused start changes
			// nothing.
			if (me.gold < gold || me.jade < jade)
				return reply("NOT_ENOUGH_BALANCE", "false", "");
			me.gold -= gold;
			me.jade -= jade;
			// Letters and remaining time are taken from the client as sent, not computed here.
			me.letters = num(p.get("invitation_count"));
			me.remainingTime = num(p.get("remaining_time"));
			me.startGame = now;
			return reply("OK", "true", "");
		}
		case "/players/finished_game/": {
			int score = num(p.get("weekly_highscore"));
			me.gold += num(p.get("gold_count"));
			// Both highscores keep their maximum: a stored 300 stays 300 after a game of 200,
			// while the level is simply overwritten.
			me.weeklyHighscore = Math.max(me.weeklyHighscore, score);
			me.highscore = Math.max(me.highscore, score);
			me.lastLevel = num(p.get("level"));
			return reply("OK", "true", "");
		}
		case "/messages/get/": {
			StringBuilder x = new StringBuilder();
			for (Message m : messages)
				if (m.to == me && !m.used)
					x.append("<item><Message>").append(el("id", m.id)).append(el("sent_player_id", m.from.id))
						.append(el("nickname", m.from.nickname)).append(el("own_gold", m.from.gold))
						.append(el("received_player_id", m.to.id)).append(el("type", m.type)).append(el("is_used", 0))
						.append(el("modified", date(m.modified))).append(el("created", date(m.created))).append("</Message></item>");
			return reply("OK", "true", x.toString());
		}
		case "/messages/send_invitation/": {
			Player friend = players.get(digits(p.get("phone_number")));
			// Message and result both carry OK or NOT_FOUND; inviting oneself counts as not found.
			if (friend == null || friend == me)
				return reply("NOT_FOUND", "NOT_FOUND", "");
			message(me, friend, LETTER);
			return reply("OK", "OK", "");
		}
		case "/messages/use_invitation/": {
			int id = num(p.get("id"));
			for (Message m : messages)
				if (m.id == id && m.to == me) {
					if (m.used)
						return reply("ALREADY_USED", "false", "");
					m.used = true;
					m.modified = now;
					// A letter adds one life; any other type adds 50 jade.
					if (m.type == LETTER)
						me.letters++;
					else
						me.jade += 50;
					return reply("OK", "true", "");
				}
			return reply("NOT_FOUND", "false", "");
		}
		case "/spent_gifts/send/": {
			int count = num(p.get("spent_count"));
			Player friend = null;
			for (Player candidate : players.values())
				if (candidate.id == num(p.get("received_player_id")) && candidate != me)
					friend = candidate;
			if (friend == null)
				return reply("NOT_FOUND", "false", "");
			// A gift must be exactly 50 jade. Both a wrong count and too little jade answer
			// NOT_ENOUGH_JADE: spent_count 30 is refused even with 1000 jade.
			if (count != 50 || me.jade < count)
				return reply("NOT_ENOUGH_JADE", "false", "");
			me.jade -= count;
			message(me, friend, GIFT);
			return reply("OK", "true", "");
		}
		case "/tests/sendGCM_/": {
			int type = num(p.get("msg_type"));
			// Only validates type 1 to 3 and a non-empty text; nothing is pushed.
			if (type < 1 || type > 3 || str(p.get("msg")).isEmpty())
				return reply("INVALID_PUSH", "false", "");
			return reply("OK", "true", "");
		}
		case "/spent_jades/buy_gold/":
		case "/spent_jades/buy_invitation/": {
			int spend = num(p.get("spend_count")), buy = num(p.get("buyed_count"));
			boolean gold = path.equals("/spent_jades/buy_gold/");
			// Flat pairs of jade spent and amount bought. Spend 50 for 11000 gold matches the
			// second pair and charges 50 jade, while 50 for 2000 is an INVALID_OFFER. The offer is
			// checked before the balance.
			int[] offers = gold ? new int[] {10, 2000, 50, 11000, 100, 24000, 300, 80000, 500, 160000}
					: new int[] {5, 5, 10, 12, 20, 25, 40, 55, 100, 150};
			boolean offered = false;
			for (int i = 0; i < offers.length; i += 2)
				offered |= offers[i] == spend && offers[i + 1] == buy;
			if (!offered)
				return reply("INVALID_OFFER", "false", "");
			if (me.jade < spend)
				return reply("NOT_ENOUGH_JADE", "false", "");
			me.jade -= spend;
			if (gold)
				me.gold += buy;
			else
				me.letters += buy;
			return reply("OK", "true", "");
		}
		case "/purchasings/item/": {
			int product = num(p.get("product_id"));
			if (product != 20 && product != 80 && product != 180 && product != 500 && product != 1500)
				return reply("INVALID_PRODUCT", "false", "");
			me.purchases.add(product);
			return reply("OK", "true", "");
		}
		case "/seven_tournament_volunteers/notify_ranking/":
			// Credited as sent; missing values count as 0 through num.
			me.gold += num(p.get("get_gold"));
			me.jade += num(p.get("get_jade"));
			return reply("OK", "true", "");
		case "/seven_tournament_volunteers/submit/": {
			int score = num(p.get("highscore"));
			// Only a better score is kept, and its time is updated with it.
			if (score > me.tournamentScore) {
				me.tournamentScore = score;
				me.tournamentTime = now;
			}
			List<Player> others = new ArrayList<Player>();
			for (Player other : players.values())
				if (other != me && other.tournamentScore > 0)
					others.add(other);
			others.sort((a, b) -> b.tournamentScore - a.tournamentScore);
			// Ranking is 1 plus the other players whose best score beats this submission, ties
			// excluded. With others at 900, 700 and 500, a 700 ranks 2 and earns 5 jade.
			int ranking = 1;
			for (Player other : others)
				if (other.tournamentScore > score)
					ranking++;
			// At most the six best other players are listed. With nobody else on the board, the
			// caller is listed alone.
			if (others.size() > 6)
				others = others.subList(0, 6);
			if (others.isEmpty())
				others.add(me);
			int rewardJade = ranking <= 3 ? TOURNAMENT_JADE[ranking - 1] : 0;
			// Jade is added on each submission ranked 1 to 3.
			me.jade += rewardJade;
			StringBuilder x = new StringBuilder(el("ranking", ranking) + el("reward_jade_count", rewardJade) + el("reward_gold_count", 0)
					+ el("own_jade_count", me.jade) + el("own_gold_count", me.gold));
			for (Player v : others)
				x.append("<item><SevenTournamentVolunteer>").append(el("id", v.id)).append(el("player_id", v.id))
					.append(el("nickname", v.nickname)).append(el("highscore", v.tournamentScore)).append(el("own_gold", v.gold))
					.append(el("created", date(v.tournamentTime))).append("</SevenTournamentVolunteer></item>");
			return reply("OK", "true", x.toString());
		}
		case "/coupons/using/": {
			Coupon c = coupons.get(str(p.get("serial")));
			// One use per serial across all players; the reply carries the new jade balance.
			if (c == null || c.usedBy != null)
				return reply("INVALID_COUPON", "false", "");
			c.usedBy = me;
			me.jade += c.jade;
			return reply("OK", "true", el("own_jade_count", me.jade) + el("coupon_jade_count", c.jade) + el("sponsor_name", c.sponsorName));
		}
		case "/goldmall_items/get/": {
			StringBuilder x = new StringBuilder();
			for (GoldmallItem item : goldmallItems)
				if (item.finished > now) {
					x.append("<item><GoldmallItem>").append(el("id", item.id)).append(el("name", item.name))
						.append(el("spent_gold", item.spentGold)).append(el("image_url", baseUrl() + "/images/goldmall_" + item.id + ".png"))
						.append(el("started", date(item.started))).append(el("finished", date(item.finished)))
						.append("</GoldmallItem><GoldmallPlayer>").append(el("submit_count", submits(item, me)))
						.append(el("winning_probability", probability(item, me))).append("</GoldmallPlayer>")
						.append(el("current_datetime", date(now))).append("</item>");
				}
			return reply("OK", "true", x.toString());
		}
		case "/goldmall_players/submit/": {
			GoldmallItem item = null;
			for (GoldmallItem candidate : goldmallItems)
				if (candidate.id == num(p.get("goldmall_item_id")))
					item = candidate;
			if (item == null)
				return reply("NOT_FOUND", "false", "");
			// Submissions are open from started up to, but not including, finished; each one costs
			// the item's spentGold.
			if (now < item.started || now >= item.finished)
				return reply("NOT_VALID_SUBMIT_TIME", "false", "");
			if (me.gold < item.spentGold)
				return reply("NEED_MORE_GOLD", "false", "");
			me.gold -= item.spentGold;
			item.submits.put(me, submits(item, me) + 1);
			return reply("OK", "true", el("goldmall_item_id", item.id) + el("own_gold", me.gold)
					+ el("submit_count", submits(item, me)) + el("winning_probability", probability(item, me)));
		}
		case "/goldmall_players/inquiry/": {
			// Drawing here means an ended item gets its winner when any player next inquires.
			draw(now);
			StringBuilder x = new StringBuilder();
			for (Winning w : winnings)
				if (w.player == me && !w.confirmed)
					x.append("<item><GoldmallItem>").append(el("id", w.item.id))
						.append(el("winner_image_url", baseUrl() + "/images/winner_" + w.item.id + ".png"))
						.append(el("is_request_delivery_info", String.valueOf(w.deliveryInfo))).append("</GoldmallItem></item>");
			return reply("OK", "true", x.toString());
		}
		case "/goldmall_players/winning_confirm/":
			for (Winning w : winnings)
				if (w.player == me && !w.confirmed && w.item.id == num(p.get("goldmall_item_id"))) {
					w.confirmed = true;
					// Confirming also overwrites the letters with the client's invitation_count,
					// which is echoed back.
					me.letters = num(p.get("invitation_count"));
					return reply("OK", "true", "<Player>" + el("own_jade_count", me.jade) + el("own_gold", me.gold)
							+ el("invitaion_count", me.letters) + "</Player>");
				}
			return reply("NOT_FOUND", "false", "");
		case "/notices/last/":
			if (notices.isEmpty())
				return reply("OK", "true", "");
			Notice n = notices.get(notices.size() - 1);
			return reply("OK", "true", "<item><Notice>" + el("id", n.id) + el("contents", n.contents) + "</Notice></item>");
		case "/events/last/":
			if (events.isEmpty())
				return reply("OK", "true", "");
			return reply("OK", "true", "<Event>" + el("message", events.get(events.size() - 1))
					+ el("link_url", baseUrl() + "/events/page/" + events.size()) + "</Event>");
		case "/invitation_messages/get/": {
			if (invitationMessages.isEmpty())
				return reply("NO_MESSAGE", "false", "");
			String[] m = invitationMessages.get(invitationMessages.size() - 1);
			return reply("OK", "true", "<InvitationMessage>" + el("kakaotalk_message", m[0]) + el("sms_message", m[1]) + "</InvitationMessage>");
		}
		case "/premium_coinsets/get_all/":
		case "/coinsets/get_all/": {
			boolean premium = path.startsWith("/premium");
			// A missing or unparsable sync time parses to null, and then every coinset of the kind
			// is sent.
			Date since = new SimpleDateFormat("yyyyMMddHHmmss").parse(str(p.get("last_sync_datetime")), new ParsePosition(0));
			// Uses the same compact format that last_sync_datetime is parsed with.
			StringBuilder x = new StringBuilder(el("current_datetime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now))));
			for (Coinset c : coinsets)
				if (c.premium == premium && (since == null || c.modified / 1000 > since.getTime() / 1000))
					x.append(premium ? "<item><PremiumCoinset>" : "<item><Coinset>").append(el("id", c.id))
						.append(el(premium ? "premium_coin_orders" : "coin_orders", c.layout))
						.append(premium ? "</PremiumCoinset></item>" : "</Coinset></item>");
			return reply("OK", "true", x.toString());
		}
		default:
			// Null makes handle answer 404.
			return null;
		}
	}

	private Message message(Player from, Player to, int type) {
		Message m = new Message();
		// Shares the id counter, so a message id never equals a player or item id.
		m.id = nextId++;
		m.from = from;
		m.to = to;
		m.type = type;
		m.created = m.modified = System.currentTimeMillis();
		messages.add(m);
		return m;
	}

	private static int submits(GoldmallItem item, Player player) {
		Integer count = item.submits.get(player);
		return count == null ? 0 : count;
	}

	/** The player's share of all submissions to the item, in percent with one decimal. */
	private static String probability(GoldmallItem item, Player player) {
		int total = 0;
		for (int count : item.submits.values())
			total += count;
		// Locale.US keeps '.' as the separator. 3 of 4 submissions gives "75.0", and no
		// submissions at all gives "0.0".
		return String.format(Locale.US, "%.1f", total == 0 ? 0f : submits(item, player) * 100f / total);
	}

	/** Draws a winner, weighted by submissions, for each item whose time is over. */
	private void draw(long now) {
		for (GoldmallItem item : goldmallItems)
			if (!item.drawn && item.finished <= now && !item.submits.isEmpty()) {
				item.drawn = true;
				int total = 0;
				for (int count : item.submits.values())
					total += count;
				// Seeding with the item id makes the draw repeatable for the same submissions.
				int pick = new Random(item.id).nextInt(total);
				for (Map.Entry<Player, Integer> e : item.submits.entrySet())
					if ((pick -= e.getValue()) < 0) {
						Winning w = new Winning();
						w.player = e.getKey();
						w.item = item;
						// A drawn winner is always asked for delivery details.
						w.deliveryInfo = true;
						winnings.add(w);
						break;
					}
			}
	}

	// ---- XML ----

	/** The flat envelope every parser accepts: message and result first, then the payload. */
	static String reply(String message, String result, String payload) {
		// code is always 200 here, even for error messages and 404 replies; message and result
		// carry the outcome.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><code>200</code>" + el("message", message) + el("result", result) + payload + "</root>";
	}

	static String el(String name, Object value) {
		// '&' is escaped first so the entities added after it are not escaped again: "a<b" becomes
		// "a&lt;b".
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	/** yyyy-MM-dd HH:mm:ss in the default time zone, as the client parses it. */
	static String date(long millis) {
		// A new formatter per call, because SimpleDateFormat keeps state and is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static String digits(String phone) {
		// null becomes "", and "+82 10-12" becomes "821012".
		return phone == null ? "" : phone.replaceAll("[^0-9]", "");
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	static int num(String s) {
		try {
			// Missing or non-numeric text counts as 0: " 12 " gives 12, while "1.5" gives 0.
			return Integer.parseInt(str(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
