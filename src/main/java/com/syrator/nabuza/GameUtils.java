/*
 * Holds the game's process-wide state as static fields, along with helpers that read and write it.
 * This state covers session flags, the player records list, contact names and the current phone
 * number. Player records are looked up by id to resolve levels, display names and push tokens, and
 * they can be sorted into ranks. Phone numbers from contacts and the SIM are normalized with
 * libphonenumber to E.164 digits with the '+' removed, so they can serve as keys into
 * contactNames. Preference, telephony and version helpers all read the static appContext, so a
 * GameUtils(Context) must be constructed before any of them run. resetAll returns most fields and
 * scene singletons to their starting values.
 */
package com.syrator.nabuza;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.syrator.nabuza.custom.CountryProvider;
import com.syrator.nabuza.data.IntegerList;
import com.syrator.nabuza.data.PlayerInfo;
import com.syrator.nabuza.data.RankEntry;
import com.syrator.nabuza.data.RankingInfo;
import com.syrator.nabuza.data.SectionList;
import com.syrator.nabuza.data.TextPair;
import com.syrator.nabuza.dialog.AlertView;
import com.syrator.nabuza.dialog.BadgeMenuButton;
import com.syrator.nabuza.dialog.ConfirmScene;
import com.syrator.nabuza.dialog.CountBadge;
import com.syrator.nabuza.dialog.CountdownButton;
import com.syrator.nabuza.dialog.CouponResultScene;
import com.syrator.nabuza.dialog.EventBonusPopup;
import com.syrator.nabuza.dialog.GoldButton;
import com.syrator.nabuza.dialog.JewelButton;
import com.syrator.nabuza.dialog.LevelScene;
import com.syrator.nabuza.dialog.MainMenuButton;
import com.syrator.nabuza.dialog.MidMenuButton;
import com.syrator.nabuza.dialog.NavButton;
import com.syrator.nabuza.dialog.ReviewAlertScene;
import com.syrator.nabuza.dialog.ShopMenuButton;
import com.syrator.nabuza.dialog.SpeedButton;
import com.syrator.nabuza.invitation.CoinShopScene;
import com.syrator.nabuza.invitation.CouponScene;
import com.syrator.nabuza.invitation.GemShopScene;
import com.syrator.nabuza.invitation.InvitationScene;
import com.syrator.nabuza.invitation.LetterScene;
import com.syrator.nabuza.invitation.SettingsScene;
import com.syrator.nabuza.custom.BackgroundBoard;
import com.syrator.nabuza.custom.IndicatorScene;
import com.syrator.nabuza.custom.ResultPanel;
import com.syrator.nabuza.custom.SplashScene;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;

/**
 * Apart from the two sort methods, the character arrays and the constructors, every member is
 * static, so one copy is shared by all callers in the process.
 */
