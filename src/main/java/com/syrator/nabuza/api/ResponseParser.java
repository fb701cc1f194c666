/*
 * Turns XML response strings from the game server into data objects or plain strings, with one
 * static method per response shape. Every method runs the same pull loop. A start tag whose name
 * is in that method's key array becomes the current key and sets isTokenTag. The next TEXT event
 * is stored according to that key, and any end tag clears the flag again. Record elements such as
 * Player, item, Notice or Message start a fresh target object on their start tag, and most list
 * parsers append that object on the matching end tag. Several methods also write straight into
 * GameUtils statics. Any exception sets GameUtils.serverFailed and shows an alert scene, and the
 * partly built result is still returned.
 */
package com.syrator.nabuza.api;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.data.Profile;
import com.syrator.nabuza.data.FriendStore;
import com.syrator.nabuza.data.GiftTournamentVolunteerRanking;
import com.syrator.nabuza.data.ItemInfo;
import com.syrator.nabuza.data.Level;
import com.syrator.nabuza.data.LevelList;
import com.syrator.nabuza.data.Pair;
import com.syrator.nabuza.data.PlayerInfo;
import com.syrator.nabuza.data.PictureItem;
import com.syrator.nabuza.data.PictureList;
import com.syrator.nabuza.data.RankEntry;
import com.syrator.nabuza.data.RankingInfo;
import com.syrator.nabuza.data.SectionList;
import com.syrator.nabuza.data.SlotList;
import com.syrator.nabuza.data.Setting;
import com.syrator.nabuza.data.Size;
import com.syrator.nabuza.data.Stat;
import com.syrator.nabuza.data.StageState;
import com.syrator.nabuza.data.Tag;
import com.syrator.nabuza.data.TagList;
import com.syrator.nabuza.data.TextPair;
import com.syrator.nabuza.data.Thumb;
import com.syrator.nabuza.data.ThumbList;
import com.syrator.nabuza.data.Record;
import com.syrator.nabuza.dialog.ReviewAlertScene;

import java.io.StringReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

final class ResponseParser {


