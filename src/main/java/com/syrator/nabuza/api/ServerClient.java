/*
 * Builds one HTTP request to the game server and turns the reply into a parsed object. Callers add
 * pairs with addParam, then call either getRequest or postForm. getRequest sends the pairs as a
 * GET query and picks a ResponseParser method by request code; postForm sends them as a UTF-8 form
 * POST and always parses a player list. Both clear the pending pairs in finally, set the shared
 * GameUtils.serverFailed flag on any failure, and return null while that flag is set.
 */
package com.syrator.nabuza.api;

import com.syrator.nabuza.GameUtils;
import com.syrator.nabuza.Main;
import com.syrator.nabuza.dialog.ReviewAlertScene;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class ServerClient
{
	/**
	 * One pending pair. Either field may be null, which both send methods turn into an empty
	 * string.
	 */
	private final class Param
	{
		public String name = null;
		public String value = null;
	}
	
	/**
	 * Pairs are kept in the order they were added, and both send methods preserve that order.
	 */
	private final ArrayList<Param> params;
	/**
	 * The server root prepended to every path, read on each call from the nabuza.server system
	 * property, with a built-in default when the property is unset.
	 */
	private static String base() { return System.getProperty("nabuza.server", "http://game-server.example"); }

	public ServerClient()
	{
		params = new ArrayList<Param>();
	}

	/**
	 * Stores the pair as given; lowercasing and encoding happen only in getRequest.
	 */
	public final void addParam(String name, String value)
	{
		Param p = new Param();
		p.name = name;
		p.value = value;
		params.add(p);
	}

	/**
	 * These request codes are passed as getRequest's second argument. Being compile-time constants
	 * lets them serve as case labels in its switch.
	 */
	private final int requestCode100 = 100;

	public final int requestCode101 = 101;

	public final int scoreReportCode = 102;

	public final int inboxCode = 103;

	public final int playerViewCode = 104;

	public final int requestCode105 = 105;

	public final int requestCode107 = 107;

	public final int requestCode108 = 108;

	public final int phoneCheckCode = 109;

	public final int requestCode110 = 110;

	public final int nicknameCode = 111;

	public final int loginCheckCode = 112;

	public final int passwordCheckCode = 113;

	public final int requestCode114 = 114;

	public final int phoneLoginCode = 115;

	public final int sendInvitationCode = 116;

	/**
	 * Besides choosing a parser, this code makes getRequest use 5 s timeouts and leave out m=xml.
	 */
	public final int pushCode = 117;

	public final int requestCode118 = 118;

	public final int sendGiftCode = 119;

	public final int startGameCode = 120;

	public final int buyGoldCode = 121;

	public final int useInvitationCode = 122;

	public final int nicknameChangeCode = 123;

	public final int loginIdCheckCode = 124;

	public final int registPasswordCode = 125;

	public final int requestCode126 = 126;

	public final int buyInvitationCode = 127;

	public final int requestCode128 = 128;

	public final int authNumberCode = 129;

	public final int requestCode130 = 130;

	public final int requestCode131 = 131;

	public final int requestCode132 = 132;

	public final int requestCode133 = 133;

	public final int setNotificationsCode = 134;

	public final int recommendationCode = 135;

	public final int requestCode136 = 136;

	public final int writeReviewCode = 137;

	public final int requestCode138 = 138;

	public final int notifyRankingCode = 139;

	public final int volunteerSubmitCode = 140;

	public final int confirmCheckCode = 141;

	public final int requestCode142 = 142;

	public final int closingCheckCode = 143;

	public final int medalCode = 144;

	public final int premiumCoinSetCode = 145;

	public final int couponUseCode = 146;

	public final int goldMallItemsCode = 147;

	public final int goldMallSubmitCode = 148;

	public final int noticeCode = 149;

	public final int goldMallInquiryCode = 150;

	public final int winningConfirmCode = 151;

	public final int invitationMessagesCode = 152;

	public final int requestCode153 = 153;

	public final int lastEventCode = 154;


	public final int normalCoinSetCode = 155;
	
	/**
	 * Sets no timeouts. Unlike getRequest, it keeps names in their original case and shows no
	 * dialog on failure.
	 */
	public final Object postForm(String url)
	{
		Object result = null;
		
		List <NameValuePair> nvps = new ArrayList <NameValuePair>();
		for (Param p : params)
		{
			// Null names or values are sent as empty strings.
			String name = p.name != null ? p.name : "";
			String value = p.value != null ? p.value : "";
			nvps.add(new BasicNameValuePair(name, value));
		}

		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			String urlStr = base() + url;
			HttpPost request = new HttpPost(urlStr);
			request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = httpClient.execute(request);
			HttpEntity e = response.getEntity();
			
			// A reply without an entity leaves the result null.
			if(e!=null)
			{
				result = ResponseParser.parsePlayerList(EntityUtils.toString(e));
			}
		}
		catch(Exception e)
		{
			GameUtils.serverFailed = true;
			e.printStackTrace();
		}
		finally
		{
			// Runs after both success and failure, so old pairs never carry into the next request
			// on this instance.
			params.clear();
		}
		
		// Returns null while GameUtils.serverFailed is set. This class only ever sets that flag to
		// true, so a flag left by an earlier failure also blanks this result.
		return GameUtils.serverFailed?null:result;
	}

	/**
	 * Reads the whole reply as UTF-8 text before parsing. On any exception it shows
	 * ReviewAlertScene with argument 16 over the current scene, or finishes the activity when
	 * there is no scene.
	 */
	public final Object getRequest(String url, int requestCode)
	{
		Object result = null;

		StringBuilder paramString = new StringBuilder();
		for (Param p : params)
		{
			// Names are lowercased and values URL-encoded, each pair followed by '&'. For example,
			// token=ab and id=5 become token=ab&id=5&.
			String name = p.name != null ? p.name.toLowerCase() : "";
			String value = p.value != null ? p.value : "";
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			paramString.append(name + "=" + value + "&");
		}
		try
		{
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams  httpParameters = httpClient.getParams();

			// Set the timeout in milliseconds until a connection is established.
			if(requestCode == pushCode)
			{
				int timeoutConnection = 5000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);				
			}
			else
			{
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			}
			// Because the pair string already ends in '&', m=xml joins it directly, giving
			// token=ab&id=5&m=xml. Push requests keep the trailing '&'. With no pairs the query is
			// just ?m=xml.
			String urlStr = base() + url + "?" + paramString + (requestCode == pushCode ? "" : "m=xml");
			HttpGet request = new HttpGet(urlStr);
			HttpResponse response = httpClient.execute(request);
			HttpEntity e = response.getEntity();

			StringBuffer sb = new StringBuffer();


			// readLine drops line breaks, so every parser receives the reply joined into a single
			// line.
			InputStream inputStream = response.getEntity().getContent();

			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line = null;
			while ((line = r.readLine()) != null)
				sb.append(line);

			String xml = sb.toString();

			if (e != null)
			{
				// Several codes share a parser; for example, pushCode, confirmCheckCode, the
				// purchase codes and notifyRankingCode all use parseMessageField.
				switch (requestCode)
				{
					case loginCheckCode:
						result = ResponseParser.parseLoginTimes(xml);
						break;
					case phoneCheckCode:
						result = ResponseParser.parseResultValue(xml);
						break;
					case nicknameCode:
						result = ResponseParser.parseMessageText(xml);
						break;
					case confirmCheckCode:
					case pushCode:
						result = ResponseParser.parseMessageField(xml);
						break;
					case playerViewCode:
						result = ResponseParser.parsePlayerInfo(xml);
						break;						
					case phoneLoginCode:
						result = ResponseParser.parseResultMessage(xml);
						break;
					case startGameCode:
						result = ResponseParser.parseMessageOnly(xml);
						break;
					case scoreReportCode:
						result = ResponseParser.parseErrorMessage(xml);
						break;
					case useInvitationCode:
					case buyGoldCode:
					case buyInvitationCode:
						result = ResponseParser.parseMessageField(xml);
						break;	
					case requestCode108:
						result = ResponseParser.parseVersion(xml);
						break;					
					case requestCode110:
						result = ResponseParser.parseGiftTournamentId(xml);
						break;	
					case passwordCheckCode:
						result = ResponseParser.parseStatusMessage(xml);
						break;
					case requestCode114:	
						result = ResponseParser.parsePlayerList(xml);
						break;
					case sendInvitationCode:
						result = ResponseParser.parseInfoMessage(xml);
						break;
					case authNumberCode:
						result = ResponseParser.parseAuthNumber(xml);
						break;	
					case medalCode:
					case nicknameChangeCode:
					case loginIdCheckCode:
					case requestCode126:
					case requestCode142:
					case registPasswordCode:
					case requestCode128:
					case writeReviewCode:
						result = ResponseParser.parseResultFlag(xml);
						break;	
					case requestCode118:
						result = ResponseParser.parseResultText(xml);
						break;
					case sendGiftCode:
						result = ResponseParser.parseMessageValue(xml);
						break;	
					case inboxCode:
						result = ResponseParser.parseInbox(xml);
						break;	
					case requestCode130:
						result = ResponseParser.parseGiftTournament(xml);
						break;
					case requestCode138:
						result = ResponseParser.parseGiftTournamentVolunteer(xml);
						break;	
					case volunteerSubmitCode:
						result = ResponseParser.parseVolunteers(xml);
						break;
					case recommendationCode:	
						result = ResponseParser.parseRecommendationCount(xml);
						break;
					case notifyRankingCode:	
					case requestCode131:
					case requestCode133:
					case setNotificationsCode:
					case closingCheckCode:
						result = ResponseParser.parseMessageField(xml);
						break;
					case requestCode132:
						result = ResponseParser.parseVolunteerRanking(xml);
						break;
					case requestCode136:
						result = ResponseParser.parseGiftTournamentIdText(xml);
						break;
					case premiumCoinSetCode:
						result = ResponseParser.parsePremiumCoinsetList(xml);
						break;
					case couponUseCode:
						result = ResponseParser.parseJadeInfo(xml);
						break;
					case goldMallItemsCode:
						result = ResponseParser.parseGoldmallItem(xml);
						break;
					case goldMallSubmitCode:
						result = ResponseParser.parseGoldmallStatus(xml);
						break;
					case noticeCode:
						result = ResponseParser.parseNotices(xml);
						break;
					case goldMallInquiryCode:
						result = ResponseParser.parseGoldmallItems(xml);
						break;
					case winningConfirmCode:
						result = ResponseParser.parseGoldmallPlayer(xml);
						break;
					case invitationMessagesCode:
						result = ResponseParser.parseInvitationMessages(xml);
						break;
					case requestCode153:
						result = ResponseParser.parseMessageField(xml);
						break;
					case lastEventCode:
						result = ResponseParser.parseLastEvent(xml);
						break;
					case normalCoinSetCode:
						result = ResponseParser.parseCoinsetList(xml);
						break;
					// Codes without a case, such as requestCode100, 101, 105 and 107, parse
					// nothing and yield null.
					default:
						result = null;
						break;
				}
			}
		}		
		catch (ConnectTimeoutException e)
		{
			GameUtils.serverFailed = true;
			if(Main.getInstance().engine.currentScene() != null)
			{
				Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true );
			}
			else
			{
				// With no current scene there is nowhere to show the alert, so the activity is
				// finished instead.
				Main.getInstance().finish();
			}		
			e.printStackTrace();
		}
		catch (Exception e)
		{
			GameUtils.serverFailed = true;
			if(Main.getInstance()!=null && Main.getInstance().engine.currentScene() != null)
			{
				Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true );
			}
			else
			{
				Main.getInstance().finish();
			}					
			e.printStackTrace();
		}
		finally
		{
			params.clear();
		}

		// Same null rule as postForm: a stale serverFailed flag also blanks a successful result.
		return GameUtils.serverFailed?null:result;
	}
}