public final class GameUtils {
  public static String deviceId;
  /**
   * resetAll sets this to null rather than to a new Player, so code that reads it after a reset
   * must assign a fresh one first.
   */
  public static Player saveData = new Player();
  /**
   * levelForPlayer, nameOverride and getPushToken scan this list linearly by id, and the first
   * match wins. sortRecords reorders it in place and rewrites each rank. resetAll empties it.
   */
  public static ArrayList<PlayerInfo> records = new ArrayList<>();
  public static RankingInfo tournamentResult;
  public static IntegerList pendingState = new IntegerList();
  public static final ArrayList<String> selectedPhones = new ArrayList<>();
  /**
   * resetAll clears selectedPhones but leaves this list as it is.
   */
  public static final ArrayList<String> blockedPhones = new ArrayList<>();
  public static boolean gameRunning = false;
  /**
   * Assigned only by the Context constructor. The preference helpers, both phone readers and
   * getAppVersion all dereference it.
   */
  private static Context appContext;
  /**
   * Starts as "" but resetAll sets it to null, which is why readMyPhoneNumber tests for both null
   * and empty.
   */
  public static String myPhoneNumber = "";
  public static Font defaultFont;
  public static boolean serverFailed = false;
  public static boolean dataLoaded = false;
  static boolean letterTimerRunning = false;
  static boolean musicOn = false;
  static boolean sfxOn = false;
  static boolean goldMallTimerStarted = false;
  /**
   * Starts true, and resetAll sets it back to true instead of false like the other flags.
   */
  public static boolean goldMallInquiryPending = true;
  static boolean levelUpShown = false;
  public static boolean highscoreUnchecked = false;
  static boolean contactsLoaded = false;
  public static boolean passwordSet = false;
  static int newRank = 0;
  public static boolean networkBusy = false;
  public static boolean invitationOpen = false;
  static boolean loadingScreen = false;
  static boolean koreanLocale = false;
  public static boolean couponSceneOpen = false;
  /**
   * Keys are E.164 digits without '+', as built by loadContactPhones, and values are contact
   * display names. nameOverride reads it with the same key form.
   */
  public static final HashMap<String, String> contactNames = new HashMap<>();
  static boolean simReady = false;
  static int inboxCount = 0;
  public static int letterTimerSeconds = 0;
  public static boolean letterSceneOpen = false;
  public static boolean coinShopOpen = false;
  public static boolean messageSceneOpen = false;
  public static boolean giftSceneOpen = false;
  static int goldMallSeconds = 0;
  public static boolean goldMallOpen = false;
  static boolean rankingChanged = false;
  static String gcmRegistrationId = "";
  static boolean menuVisible = false;
  static boolean rankingAlertShown = false;
  /**
   * When true, setTextureFolder chooses gfx_kr/ even if it is called with false.
   */
  static boolean useKoreanAssets = true;
  public static boolean settingsOpen = false;
  public static long loginTime = 0L;
  public static long startGameTime = 0L;
  public static long lastLoginTime = 0L;
  public static String authToken = "";
  public static String playerUuid = "";
  public static String lastSceneName = "";
  static boolean eventOn = false;
  static boolean landscape = false;
  static int playPhase = 0;
  static boolean feverMode = false;
  static boolean resultPending = false;
  static boolean resultShown = false;
  public static final ArrayList<String> boardLayouts = new ArrayList<>();
  public static int boardLayoutIndex = 0;
  public static final ArrayList<String> refillLayouts = new ArrayList<>();
  public static int refillLayoutIndex = 0;
  
  public static int sessionCount = 0;
  static int gameState = 0;
  static int currentTrack = 0;
  public static int retryDelay = 0;
  static int screenWidth = 0;
  static int screenHeight = 0;
  static TextPair lastEvent = new TextPair();
  /**
   * getCountry may return null. loadContactPhones substitutes "KR" in that case, while
   * readMyPhoneNumber passes the value straight to the parser.
   */
  static final CountryProvider countryProvider = new CountryProvider();
  
  /**
   * Holds 36 entries, the same count as the level indexes 0 to 35 that levelForValue can return.
   */
  static final float[] levelScales = new float[] { 0.01F, 0.02F, 0.03F, 0.04F, 0.05F, 0.06F, 0.07F, 0.08F, 0.09F, 0.1F, 0.11F, 0.12F, 0.13F, 0.14F, 0.15F, 0.16F, 0.17F, 0.18F, 0.19F, 0.2F, 0.21F, 0.22F, 0.23F, 0.24F, 0.25F, 0.26F, 0.27F, 0.28F, 0.29F, 0.3F, 0.31F, 0.32F, 0.33F, 0.34F, 0.35F, 0.36F };
  
  
  /**
   * These four instance arrays are parallel, so entry k of each belongs to the same character. All
   * four have seven entries and must be extended together. The phone strings keep the '+', unlike
   * the digit keys in contactNames.
   */
  public String[] characterNames = { "홍길동", "박영희", "최철수", "강나래", "조태원", "윤하늘","서보람"};
  public int[] characterPrices = { 12000, 23000, 947000, 1200000, 170000, 1300000,550000};
  public int[] characterScores = { 5999, 320, 2110, 31231, 22312, 232770,845000};
  public String[] characterPhones = { "+821000000001", "+821000000002","+821000000003", "+821000000004", "+821000000005","+821000000006","+821000000007"};

  /**
   * The context goes into a static field, so the most recently constructed instance decides which
   * context every static helper uses.
   */
  public GameUtils(Context context) {
    appContext = context;
  }
  