	/**
	 * 플레이어 정보 파싱
	 */
	public static Object parsePlayerInfo(String response) {
		// Only tags whose names match these strings exactly are captured, because containsName
		// compares case-sensitively. The value returned is whatever PlayerInfo p holds when
		// parsing stops. That is the one started at the last Player start tag, or the initial
		// object if no Player element appears.
		String[] keys = {"id", "nickname", "highscore", "own_jade_count", "own_gold", "gold_medal_count", "silver_medal_count", "bronze_medal_count", "invitation_count", "remaining_time", "is_check_highscore", "password", "status_closing_id"};
		// Fields read before any Player element are written into this initial object, which is
		// what the caller gets back when the response has no Player element at all.
		PlayerInfo p = new PlayerInfo();
		SlotList players = new SlotList();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));

			// The first event is START_DOCUMENT, and next() at the bottom of the loop advances
			// exactly one event per pass, so every branch, including the empty ones, moves
			// forward.
			int eventType = parser.getEventType();
			// isTokenTag is cleared at every end tag, so whitespace between sibling elements is
			// never stored under the previous key, because it arrives after a closing tag.
			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
					break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("Player")) {
						// A fresh object per Player keeps one record's fields from carrying over
						// into the next one.
						p = new PlayerInfo();
					}
					// key keeps the exact tag text, and the TEXT branch below compares it
					// case-insensitively against the same names, so every captured key reaches its
					// branch.
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
					break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						// Numeric fields go through Integer.valueOf, so a blank or non-numeric
						// value throws and ends the whole parse; fields read before that stay set.
						// is_check_highscore maps 0 to highscoreUnchecked true and any other number to
						// false.
						if (key.equalsIgnoreCase("id"))
							p.id = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("nickname"))
							p.nickname = value;
						else if (key.equalsIgnoreCase("highscore"))
							p.highscore = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("own_jade_count"))
							p.jade = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("own_gold")) {
							p.gold = Integer.valueOf(value);
							// level is recomputed from gold each time own_gold is read, so it
							// always follows the last own_gold value seen for the current object.
							p.level = GameUtils.levelForValue(p.gold);
						}
						else if (key.equalsIgnoreCase("gold_medal_count"))
							p.goldMedalCount = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("silver_medal_count"))
							p.silverMedalCount = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("bronze_medal_count"))
							p.bronzeMedalCount = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("invitation_count"))
							p.invitationCount = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("remaining_time"))
							p.remainingTime = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("is_check_highscore"))
							GameUtils.highscoreUnchecked = Integer.valueOf(value) == 0 ? true : false;
                        else if (key.equalsIgnoreCase("password")) {
                            if (value != null) {
                                // The password text itself is not kept. Only whether it is
                                // non-empty reaches GameUtils.passwordSet. An empty or absent
                                // element produces no TEXT event, so passwordSet then keeps its
                                // previous value.
                                GameUtils.passwordSet = value.length() != 0;
                            }
                        } else if (key.equalsIgnoreCase("status_closing_id"))
							p.closingStatusId = Integer.valueOf(value);
					}
				}
					break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("Player")) {
						// players gets each finished PlayerInfo on the closing Player tag, while
						// the method's result is p, the last record started.
						players.slots.add(p);
					}
					// Clearing here on every end tag, captured or not, also stops text that
					// follows a nested element from being stored under the outer key.
					isTokenTag = false;
				}
					break;
				}

				// next() throws XmlPullParserException on malformed input and IOException on read
				// errors. Either one leaves the loop through the catch below.
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Every failure is handled the same way: malformed XML, an unparsable number, a null
			// response or a throwing lookup. The trace is printed, GameUtils.serverFailed is set and
			// ReviewAlertScene.show(16, ...) is added to the current scene. The partly filled
			// result is still returned, and nothing read before the failure is rolled back.
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// The caller receives an Object and has to cast it to PlayerInfo. On failure it is the
		// partly filled record.
		return p;
	}

	/**
	 * 플레이어 리스트 파싱
	 */
	public static Object parsePlayerList(String response) {
		// Besides the fields in parsePlayerInfo, this key set adds weekly and last-week scores,
		// the phone number, a push token and last_level. The method returns the whole list of
		// Player records rather than one record.
		String[] keys = {"id", "nickname", "highscore", "weekly_highscore", "phone_number", "own_jade_count", "own_gold", "notificationid", "gold_medal_count", "silver_medal_count", "bronze_medal_count", "last_level", "lastweek_highscore"};
		// This initial object only takes fields read before the first Player tag, and it is not
		// added to the list, because only a Player end tag adds, and that tag always follows a
		// Player start tag that replaced p.
		PlayerInfo p = new PlayerInfo();
		SlotList players = new SlotList();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
					break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("Player"))
						p = new PlayerInfo();
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
					break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();

						if (key.equalsIgnoreCase("id"))
							p.id = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("nickname")) {
							p.nickname = value;
						}
						else if (key.equalsIgnoreCase("highscore"))
							p.highscore = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("weekly_highscore"))
							p.score = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("phone_number")) {
							p.phoneNumber = value;
							// The contact name replaces the server nickname unless the number is
							// the user's own. The replacement lasts only if no nickname element
							// follows phone_number inside the same Player, because a later
							// nickname overwrites it.
							String name = GameUtils.contactNames.get(value);
							if (name != null && !GameUtils.myPhoneNumber.equals(value)) {
								p.nickname = name;
							}
						} else if (key.equalsIgnoreCase("own_jade_count"))
							p.jade = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("own_gold")) {
							p.gold = Integer.valueOf(value);
							p.level = GameUtils.levelForValue(p.gold);
						} else if (key.equalsIgnoreCase("notificationid")) {
							// The notificationid text is stored unchanged as pushToken, with no
							// parsing.
							p.pushToken = value;
						} else if (key.equalsIgnoreCase("gold_medal_count"))
							p.goldMedalCount = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("silver_medal_count"))
							p.silverMedalCount = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("bronze_medal_count"))
							p.bronzeMedalCount = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("lastweek_highscore"))
							p.lastWeekHighscore = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("last_level"))
							p.topLevel = Integer.valueOf(value);
					}
				}
					break;

				case XmlPullParser.END_TAG: {
					// Records enter the list in document order, so slots keeps the server's
					// ordering.
					if (parser.getName().equals("Player"))
						players.slots.add(p);
					isTokenTag = false;
				}
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			// Failures do not propagate as exceptions. Callers learn of them only through
			// GameUtils.serverFailed and the alert scene added below.
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// After a failure the list holds only the Player records closed before it. The record
		// being read when the exception hit is dropped.
		return players;
	}

	/**
	 * Data only
	 */
	public static Object parseStatusMessage(String response) {
		// Returns the text of the last result element that has text, or null when none does. root
		// is a key too, so whitespace right after the root start tag is captured under root and
		// matches no branch.
		String[] keys = {"root", "code", "message", "result"};
		boolean isTokenTag = false;
		String key = null;
		// m stays null when result is missing or empty, because an empty element such as <result/>
		// produces no TEXT event.
		String m = null;;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG: {
						if (parser.getName().equals("root"))
							;
						if (containsName(parser.getName(), keys)) {
							key = parser.getName();
							isTokenTag = true;
						}
					}
					break;

					case XmlPullParser.TEXT: {
						if (isTokenTag) {
							String value = parser.getText();
							if (!key.equalsIgnoreCase("token")) {
								if (key.equalsIgnoreCase("result")) {
									m = value;
								} else if (key.equalsIgnoreCase("message")) {
								}
							}
						}
					}
					break;

					case XmlPullParser.END_TAG: {
						if (parser.getName().equals("root"))
							;
						isTokenTag = false;
					}
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// On failure m holds the result text seen before the error, or null.
		return m;
	}

	public static Object parseLoginTimes(String response) {
		// Each parsed time goes both into the returned Record and into a matching GameUtils field,
		// so the two agree after a successful parse.
		String[] result_keys = {"root", "code", "message", "result", "last_login", "login", "start_game"};
		Record r = new Record();

		// This constructor uses the default locale and time zone, so the epoch milliseconds
		// produced depend on the device's zone setting.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), result_keys)) {
						key = parser.getName();
						isTokenTag = true;
					}

				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							// result text is stored as is in r.result. message text matches its
							// branch but stores nothing.
							if (key.equalsIgnoreCase("result"))
								r.result = value;
							else if (key.equalsIgnoreCase("message"));
							else if (key.equalsIgnoreCase("last_login")) {
								// parse with a ParsePosition returns null instead of throwing when
								// the text does not match the pattern. d.getTime() then throws
								// NullPointerException, which sends control to the catch. Text
								// after a matching prefix is ignored.
								Date d = formatter.parse(value, new  ParsePosition(0));
								// last_login goes to both lastLoginTime fields, login to both loginTime
								// fields, start_game to both startGameTime fields. All three
								// hold epoch milliseconds.
								r.lastLoginTime = d.getTime();
								GameUtils.lastLoginTime = d.getTime();
							} else if (key.equalsIgnoreCase("login")) {
								// Same null-on-mismatch path as last_login: a bad login value ends
								// the parse before loginTime is set anywhere.
								Date d = formatter.parse(value, new  ParsePosition(0));
								r.loginTime = d.getTime();
								GameUtils.loginTime = d.getTime();
							} else if (key.equalsIgnoreCase("start_game")) {
								// start_game fails the same way. Times parsed before it stay set
								// in both the Record and GameUtils.
								Date d = formatter.parse(value, new  ParsePosition(0));
								r.startGameTime = d.getTime();
								GameUtils.startGameTime = d.getTime();
							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// When one timestamp fails, the GameUtils times not yet reached keep whatever they held
		// before this call.
		return r;
	}

	/**
	 * Message only
	 */
	public static Object parseMessageText(String response) {
		String strMessage = null;
		// Returns the last message text, or null when there is none. result text is captured but
		// not returned.
		String[] result_keys = {"root", "code", "message", "result"};
		boolean isTokenTag = false;
		String key = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), result_keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {
								if (key.equalsIgnoreCase("message")) {
									// Each message TEXT overwrites the previous one, so with two
									// message elements the second one's text is returned.
									strMessage = value;
								}

							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// An empty or missing message gives null, and so does a failure that happens before any
		// message text.
		return strMessage;
	}

	/**
	 * Message only
	 */
	public static Object parseGiftTournamentId(String response) {
		// The return value is the last message text. No id element is among the keys, so nothing
		// else is read.
		String[] keys = {"root", "code", "message", "result"};
		boolean isTokenTag = false;
		String key = null;
		String msg = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {
								if (key.equalsIgnoreCase("message")) {
									// msg is replaced on each message TEXT event, so the last
									// message element with text wins.
									msg = value;
								}
							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Returns a String typed as Object, or null.
		return msg;
	}

	public static Object parseResultValue(String response) {
		String strMessage = null;
		// Returns the last result text as a raw string, with no conversion. message is captured
		// but stores nothing.
		String[] result_keys = {"root", "code", "message", "result"};
		boolean isTokenTag = false;
		String key = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), result_keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (key.equalsIgnoreCase("result")) {
								// A later result element replaces an earlier one's text.
								strMessage = value;

							} else if (key.equalsIgnoreCase("message")) {

							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Null when no result text was seen, including after a failure that came first.
		return strMessage;
	}

	public static Object parseResultText(String response) {
		String strMessage = null;
		// token is a key here, so its text is captured and then skipped by the token check below.
		// result is the only value returned.
		String[] keys = {"root", "token", "result", "message"};
		boolean isTokenTag = false;
		String key = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						// The token check keeps token text from ever reaching strMessage, even
						// though token is captured.
						if (!key.equalsIgnoreCase("token")) {
							if (key.equalsIgnoreCase("result")) {
								strMessage = value;
							} else if (key.equalsIgnoreCase("message")) {
							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Null when the response has no result text.
		return strMessage;
	}

	public static Object parseVersion(String response) {
		String strMessage = null;
		// Only version text is returned. token, result and message are captured so their text
		// lands in an empty branch.
		String[] keys = {"root", "token", "result", "message", "version"};
		boolean isTokenTag = false;
		String key = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}

				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						// Only the version branch stores anything, so no token check is needed
						// before it.
						if (key.equalsIgnoreCase("version")) {
							strMessage = value;
						} else if (key.equalsIgnoreCase("result")) {
						} else if (key.equalsIgnoreCase("message")) {
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Returns the version as the raw string from the response, or null when it is missing or
		// the parse failed.
		return strMessage;
	}

	/**
	 * A linear, case-sensitive scan of the key array that returns false for an empty array. It is
	 * called only on START_TAG events, where getName returns the element's local name.
	 */
	private static boolean containsName(String _name, String[] _list) {
		for(String k : _list) {
			if(_name.equals(k))
				return true;
		}
		return false;
	}

	/**
	 * Builds a CoinSetResponse from item elements. Each item becomes a StageState whose id is
	 * the id and whose orders is the premium_coin_orders text. current_datetime goes to the response
	 * itself, not to an item.
	 */
	public static Object parsePremiumCoinsetList(String response) {
		// PremiumCoinset is captured, but only the item tag starts and ends a record, so id and
		// premium_coin_orders belong to whichever item is open.
		String[] keys = {"code", "message", "result", "item", "PremiumCoinset", "id", "premium_coin_orders", "current_datetime"};
		// Fields read before the first item go into this initial StageState, which is not added to
		// coins.
		StageState coinSet = new StageState();
		CoinSetResponse coinSets = new CoinSetResponse();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));

			int eventType = parser.getEventType();
			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {

				}
				break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("item"))
						coinSet = new StageState();
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}

				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();

						if (key.equalsIgnoreCase("code")) {

						} else if (key.equalsIgnoreCase("message")) {

						} else if (key.equalsIgnoreCase("result")) {

						} else if (key.equalsIgnoreCase("id")) {
							// An id that is not a plain integer throws and ends the parse, and
							// coins keeps only the items closed before it.
							coinSet.id = Integer.valueOf(value);
						} else if (key.equalsIgnoreCase("premium_coin_orders")) {
							coinSet.orders = value;
						} else if (key.equalsIgnoreCase("current_datetime")) {
							// syncTime is kept as raw text with no date parsing, unlike the
							// timestamps in parseLoginTimes.
							coinSets.syncTime = value;
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("item")) {

						// coinSet still refers to the added entry after this point. An id or
						// orders value read after this end tag and before the next item start
						// would change the entry already in the list.
						coinSets.coins.add(coinSet);
						new StringBuilder("ADD ITEM : ").append(coinSet.orders);
					}

					isTokenTag = false;
				}
				break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// The caller gets the CoinSetResponse even after a failure, with whatever items and
		// syncTime were read.
		return coinSets;
	}

	/**
	 * Same layout as parsePremiumCoinsetList, but reads coin_orders instead of premium_coin_orders into each
	 * item's orders.
	 */
	public static Object parseCoinsetList(String response) {
		// Coinset is captured but stores nothing. A premium_coin_orders element is not a key here,
		// so its text is ignored.
		String[] keys = {"code", "message", "result", "item", "Coinset", "id", "coin_orders", "current_datetime"};
		StageState coinSet = new StageState();
		CoinSetResponse coinSets = new CoinSetResponse();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));

			int eventType = parser.getEventType();
			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					// A new StageState per item keeps the fields of consecutive items apart.
					if (parser.getName().equals("item")) {
						coinSet = new StageState();
					}

					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();

						// code, message and result are captured so their text matches an empty
						// branch rather than a field branch.
						if (key.equalsIgnoreCase("code")) {

						} else if (key.equalsIgnoreCase("message")) {

						} else if (key.equalsIgnoreCase("result")) {

						} else if (key.equalsIgnoreCase("id")) {
							coinSet.id = Integer.valueOf(value);
						} else if (key.equalsIgnoreCase("coin_orders")) {
							coinSet.orders = value;
						} else if (key.equalsIgnoreCase("current_datetime")) {
							coinSets.syncTime = value;
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("item")) {

						// Items are appended in document order when each item closes.
						coinSets.coins.add(coinSet);
						new StringBuilder("ADD ITEM : ").append(coinSet.orders);
					}
					isTokenTag = false;
				}
				break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// On failure the result holds the items closed so far, and syncTime only if
		// current_datetime came before the error.
		return coinSets;
	}

	/**
	 * Each SevenTournamentVolunteer element becomes a RankEntry in the returned SectionList.
	 * ranking and the reward and own counts are not per entry. They go straight into
	 * GameUtils.tournamentResult, so the last such element in the document wins.
	 */
	public static Object parseVolunteers(String response) {
		// own_gold is stored per entry in p.gold, while own_jade_count and own_gold_count go to
		// the shared tournament result. The similar names lead to different destinations.
		String[] keys = {"id", "player_id", "highscore", "created", "nickname", "own_gold", "ranking", "reward_jade_count", "reward_gold_count", "own_jade_count", "own_gold_count"};
		// Fields read before the first SevenTournamentVolunteer go into this object, which is not
		// added to the list.
		RankEntry p = new RankEntry();
		SectionList players = new SectionList();
		players.sections = new ArrayList<RankEntry>();
		// The reset happens before the try, so even a failed or empty response leaves a fresh
		// RankingInfo with default values in place of the previous one.
		GameUtils.tournamentResult = new RankingInfo();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));

			int eventType = parser.getEventType();
			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					// A fresh RankEntry per volunteer element keeps each entry's id, score and
					// name separate.
					if (parser.getName().equals("SevenTournamentVolunteer"))
						p = new RankEntry();
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}

				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();

						if (key.equalsIgnoreCase("id"))
							p.id = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("player_id"))
							p.userId = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("highscore"))
							p.score = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("created"))
							p.created = value;
						else if (key.equalsIgnoreCase("nickname"))
							p.name = value;
						else if (key.equalsIgnoreCase("own_gold"))
							p.gold = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("ranking"))
							GameUtils.tournamentResult.ranking = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("reward_jade_count"))
							GameUtils.tournamentResult.jewelReward = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("reward_gold_count"))
							GameUtils.tournamentResult.goldReward = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("own_jade_count"))
							GameUtils.tournamentResult.jewels = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("own_gold_count"))
							GameUtils.tournamentResult.gold = Integer.valueOf(value);
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("SevenTournamentVolunteer")) {
						// Entries are added in document order, so any ranking order is whatever
						// the server sent.
						players.sections.add(p);
					}
					isTokenTag = false;
				}
				break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Returns the SectionList, and the shared ranking data is read from
		// GameUtils.tournamentResult instead.
		return players;
	}

	/**
	 * Returns a Size whose type is the type value and whose ranking is the ranking value. A new
	 * Size is started at each GiftTournamentVolunteer, so only the last one is returned.
	 */
	public static Object parseGiftTournamentVolunteer(String response) {
		// root, code, message and result are captured but store nothing. Only type and ranking are
		// stored, both through Integer.valueOf.
		String[] keys = {"root", "code", "message", "result", "GiftTournamentVolunteer", "type", "ranking"};
		// Returned with default fields when no type or ranking text appears.
		Size s = new Size();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					// Replacing s at each GiftTournamentVolunteer start drops values read from
					// earlier elements.
					if (parser.getName().equals("GiftTournamentVolunteer"))
						s = new Size();
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {
								if (key.equalsIgnoreCase("message")) {

								} else if (key.equalsIgnoreCase("type")) {
									// A non-numeric type throws, ends the parse and leaves ranking
									// at whatever it had.
									s.type = Integer.valueOf(value);
								}
								else if (key.equalsIgnoreCase("ranking")) {
									s.ranking= Integer.valueOf(value);
								}
							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("GiftTournamentVolunteer"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// The caller gets a Size even on failure, with the fields read before the error.
		return s;
	}

	public static Object parseGiftTournamentIdText(String response) {
		// Returns the last gift_tournament_id text as a string. It is not converted to a number
		// here, so a non-numeric id does not fail.
		String[] keys = {"root", "code", "message", "result", "gift_tournament_id"};
		boolean isTokenTag = false;
		String key = null;
		// m stays null when gift_tournament_id is missing or empty.
		String m = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();


			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {
								if (!key.equalsIgnoreCase("message")) {
									// Only this innermost branch stores a value. All other
									// captured keys fall through the nested checks without effect.
									if (key.equalsIgnoreCase("gift_tournament_id")) {
										m = value;
									}
								}
							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Null after a failure that happened before the id text.
		return m;
	}

	/**
	 * Returns a TextPair with the message text as message and link_url as linkUrl.
	 */
	public static Object parseLastEvent(String response) {
		// message and link_url are the only stored values. item and Event are captured but store
		// nothing, so whitespace after their start tags is discarded.
		String[] keys = {"root", "code", "message", "result", "item", "Event", "link_url"};
		// A single TextPair takes every value, so with several Event elements the last message and
		// the last link_url win, even if they come from different elements.
		TextPair p = new TextPair();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();

			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("InvitationMessage"));
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}

				}
				break;

				case XmlPullParser.TEXT:
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {

								if (key.equalsIgnoreCase("message")) {
									// The message element here is the same one the single-value
									// parsers return, so a response-level message and an event
									// message share this field.
									p.message = value;
								} else if (key.equalsIgnoreCase("link_url"))
									p.linkUrl = value;
							}
						}
					}
					break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("InvitationMessage"));
					isTokenTag = false;
				}
				break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Returned with null fields when neither element has text.
		return p;
	}

	/**
	 * Returns a Profile used as a holder: message goes to message, kakaotalk_message to
	 * kakaoMessage, sms_message to smsMessage.
	 */
	public static Object parseInvitationMessages(String response) {
		// InvitationMessage is captured only as a container. The three message texts are read
		// wherever they appear, and the last of each name wins.
		String[] keys = {"root", "code", "message", "result", "InvitationMessage", "kakaotalk_message", "sms_message"};
		// One Profile takes all values, and its other fields keep their defaults.
		Profile p = new Profile();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();

			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("InvitationMessage"));
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}

				}
				break;

				case XmlPullParser.TEXT:
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {

								if (key.equalsIgnoreCase("message")) {
									// A response-level message and any message inside
									// InvitationMessage both land here, and the later one wins.
									p.message = value;
								} else if (key.equalsIgnoreCase("kakaotalk_message"))
									p.kakaoMessage = value;
								else if (key.equalsIgnoreCase("sms_message"))
									p.smsMessage = value;
							}
						}
					}
					break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("InvitationMessage"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// After a failure the caller gets the messages read before the error.
		return p;
	}

	/**
	 * Returns a Setting holding message in message, own_jade_count in ownJade, own_gold in ownGold and
	 * invitaion_count in invitationCount.
	 */
	public static Object parseGoldmallPlayer(String response) {
		// Only tags with exactly these names are captured. Player is captured but stores nothing,
		// and the gold mall fields are read wherever they appear.
		String[] keys = {"root", "code", "message", "result", "Player", "own_jade_count", "own_gold", "invitaion_count"};

		// One Setting collects every value, so repeated elements overwrite earlier ones.
		Setting d = new Setting();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();

			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("GoldmallItem"));
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}

				}
				break;

				case XmlPullParser.TEXT:
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {

								// message is stored as text. The numeric fields go through
								// Integer.valueOf, so blank or non-numeric text ends the parse.
								if (key.equalsIgnoreCase("message")) {
									d.message = value;
								} else if (!key.equalsIgnoreCase("result") && !key.equalsIgnoreCase("Player")) {
									if (key.equalsIgnoreCase("own_jade_count")) {
										d.ownJade = Integer.valueOf(value);
									} else if (key.equalsIgnoreCase("own_gold")) {
										d.ownGold = Integer.valueOf(value);
										// Reading own_gold or invitaion_count clears
										// GameUtils.goldMallInquiryPending; own_jade_count alone does not.
										GameUtils.goldMallInquiryPending = false;
									} else if (key.equalsIgnoreCase("invitaion_count")) {
										d.invitationCount = Integer.valueOf(value); // 초대요청사용된 인원수
										GameUtils.goldMallInquiryPending = false;
									}
								}
							}
						}
					}
					break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("GoldmallItem"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// goldMallInquiryPending is cleared as soon as own_gold or invitaion_count is read, even
		// if a later field then fails to parse.
		return d;
	}

	/**
	 * Collects entries into a ThumbList. id goes to id, winner_image_url to winnerImageUrl, and
	 * is_request_delivery_info to requestDeliveryInfo as raw text.
	 */
	public static Object parseGoldmallItems(String response) {
		// Records are opened and closed by the exact name GoldmallItem. Because containsName
		// compares case-sensitively, that start tag is not the GoldMallItem entry in this key
		// array and does not become the key.
		String[] keys = {"root", "code", "message", "result", "GoldMallItem", "id", "winner_image_url", "is_request_delivery_info"};

		Thumb a = new Thumb();
		ThumbList thumbList = new ThumbList();
		// enterList is true only between a GoldmallItem start tag and its end tag.
		boolean enterList = false;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();

			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {

				}
				break;

				case XmlPullParser.START_TAG: {
					// Each GoldmallItem gets a fresh Thumb, and entering it allows ids to be
					// stored.
					if (parser.getName().equals("GoldmallItem")) {
						a = new Thumb();
						enterList = true;
					}

					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}

				}
				break;

				case XmlPullParser.TEXT:
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token") && !key.equalsIgnoreCase("result") && !key.equalsIgnoreCase("message")) {
							if (key.equalsIgnoreCase("result") || key.equalsIgnoreCase("item")) {
							} else if (key.equalsIgnoreCase("id")) {
								// enterList keeps an id outside a GoldmallItem from overwriting
								// the current item's id.
								if (enterList)
									a.id = Integer.valueOf(value);
							}  else if (key.equalsIgnoreCase("is_request_delivery_info")) {
								// requestDeliveryInfo is not gated by enterList. Outside an item
								// it writes into the Thumb created last, which may already be in
								// the list.
								a.requestDeliveryInfo = value;
							} else if (key.equalsIgnoreCase("winner_image_url")) {
								// winnerImageUrl is also not gated, so a stray winner_image_url
								// lands on the last Thumb created.
								a.winnerImageUrl = value;
								// Any winner_image_url text clears GameUtils.goldMallInquiryPending.
								GameUtils.goldMallInquiryPending = false;
							}
						}
					}
					break;

				case XmlPullParser.END_TAG: 
					if (parser.getName().equals("GoldmallItem")) {
						// Thumbs are appended in document order, and clearing enterList stops
						// later ids from changing the added entry.
						thumbList.thumbs.add(a);
						enterList = false;
					}
					isTokenTag = false;
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// On failure the list holds only the items closed before the error.
		return thumbList;
	}

	/**
	 * Each Notice becomes a Tag with id as id and contents as text, added on the closing Notice
	 * tag in document order.
	 */
	public static Object parseNotices(String response) {
		// root, code, message, result, item and Notice are captured but store nothing. Only id and
		// contents fill a Tag.
		String[] keys = {"root", "code", "message", "result", "item", "Notice", "id", "contents"};
		// Fields read before the first Notice go into this object, which is not added to the list.
		Tag a = new Tag();
		TagList tagList = new TagList();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();

			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {

				}
				break;

				case XmlPullParser.START_TAG: {
					// A fresh Tag per Notice keeps each notice's id and text apart.
					if (parser.getName().equals("Notice")) {
						a = new Tag();
					}

					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}

				}
				break;

				case XmlPullParser.TEXT:
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token") && !key.equalsIgnoreCase("result") && !key.equalsIgnoreCase("message")) {
							if (key.equalsIgnoreCase("result") || key.equalsIgnoreCase("item") || key.equalsIgnoreCase("Notice")) {
							} else if (key.equalsIgnoreCase("id")) {
								// a still refers to the last added Tag after its end tag, so an id
								// outside any Notice changes that entry.
								a.id = Integer.valueOf(value);
							} else if (key.equalsIgnoreCase("contents")) {
								a.text = value;
							}
						}
					}
					break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("Notice")) {
						// Tags are appended in document order, so tags keeps the server's
						// ordering.
						tagList.tags.add(a);
					}
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Returns the TagList with the notices closed before any failure.
		return tagList;
	}

	/**
	 * Returns one Stat. message goes to message, own_gold to ownGold, submit_count to submitCount,
	 * winning_probability to winningProbability as text, and goldmall_item_id to itemId.
	 */
	public static Object parseGoldmallStatus(String response) {
		// players is captured but stores nothing. All stored values go into one Stat, so repeated
		// elements overwrite earlier ones.
		String[] keys = {"root", "code", "message", "result", "players", "own_gold", "submit_count", "winning_probability", "goldmall_item_id"};
		// Fields missing from the response keep this object's defaults.
		Stat a = new Stat();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();

			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {

				}
				break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}

				}
				break;

				case XmlPullParser.TEXT:
					if (isTokenTag) {
						String value = parser.getText();
						// result and token text are skipped, and every other captured key goes to
						// the chain below.
						if (!key.equalsIgnoreCase("token") && !key.equalsIgnoreCase("result")) {
							if (key.equalsIgnoreCase("message")) {
								a.message = value;
							} else if (key.equalsIgnoreCase("own_gold")) {
								// own_gold, submit_count and goldmall_item_id must be plain
								// integers, or the parse ends with serverFailed set.
								a.ownGold = Integer.valueOf(value);
							} else if (key.equalsIgnoreCase("submit_count")) {
								a.submitCount = Integer.valueOf(value);
							} else if (key.equalsIgnoreCase("winning_probability")) {
								a.winningProbability = value;
							} else if (key.equalsIgnoreCase("goldmall_item_id")) {
								a.itemId = Integer.valueOf(value);
							}
						}
					}
					break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// The caller gets the Stat even after a failure, with the fields read so far.
		return a;
	}

	/**
	 * Each item element becomes a PictureItem, and timestamps use the same pattern and default
	 * time zone as parseLoginTimes. started goes to startTime, finished to finishTime,
	 * current_datetime to serverTime. spent_gold goes to spentGold, submit_count to submitCount,
	 * winning_probability to winningProbability.
	 */
	public static Object parseGoldmallItem(String response) {
		// Fields read before the first item go into this initial PictureItem, which is not added.
		PictureItem a = new PictureItem();
		PictureList pictureList = new PictureList();
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();

			// name goes to title and term_day to termDays. GoldmallItem and GoldmallPlayer are
			// captured but only act as containers, because records are bounded by item.
			String[] result_keys = {"root", "code", "message", "result", "item", "GoldmallItem", "id", "name",
					"spent_gold", "image_url", "started", "term_day", "GoldmallPlayer", "submit_count", 
					"winning_probability", "finished", "current_datetime" };
			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					// A fresh PictureItem per item keeps the fields of consecutive items apart.
					if (parser.getName().equals("item"))
						a = new PictureItem();

					if (containsName(parser.getName(), result_keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {
								if (!key.equalsIgnoreCase("message")) {
									if (key.equalsIgnoreCase("id")) {
										a.id = Integer.valueOf(value);
									} else if (key.equalsIgnoreCase("name")) {
										a.title = value;
									} else if (key.equalsIgnoreCase("spent_gold")) {
										a.spentGold = Integer.valueOf(value);
									} else if (key.equalsIgnoreCase("image_url")) {
										a.imageUrl = value;
									} else if (key.equalsIgnoreCase("started")) {
										// A timestamp that does not match makes parse return null.
										// getTime then throws, and the parse ends with
										// serverFailed set and the current item dropped.
										Date d = formatter.parse(value, new  ParsePosition(0));
										a.startTime = d.getTime();
									} else if (key.equalsIgnoreCase("finished")) {
										Date d = formatter.parse(value, new  ParsePosition(0));
										a.finishTime = d.getTime();
									} else if (key.equalsIgnoreCase("current_datetime")) {
										// serverTime is set on whichever PictureItem a holds. A
										// current_datetime outside any item lands in the last item
										// added, or in the initial object if none was added.
										Date d = formatter.parse(value, new  ParsePosition(0));
										a.serverTime = d.getTime();
									} else if (key.equalsIgnoreCase("term_day")) {
										a.termDays = Integer.valueOf(value);
									} else if (key.equalsIgnoreCase("submit_count")) {
										a.submitCount = Integer.valueOf(value);
									} else if (key.equalsIgnoreCase("winning_probability")) {
										a.winningProbability = value;
									}
								}
							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("item")) {
						// Items are appended in document order when each item closes.
						pictureList.pictures.add(a);
					}
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// On failure the list holds the items closed before the error.
		return pictureList;
	}

	/**
	 * Returns an ItemInfo: message in message, own_jade_count in ownJade, coupon_jade_count in couponJade,
	 * sponsor_name in sponsorName.
	 */
	public static Object parseJadeInfo(String response) {
		// message and sponsor_name are stored as text, and the two jade counts as integers.
		String[] keys = {"root", "code", "message", "result", "own_jade_count", "coupon_jade_count", "sponsor_name"};

		ItemInfo obj = new ItemInfo();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					// root is the document element, so this replaces the initial object once, at
					// the start of the parse.
					if (parser.getName().equals("root"))
						obj = new ItemInfo();
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}

				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();

						if (!key.equalsIgnoreCase("token")) {
							// result text matches the empty branch, so only message and the item
							// fields are stored.
							if (key.equalsIgnoreCase("result"))
								;
							else if (key.equalsIgnoreCase("message"))
								obj.message = value;
							else if (key.equalsIgnoreCase("own_jade_count"))
								obj.ownJade = Integer.valueOf(value);
							else if (key.equalsIgnoreCase("coupon_jade_count"))
								obj.couponJade = Integer.valueOf(value);
							else if (key.equalsIgnoreCase("sponsor_name"))
								obj.sponsorName = value;
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Fields whose elements are missing keep this ItemInfo's defaults.
		return obj;
	}

	public static Object parseRecommendationCount(String response) {
		String m = null;
		// Returns recommendation_count as text. It is not converted to a number, so a non-numeric
		// value does not fail here.
		String[] keys = {"root", "code", "message", "result", "recommendation_count"};
		boolean isTokenTag = false;
		String key = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT:
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {
								if (!key.equalsIgnoreCase("message")) {
									if (key.equalsIgnoreCase("recommendation_count")) {
										// A later recommendation_count element replaces an earlier
										// one.
										m = value;
									}
								}
							}
						}
					}
					break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Null when the element is missing, empty or not reached before a failure.
		return m;
	}

	public static Object parseAuthNumber(String response) {
		String m = null;
		// result and auth_number both write m, so whichever comes later in the document is the
		// value returned.
		String[] keys = {"root", "code", "message", "result", "auth_number"};
		boolean isTokenTag = false;
		String key = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT:
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (key.equalsIgnoreCase("result")) {
								// For result then auth_number, the auth_number text wins. If
								// auth_number is absent, the result text is returned instead.
								m = value;
							} else if (key.equalsIgnoreCase("message")) {
							}
							else if (key.equalsIgnoreCase("auth_number")) {
								// An empty auth_number produces no TEXT event, so the earlier
								// result text survives.
								m = value;
							}
						}
					}
					break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// The caller cannot tell from the string alone whether it came from result or auth_number.
		return m;
	}

	public static Object parseVolunteerRanking(String response) {
		// root, code, message, result and GiftTournamentVolunteer are captured but store nothing.
		// Only the five ranking fields are stored.
		String[] keys = {"root", "code", "message", "result", "GiftTournamentVolunteer", "total_average", "own_entries_count", "total_highscore", "nickname", "own_gold"};
		// Returned with default fields when no matching element has text.
		GiftTournamentVolunteerRanking p = new GiftTournamentVolunteerRanking();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));

			int eventType = parser.getEventType();
			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					// A new object per GiftTournamentVolunteer means the returned ranking holds
					// only the last such element's fields.
					if (parser.getName().equals("GiftTournamentVolunteer"))
						p = new GiftTournamentVolunteerRanking();
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT:
					if (isTokenTag) {
						String value = parser.getText();
						// The cast truncates toward zero, so 12.7 becomes 12 and -3.5 becomes -3.
						// Out-of-range values clamp to the nearest int bound, and NaN becomes 0.
						if (key.equalsIgnoreCase("total_average"))
							p.totalAverage = (int) Float.parseFloat(value);
						else if (key.equalsIgnoreCase("own_entries_count"))
							p.ownEntriesCount = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("total_highscore"))
							p.totalHighscore = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("nickname"))
							p.nickname = value;
						else if (key.equalsIgnoreCase("own_gold"))
							p.ownGold = Integer.valueOf(value);
					}
					break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("GiftTournamentVolunteer")) {

					}
					isTokenTag = false;
				}
				break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// After a failure the caller gets the fields of the current element read before the error.
		return p;
	}

	public static Object parseGiftTournament(String response) {
		// nickname, highscore and gold are stored on the same FriendStore as the tournament
		// fields, and the last value of each name wins.
		String[] keys = {"root", "code", "message", "result", "GiftTournament", "id", "title", "launcher_image_url", 
				"day_count", "started", "finished", 
				"is_active", "created", "nickname", "highscore", "gold"};
		// Fields read before the first GiftTournament go into this initial object.
		FriendStore info = new FriendStore();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));

			int eventType = parser.getEventType();
			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					// A new FriendStore per GiftTournament means only the last tournament element
					// is returned.
					if (parser.getName().equals("GiftTournament"))
						info = new FriendStore();
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT:
					if (isTokenTag) {
						String value = parser.getText();
						// started and finished must be at least 6 characters long. A shorter value
						// makes substring throw, which ends the parse through the catch. A
						// 19-character value keeps its first 13 characters before the suffix.
						if (key.equalsIgnoreCase("id"))
							info.id = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("title"))
							info.title = value;
						else if (key.equalsIgnoreCase("launcher_image_url"))
							info.imageUrl = value;
						else if (key.equalsIgnoreCase("day_count"))
							info.dayCount = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("started"))
							info.started = value.substring(0, value.length() - 6) + "시"; // drop ":mm:ss" and append the hour suffix
						else if (key.equalsIgnoreCase("finished"))
							info.finished = value.substring(0, value.length() - 6) + "시";
						else if (key.equalsIgnoreCase("is_active"))
							info.active = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("created"))
							info.created = value;
						else if (key.equalsIgnoreCase("nickname"))
							info.nickname = value;
						else if (key.equalsIgnoreCase("highscore"))
							info.highscore = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("gold"))
							info.gold = Integer.valueOf(value);
					}
					break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("GiftTournament"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Returns the last GiftTournament read, partly filled if a failure interrupted it.
		return info;
	}

	public static Object parseResultFlag(String response) {
		String strMessage = null;
		// Returns the last result text, the same way parseResultValue does.
		String[] result_keys = {"root", "code", "message", "result"};
		boolean isTokenTag = false;
		String key = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), result_keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (key.equalsIgnoreCase("result")) {
								// Each result TEXT overwrites the previous one, and message
								// matches the empty branch.
								strMessage = value;

							} else if (key.equalsIgnoreCase("message")) {

							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Null when no result text was seen before the end or a failure.
		return strMessage;
	}

	public static Object parseMessageField(String response) {
		String strMessage = null;
		// Returns the last message text. result is captured but its text is skipped.
		String[] result_keys = {"root", "code", "message", "result"};
		boolean isTokenTag = false;
		String key = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), result_keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {
								if (key.equalsIgnoreCase("message")) {
									// An empty <message/> produces no TEXT event, so strMessage
									// keeps its earlier value or null.
									strMessage = value;
								}

							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Null when the response has no message text.
		return strMessage;
	}

	public static Object parseMessageOnly(String response) {
		String strMessage = null;
		// The same single-value read as parseMessageField: last message text, or null.
		String[] result_keys = {"root", "code", "message", "result"};
		boolean isTokenTag = false;
		String key = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), result_keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {
								if (key.equalsIgnoreCase("message")) {
									// A second message element replaces the first one's text.
									strMessage = value;
								}

							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// On failure the message seen before the error is still returned.
		return strMessage;
	}

	public static Object parseMessageValue(String response) {
		String strMessage = null;
		// Returns the last message text, reading the same way as parseMessageOnly.
		String[] result_keys = {"root", "code", "message", "result"};
		boolean isTokenTag = false;
		String key = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), result_keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {
								if (key.equalsIgnoreCase("message")) {
									// Only message text reaches strMessage. root, code and result
									// text are ignored.
									strMessage = value;
								}

							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Returns a String typed as Object, or null.
		return strMessage;
	}

	/**
	 * Each Message becomes a Level in the returned LevelList. code is list-wide and goes to
	 * info.code, not to a message.
	 */
	public static Object parseInbox(String response) {
		// code is list-wide and set on info, while every other captured field belongs to the Level
		// currently open.
		LevelList info = new LevelList();
		// Fields read before the first Message go into this object, which is not added to
		// info.items.
		Level a = new Level();
		// Only tags with exactly these names are captured. Message is a record boundary but is not
		// a key.
		String[] result_keys = {"id", "sent_player_id", "nickname", "own_gold", "received_player_id", "type", "is_used", "modified", "created", "code"};

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			boolean isTokenTag = false;

			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					// A fresh Level per Message keeps each message's sender and gift fields apart.
					if (parser.getName().equals("Message"))
						a = new Level();
					if (containsName(parser.getName(), result_keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();

						// is_used of 1 means unused is false; any other number makes it true.
						// sent_player_id lands in senderId, received_player_id in receiverId, own_gold in
						// senderGold and type in giftType.
						if (key.equalsIgnoreCase("id"))
							a.id = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("code"))
							info.code = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("sent_player_id"))
							a.senderId = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("nickname"))
							a.sender = value;
						else if (key.equalsIgnoreCase("own_gold"))
							a.senderGold = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("received_player_id"))
							a.receiverId = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("type"))
							a.giftType = Integer.valueOf(value);
						else if (key.equalsIgnoreCase("is_used"))
							a.unused = Integer.valueOf(value) == 1 ? false : true;
						else if (key.equalsIgnoreCase("modified"))
							a.modified = value;
						else if (key.equalsIgnoreCase("created"))
							a.created = value;
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("Message")) {
						// Levels are appended in document order when each Message closes.
						info.items.add(a);
					}

					isTokenTag = false;
				}
				break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// On failure the list holds the messages closed so far, and info.code holds the code only
		// if it came before the error.
		return info;
	}

	public static Object parseInfoMessage(String response) {
		String strMessage = null;
		// Returns the last message text, or null. result text is skipped.
		String[] result_keys = {"root", "code", "message", "result"};
		boolean isTokenTag = false;
		String key = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), result_keys)) {
						key = parser.getName();
						isTokenTag = true;
					}
				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {
								if (key.equalsIgnoreCase("message")) {
									// A later message element replaces an earlier one.
									strMessage = value;
								}

							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// Null when no message text was seen before the end or a failure.
		return strMessage;
	}

	public static Object parseErrorMessage(String response) {
		String strMessage = null;
		// Returns the last message text the same way parseInfoMessage does. result and code are
		// not returned.
		String[] result_keys = {"root", "code", "message", "result"};
		boolean isTokenTag = false;
		String key = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT: {
				}
				break;

				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), result_keys)) {
						key = parser.getName();
						isTokenTag = true;
					}

				}
				break;

				case XmlPullParser.TEXT: {
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							if (!key.equalsIgnoreCase("result")) {
								if (key.equalsIgnoreCase("message")) {
									// An empty message element leaves strMessage unchanged.
									strMessage = value;
								}

							}
						}
					}
				}
				break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// On failure the caller gets the message read before the error, or null.
		return strMessage;
	}

	/**
	 * Returns a Pair with message as message and result as result. Either stays unset when its
	 * element is missing.
	 */
	public static Object parseResultMessage(String response) {
		// root and code are captured but store nothing. Only result and message fill the Pair.
		String[] keys = {"root", "code", "message", "result"};
		// Both fields keep their defaults when their elements are missing or empty.
		Pair p = new Pair();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();

			boolean isTokenTag = false;
			String key = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if (parser.getName().equals("root"));
					if (containsName(parser.getName(), keys)) {
						key = parser.getName();
						isTokenTag = true;
					}

				}
				break;

				case XmlPullParser.TEXT:
					if (isTokenTag) {
						String value = parser.getText();
						if (!key.equalsIgnoreCase("token")) {
							// A later result or message element overwrites the earlier value of
							// the same name.
							if (key.equalsIgnoreCase("result"))
								p.result = value;
							else if (key.equalsIgnoreCase("message"))
								p.message = value;
						}
					}
					break;

				case XmlPullParser.END_TAG: {
					if (parser.getName().equals("root"));
					isTokenTag = false;
				}
				break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			GameUtils.serverFailed = true;

			Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true);
		}

		// After a failure the Pair holds whichever of the two values was read before the error.
		return p;
	}
}
