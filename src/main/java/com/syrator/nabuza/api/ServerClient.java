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
	private final class Param
	{
		public String name = null;
		public String value = null;
	}
	
	private final ArrayList<Param> params;
	private static String base() { return System.getProperty("nabuza.server", "http://game-server.example"); }

	public ServerClient()
	{
		params = new ArrayList<Param>();
	}

	public final void addParam(String name, String value)
	{
		Param p = new Param();
		p.name = name;
		p.value = value;
		params.add(p);
	}

	private final int requestCode100 = 100;

	public final int requestCode101 = 101;

	public final int scoreReportCode = 102;

	public final int requestCode103 = 103;

	public final int playerViewCode = 104;

	public final int requestCode105 = 105;

	public final int requestCode107 = 107;

	public final int requestCode108 = 108;

	public final int phoneCheckCode = 109;

	public final int requestCode110 = 110;

	public final int nicknameCode = 111;

	public final int loginCheckCode = 112;

	public final int requestCode113 = 113;

	public final int requestCode114 = 114;

	public final int phoneLoginCode = 115;

	public final int requestCode116 = 116;

	public final int pushCode = 117;

	public final int requestCode118 = 118;

	public final int requestCode119 = 119;

	public final int startGameCode = 120;

	public final int buyGoldCode = 121;

	public final int useInvitationCode = 122;

	public final int requestCode123 = 123;

	public final int requestCode124 = 124;

	public final int registPasswordCode = 125;

	public final int requestCode126 = 126;

	public final int buyInvitationCode = 127;

	public final int requestCode128 = 128;

	public final int requestCode129 = 129;

	public final int requestCode130 = 130;

	public final int requestCode131 = 131;

	public final int requestCode132 = 132;

	public final int requestCode133 = 133;

	public final int requestCode134 = 134;

	public final int recommendationCode = 135;

	public final int requestCode136 = 136;

	public final int requestCode137 = 137;

	public final int requestCode138 = 138;

	public final int notifyRankingCode = 139;

	public final int requestCode140 = 140;

	public final int remainingTimeCode = 141;

	public final int requestCode142 = 142;

	public final int requestCode143 = 143;

	public final int requestCode144 = 144;

	public final int requestCode145 = 145;

	public final int requestCode146 = 146;

	public final int requestCode147 = 147;

	public final int requestCode148 = 148;

	public final int requestCode149 = 149;

	public final int goldMallCode = 150;

	public final int requestCode151 = 151;

	public final int requestCode152 = 152;

	public final int requestCode153 = 153;

	public final int requestCode154 = 154;


	public final int normalCoinSetCode = 155;
	
	public final Object postForm(String url)
	{
		Object result = null;
		
		List <NameValuePair> nvps = new ArrayList <NameValuePair>();
		for (Param p : params)
		{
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
			
			if(e!=null)
			{
				result = ResponseParser.parsePlayerList(EntityUtils.toString(e));
			}
		}
		catch(Exception e)
		{
			GameUtils.isGuest = true;
			e.printStackTrace();
		}
		finally
		{
			params.clear();
		}
		
		return GameUtils.isGuest?null:result;
	}

	public final Object getRequest(String url, int requestCode)
	{
		Object result = null;

		StringBuilder paramString = new StringBuilder();
		for (Param p : params)
		{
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
			String urlStr = base() + url + "?" + paramString + (requestCode == pushCode ? "" : "m=xml");
			HttpGet request = new HttpGet(urlStr);
			HttpResponse response = httpClient.execute(request);
			HttpEntity e = response.getEntity();

			StringBuffer sb = new StringBuffer();


			InputStream inputStream = response.getEntity().getContent();

			BufferedReader r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line = null;
			while ((line = r.readLine()) != null)
				sb.append(line);

			String xml = sb.toString();

			if (e != null)
			{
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
					case remainingTimeCode:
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
					case requestCode113:
						result = ResponseParser.parseStatusMessage(xml);
						break;
					case requestCode114:	
						result = ResponseParser.parsePlayerList(xml);
						break;
					case requestCode116:
						result = ResponseParser.parseInfoMessage(xml);
						break;
					case requestCode129:
						result = ResponseParser.parseAuthNumber(xml);
						break;	
					case requestCode144:
					case requestCode123:
					case requestCode124:
					case requestCode126:
					case requestCode142:
					case registPasswordCode:
					case requestCode128:
					case requestCode137:
						result = ResponseParser.parseResultFlag(xml);
						break;	
					case requestCode118:
						result = ResponseParser.parseResultText(xml);
						break;
					case requestCode119:
						result = ResponseParser.parseMessageValue(xml);
						break;	
					case requestCode103:
						result = ResponseParser.parseResultDetail(xml);
						break;	
					case requestCode130:
						result = ResponseParser.parseGiftTournament(xml);
						break;
					case requestCode138:
						result = ResponseParser.parseGiftTournamentVolunteer(xml);
						break;	
					case requestCode140:
						result = ResponseParser.parseVolunteers(xml);
						break;
					case recommendationCode:	
						result = ResponseParser.parseRecommendationCount(xml);
						break;
					case notifyRankingCode:	
					case requestCode131:
					case requestCode133:
					case requestCode134:
					case requestCode143:
						result = ResponseParser.parseMessageField(xml);
						break;
					case requestCode132:
						result = ResponseParser.parseVolunteerRanking(xml);
						break;
					case requestCode136:
						result = ResponseParser.parseGiftTournamentIdText(xml);
						break;
					case requestCode145:
						result = ResponseParser.parseItemList(xml);
						break;
					case requestCode146:
						result = ResponseParser.parseJadeInfo(xml);
						break;
					case requestCode147:
						result = ResponseParser.parseGoldmallItem(xml);
						break;
					case requestCode148:
						result = ResponseParser.parseGoldmallStatus(xml);
						break;
					case requestCode149:
						result = ResponseParser.parseNotices(xml);
						break;
					case goldMallCode:
						result = ResponseParser.parseGoldmallItems(xml);
						break;
					case requestCode151:
						result = ResponseParser.parseGoldmallPlayer(xml);
						break;
					case requestCode152:
						result = ResponseParser.parseInvitationMessages(xml);
						break;
					case requestCode153:
						result = ResponseParser.parseMessageField(xml);
						break;
					case requestCode154:
						result = ResponseParser.parseInvitationMessage(xml);
						break;
					case normalCoinSetCode:
						result = ResponseParser.parseCoinsetList(xml);
						break;
					default:
						result = null;
						break;
				}
			}
		}		
		catch (ConnectTimeoutException e)
		{
			GameUtils.isGuest = true;
			if(Main.getInstance().engine.currentScene() != null)
			{
				Main.getInstance().engine.currentScene().setChildScene(ReviewAlertScene.show(16, Main.getInstance().engine.currentScene()), false, false, true );
			}
			else
			{
				Main.getInstance().finish();
			}		
			e.printStackTrace();
		}
		catch (Exception e)
		{
			GameUtils.isGuest = true;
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

		return GameUtils.isGuest?null:result;
	}
}