  /**
   * Leaves appContext untouched, so it is suitable for calling sortRecords or sortRanking without
   * replacing an earlier context.
   */
  public GameUtils()
  {
    
  }

  // Level index (0-35) reached for an accumulated value.
  public static int levelForValue(int i) {
    // Each bound is inclusive and the bands must match amountToNextLevel. For example, 100 gives
    // 0, 101 gives 1, 5000000 gives 34 and 5000001 gives 35. Zero and negative values give 0.
    int j;
    if (i <= 100) {
      j = 0;
    } else if (i <= 500) {
      j = 1;
    } else if (i <= 1000) {
      j = 2;
    } else if (i <= 2000) {
      j = 3;
    } else if (i <= 3000) {
      j = 4;
    } else if (i <= 4000) {
      j = 5;
    } else if (i <= 6000) {
      j = 6;
    } else if (i <= 8000) {
      j = 7;
    } else if (i <= 10000) {
      j = 8;
    } else if (i <= 15000) {
      j = 9;
    } else if (i <= 20000) {
      j = 10;
    } else if (i <= 25000) {
      j = 11;
    } else if (i <= 35000) {
      j = 12;
    } else if (i <= 45000) {
      j = 13;
    } else if (i <= 55000) {
      j = 14;
    } else if (i <= 80000) {
      j = 15;
    } else if (i <= 105000) {
      j = 16;
    } else if (i <= 130000) {
      j = 17;
    } else if (i <= 160000) {
      j = 18;
    } else if (i <= 190000) {
      j = 19;
    } else if (i <= 220000) {
      j = 20;
    } else if (i <= 300000) {
      j = 21;
    } else if (i <= 350000) {
      j = 22;
    } else if (i <= 400000) {
      j = 23;
    } else if (i <= 500000) {
      j = 24;
    } else if (i <= 600000) {
      j = 25;
    } else if (i <= 700000) {
      j = 26;
    } else if (i <= 900000) {
      j = 27;
    } else if (i <= 1100000) {
      j = 28;
    } else if (i <= 1300000) {
      j = 29;
    } else if (i <= 2000000) {
      j = 30;
    } else if (i <= 2500000) {
      j = 31;
    } else if (i <= 3000000) {
      j = 32;
    } else if (i <= 4000000) {
      j = 33;
    } else if (i <= 5000000) {
      j = 34;
    } else {
      j = 35;
    }
    
    return j;
  }


  // Sorts the records by score, highest first, and numbers their ranks from 1.
  final void sortRecords() {
    // Orders records by descending score. Collections.sort is stable, so players with equal scores
    // keep their existing relative order.
    Comparator comp = new Comparator() {
      @Override
      public final int compare(Object lhs, Object rhs) {
        PlayerInfo x = (PlayerInfo) lhs;
        PlayerInfo y = (PlayerInfo) rhs;
        return x.score > y.score ? -1 : x.score == y.score ? 0 : 1;
      }
    };
    Collections.sort(records, comp);
    // Ranks follow list position, so ties still receive distinct ranks. Scores 50, 80, 80 become
    // 80 with rank 1, 80 with rank 2 and 50 with rank 3.
    for (int i = 0; i < records.size(); i++) {
      records.get(i).rank = i + 1;
    }
  }

  // Sorts the tournament ranking by score, highest first, and numbers its ranks from 1.
  final void sortRanking(SectionList ranking) {
    // Places the higher score first.
    Comparator comp = new Comparator() {
      @Override
      public final int compare(Object obj, Object obj1) {
        RankEntry left = (RankEntry)obj;
        RankEntry right = (RankEntry)obj1;
        int i = 0;
        if(left.score > right.score)
            i = -1;
        else
            i = 1;
        return i;
      }
    };
    // Sorts the caller's ranking.sections in place, then numbers the ranks 1 to size in the new
    // order.
    Collections.sort(ranking.sections, comp);
    for (int i = 0; i < ranking.sections.size(); i++) {
      ranking.sections.get(i).rank = i + 1;
    }
  }
  
  /**
   * Searches records for playerId. When a record is found, that record's gold decides the level
   * and the gold argument is ignored. Only when no record matches is levelForValue(gold) used. For
   * example, if no record exists and gold is 600, the result is 2.
   */
  static int levelForPlayer(int playerId, int gold) {
    int level;
    Iterator<PlayerInfo> iterator = records.iterator();
    PlayerInfo m;
    do {
      if (!iterator.hasNext()) {
        level = levelForValue(gold);
        return level;
      }
      m = iterator.next();
    } while (m.id != playerId);
    level = levelForValue(m.gold);
    return level;
  }
  
  /**
   * Returns the contact display name stored for the matching record's phone number. If no record
   * has id i, or the number is not in contactNames, name is returned unchanged. It only finds
   * names after loadContactPhones has filled contactNames.
   */
  public static String nameOverride(int i, String name) {
    Iterator<PlayerInfo> iterator = records.iterator();
    PlayerInfo m;
    do {
      if (!iterator.hasNext()) {
        return name;
      }
      m = iterator.next();
    } while (m.id != i);
    if (contactNames.get(m.phoneNumber) != null)
      name = contactNames.get(m.phoneNumber);
    return name;
  }
  
  /**
   * Returns null when the key is absent. readCountryPhone and readMyPhoneNumber treat null as "not
   * stored yet".
   */
  public static String getPref(String key) {
    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    return sharedpreferences.getString(key, null);
  }
  
  static long now() {
    return System.currentTimeMillis();
  }
  
  /**
   * Returns 0 when the key is absent, so a stored 0 and a missing key look the same.
   */
  static long getLongPref(String key) {
    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    return sharedpreferences.getLong(key, 0L);
  }


  /**
   * Reads every phone row from the contacts provider and parses each number against the provider
   * country, or "KR" when that is null. The number is formatted as E.164 with '+' stripped. Under
   * KR, "010-1234-5678" becomes "821012345678". The digits are added to the result list and mapped
   * to the display name in contactNames.
   */
  static ArrayList<String> loadContactPhones() {
    ArrayList<String> arraylist = new ArrayList<>();
    Cursor cs = Main.getInstance().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
    while (cs != null && cs.moveToNext()) {
      // These are the raw column names for the phone number and the contact's display name in the
      // phone data rows.
      int i = cs.getColumnIndex("data1");
      int j = cs.getColumnIndex("display_name");
      String phoneNo = cs.getString(i);
      String name = cs.getString(j);
      PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
      try {
        Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNo, countryProvider.getCountry() == null ? "KR" : countryProvider.getCountry());
        (new StringBuilder("FIRST PHONE NUMBER : ")).append(phoneNo).append(" //// ").append(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164)).toString();
        // A number shared by several contacts is added once per row, while contactNames keeps only
        // the name from the last of those rows.
        arraylist.add(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", ""));
        contactNames.put(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", ""), name);
        (new StringBuilder("PHONE NUMBER : ")).append(phoneNo).append(" / ").append(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", "")).toString();
      } catch(NumberParseException nphex) {
        // A number that fails to parse is skipped, and the loop moves on to the next row.
        nphex.printStackTrace();
      }
    }
    // A null cursor skips the loop, so the method returns an empty list.
    if (cs != null)
      cs.close();
    return arraylist;
  }
  
  /**
   * Returns false when the key is absent.
   */
  public static boolean getBoolPref(String key) {
    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    return sharedpreferences.getBoolean(key, false);
  }
  
  static void putLongPref(String key, long value) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
    SharedPreferences.Editor pe = sp.edit();
    pe.putLong(key, value);
    // commit writes synchronously, so the value is on disk before this method returns.
    pe.commit();
  }
  
  public static void putStringPref(String key, String value) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
    SharedPreferences.Editor pe = sp.edit();
    pe.putString(key, value);
    pe.commit();
  }
  
  public static void putBooleanPref(String key, boolean value) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
    SharedPreferences.Editor pe = sp.edit();
    pe.putBoolean(key, value);
    pe.commit();
  }
  
  /**
   * Picks gfx_kr/ when either forceKorean or useKoreanAssets is true, and gfx/ otherwise. The base
   * path only affects texture regions loaded after this call.
   */
  public static void setTextureFolder(boolean forceKorean) {
  
      if(forceKorean)
    BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx_kr/");
      else if(useKoreanAssets)
    BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx_kr/");
      else
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
  }
  
  // Amount still missing to reach the next level threshold; 0 past the last one.
  static int amountToNextLevel(int value) {
    // Uses the same bands as levelForValue and returns the upper bound of the current band minus
    // the value. For example, 450 gives 500 - 450 = 50, and exactly 100 gives 0 while the level is
    // still 0. Values above 5000000 give 0, and a negative value gives more than 100.
    int i;
    if (value <= 100) {
      i = 100 - value;
    } else if (value <= 500) {
      i = 500 - value;
    } else if (value <= 1000){
      i = 1000 - value;
    } else if (value <= 2000){
      i = 2000 - value;
    } else if (value <= 3000){
      i = 3000 - value;
    } else if (value <= 4000){
      i = 4000 - value;
    } else if (value <= 6000){
      i = 6000 - value;
    } else if (value <= 8000){
      i = 8000 - value;
    } else if (value <= 10000){
      i = 10000 - value;
    } else if (value <= 15000) {
      i = 15000 - value;
    } else if (value <= 20000){
      i = 20000 - value;
    } else if (value <= 25000){
      i = 25000 - value;
    } else if (value <= 35000){
      i = 35000 - value;
    } else if (value <= 45000)
      i = 45000 - value;
    else if (value <= 55000) {
      i = 55000 - value;
    } else if (value <= 80000) {
      i = 80000 - value;
    } else if (value <= 105000) {
      i = 105000 - value;
    } else if (value <= 130000) {
      i = 130000 - value;
    } else if (value <= 160000) {
      i = 160000 - value;
    } else if (value <= 190000) {
      i = 190000 - value;
    } else if (value <= 220000) {
      i = 220000 - value;
    } else if (value <= 300000) {
      i = 300000 - value;
    } else if (value <= 350000) {
      i = 350000 - value;
    } else if (value <= 400000)  {
      i = 400000 - value;
    } else if (value <= 500000) {
      i = 500000 - value;
    } else if (value <= 600000) {
      i = 600000 - value;
    } else if (value <= 700000) {
      i = 700000 - value;
    } else if (value <= 900000) {
      i = 900000 - value;
    } else if (value <= 1100000) {
      i = 1100000 - value;
    } else if (value <= 1300000)  {
      i = 1300000 - value;
    } else if (value <= 2000000)  {
      i = 2000000 - value;
    } else if (value <= 2500000)  {
      i = 2500000 - value;
    } else if (value <= 3000000)  {
      i = 3000000 - value;
    } else if (value <= 4000000)  {
      i = 4000000 - value;
    } else if (value <= 5000000)  {
      i = 5000000 - value;
    } else {
      i = 0;
    }
    
    return i;
  }
  
  /**
   * Returns the pushToken of the first record whose id matches, or null when no record matches.
   */
  public static String getPushToken(int id) {
    String pushToken;
    
      Iterator<PlayerInfo> iterator = records.iterator();
      do {
        if (!iterator.hasNext()) {
          pushToken = null;
          break;
        } 
        
        PlayerInfo m = iterator.next();
        if (m.id == id) {
          pushToken = m.pushToken;
          break;
        } 
      } while (true);
    return pushToken;
  }
  
  // Replaces the first character of the number with the country's prefix.
  static String toInternationalNumber(final String number) {
    String cc = countryProvider.getCountry();
    String prefix = CountryProvider.getPrefix(cc);
    return (new StringBuilder(String.valueOf(prefix))).append(number.substring(1, number.length())).toString();
  }
  
  /**
   * Creates a 512x512 bilinear atlas and an 18-point JejuGothic font from font/, and loads it into
   * defaultFont before the three scene singletons are requested. Afterwards it clears every
   * scene-open flag and resets currentTrack, so each call also resets that UI state.
   */
  static void loadFonts() {
    BitmapTextureAtlas fontAtlas = new BitmapTextureAtlas(Main.getInstance().engine.mTextureManager, 512, 512, TextureOptions.BILINEAR);
    FontFactory.setAssetBasePath("font/");
    defaultFont = FontFactory.createFromAsset(Main.getInstance().engine.fontManager, fontAtlas, Main.getInstance().getAssets(), "JejuGothic.ttf", 18.0F);
    defaultFont.load();
    PauseScene.getInstance((ItemIdList)null);
    GameScene2.getInstance((ItemIdList)null);
    GameScene.getInstance();
    networkBusy = false;
    invitationOpen = false;
    couponSceneOpen = false;
    letterSceneOpen = false;
    coinShopOpen = false;
    messageSceneOpen = false;
    giftSceneOpen = false;
    goldMallOpen = false;
    settingsOpen = false;
    currentTrack = 0;
  }
  
  
  /**
   * Parses the SIM line number using the stored MY_COUNTRY_CODE, or the device locale's country
   * when none is stored. When parsing fails, the raw value from getLine1Number is returned
   * unformatted.
   */
  static String readCountryPhone() {
    TelephonyManager tMgr = (TelephonyManager)appContext.getSystemService("phone");
    String mPone = tMgr.getLine1Number();
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    Phonenumber.PhoneNumber numberProto;
    try {
      String localeCountry = getPref("MY_COUNTRY_CODE") == null ? Locale.getDefault().getCountry() : getPref("MY_COUNTRY_CODE");
      numberProto = phoneUtil.parse(mPone, localeCountry); 
      (new StringBuilder("PHONE NUMBER : ")).append(mPone).append(" / ").append(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", "")).toString();
      // On success the result is E.164 digits without '+', the same form used as keys in
      // contactNames.
      mPone = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", "");
    } catch (NumberParseException nphex) {
      nphex.printStackTrace();
    } 
    return mPone;
  }
  
  /**
   * On a successful parse, the number in E.164 digits without '+' is stored in myPhoneNumber. When
   * parsing fails, myPhoneNumber keeps its earlier value, which may be "" at startup or null after
   * resetAll.
   */
  public static String readMyPhoneNumber() {
    TelephonyManager tMgr = (TelephonyManager)appContext.getSystemService("phone");
    String mPone = tMgr.getLine1Number();
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    Phonenumber.PhoneNumber numberProto;
    try {
      numberProto = phoneUtil.parse(mPone, countryProvider.getCountry());
      (new StringBuilder("PHONE NUMBER : ")).append(mPone).append(" / ")
          .append(phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", "")).toString();
      myPhoneNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", "");
    } catch(NumberParseException nphex) {
      nphex.printStackTrace();
    }

    
    // Falls back to the last stored number when the device does not report one.
    if(myPhoneNumber != null && myPhoneNumber.length() > 0) {
      // Saving the number lets a later call fall back to it when the device no longer reports a
      // parseable number.
      putStringPref("MY_PHONE_NUMBER", myPhoneNumber);
      return myPhoneNumber;
    } else {
      if(getPref("MY_PHONE_NUMBER")!= null) {
        myPhoneNumber = getPref("MY_PHONE_NUMBER");
        return myPhoneNumber;
      } else {
        // Returns "" rather than null when neither the device nor preferences provide a number,
        // although myPhoneNumber itself may still be null.
        return "";
      }
    }
  }
  
  /**
   * Produces between 0 and 9 characters, each with a code from 32 to 127 inclusive, because
   * nextInt(96) yields 0 to 95. A length of 0 returns an empty string.
   */
  public static String randomString() {
    Random random = new Random();
    StringBuilder cc = new StringBuilder();
    int r = random.nextInt(10);
    for(int i = 0 ; i < r; i++) {
      char ch = (char)(random.nextInt(96) + 32);
      cc.append(ch);
    }
    return cc.toString();
  }
  
  /**
   * Returns null when the package lookup throws NameNotFoundException.
   */
  public static String getAppVersion() {
    String version = null;
    try {
      version = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return version;
  }
  
  /**
   * Returns the static state to its starting values and drops every scene and button singleton, so
   * the next access builds fresh instances. Fields such as deviceId, authToken, blockedPhones and
   * defaultFont are not touched here.
   */
  public static void resetAll() {
    // Recycling before clearing the reference frees the bitmap's pixel memory. After this point
    // the bitmap cannot be drawn, even through other references to it.
    if(cachedBitmap != null) cachedBitmap.recycle();
    myPhoneNumber = null;
    cachedBitmap = null;
    currentTrack = 0;
    menuVisible = false;
    
    GoldMallScene.reset();
    InfoScene.clearInstance();
    InfoAlertScene.clearInstance();
    LetterAlertScene.reset();
    
    ResultScene.reset();
    GameScene2.release();
    TitleScene.clearInstance();
    PhoneAuthScene.clearInstance();
    JewelAlertScene.reset();
    PasswordScene2.reset();
    PauseScene.reset();
    ProvisionScene.reset();
    PasswordScene.reset();
    FriendRankScene.reset();
    GameScene.release();
    IndicatorScene.resetInstance();
    ReviewAlertScene.reset();
    RankingAlertScene.reset();
    LevelUpScene.reset();
    MessageScene.reset();
    LevelDetailScene.clearInstance();
    GiftScene.clearInstance();
    ConfirmScene.reset();
    CoinShopScene.clearInstance();
    InvitationScene.reset();
    GemShopScene.clearInstance();
    LetterScene.clearInstance();
    SettingsScene.reset();
    CouponScene.clearInstance();
    RankingScene.resetInstance();
    EventResultScene.resetInstance();
    RankingScene2.reset();
    InfoDialog.reset();
    AnimatedButtonSprite.reset();
    CouponResultScene.reset();
    com.syrator.nabuza.dialog.MessageScene.reset();
    
    AlertView.reset();
    LevelScene.clearInstance();
    // These singletons are cleared by assigning null to their public instance fields, because no
    // reset method is called for them.
    NoticeDialog.instance = null;
    GoldmallScene.clearInstance();
    
    CountdownButton.instance = null;
    MainMenuButton.instance = null;
    GoldButton.instance = null;
    ShopMenuButton.instance = null;
    JewelButton.instance = null;
    BadgeMenuButton.instance = null;
    NavButton.instance = null;
    MidMenuButton.instance = null;
    CountBadge.instance = null;
    SpeedButton.instance = null;
    EventBonusPopup.instance = null;
    
    BoastScene.reset();
    ResultPanel.reset();
    SplashScene.instance = null;
    myPhoneNumber = null;
    levelUpShown = false;
    // With records empty, levelForPlayer and nameOverride fall back to their arguments until the
    // records are loaded again.
    records.clear();
    contactsLoaded = false;
    contactNames.clear();
    inboxCount = 0;
    letterTimerSeconds = 0;
    goldMallSeconds = 0;
    saveData = null;
    highscoreUnchecked = false;
    passwordSet = false;
    serverFailed = false;
    BackgroundBoard.instance = null;

    gameRunning = false;
    musicOn = false;
    sfxOn = false;
    // Restored to true to match the initial value given at its declaration.
    goldMallInquiryPending = true;
    letterTimerRunning = false;
    goldMallTimerStarted = false;
    dataLoaded = false;
    selectedPhones.clear();
    retryDelay = 0;
    simReady = false;
    ResettableScene.clearInstance();
    TitleScene.touchReady = false;
  
  }
  
  /**
   * Returns the two-digit day of the month, such as "05", in the device's default time zone.
   * Locale.KOREA does not change the time zone.
   */
  static String todayDay() {
    java.text.DateFormat df = new SimpleDateFormat("dd", Locale.KOREA);
    return df.format(new Date());
  }
  
  /**
   * Formats with US grouping, so 1234567 becomes "1,234,567". The three-digit fraction limit never
   * applies to an int.
   */
  public static String formatNumber(int value) {
    NumberFormat df = NumberFormat.getNumberInstance(Locale.US);
    df.setMaximumFractionDigits(3);
    return df.format(value);
  }
  
  /**
   * Combines the date pattern "yyyy.MM.dd", an underscore and the epoch milliseconds. Two calls
   * within the same millisecond therefore return the same name.
   */
  public static String timestampName() {
    java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
    String prefix = dateFormat.format(new Date());
    long ts = System.currentTimeMillis();
    return (new StringBuilder(String.valueOf(prefix))).append("_").append(ts).toString();
  }
  static boolean syncRequested = false;

  /**
   * resetAll recycles this bitmap when it is non-null and then sets it to null.
   */
  private static Bitmap cachedBitmap = null;
  
}
