/*
 * Builds a kakaolink send URI from the message, link and app details plus a JSON meta-info list,
 * and wraps it in an ACTION_SEND intent that callers read from the intent field.
 */
package com.syrator.nabuza;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the KakaoLink "send URL" intent: a kakaolink:// URI carrying the message, the link, the
 * app's id, version and name and the per-OS meta info, each value encoded in the given charset.
 */
public final class KakaoLinkBuilder {
	public final Context context;
	public final Intent intent;

	public KakaoLinkBuilder(Context context, String url, String appId, String appVer, String message, String appName,
			ArrayList<Map<String, String>> metaInfoArray, String encoding) throws UnsupportedEncodingException {
		this.context = context;
		// Each map becomes one JSON object, so an empty list yields {"metainfo":[]}.
		JSONArray metaInfo = new JSONArray();
		for (Map<String, String> item : metaInfoArray) {
			metaInfo.put(new JSONObject(item));
		}
		// Every value is URL-encoded, with the wrapped meta-info encoded as one value, while
		// apiver stays literal. An unknown encoding throws UnsupportedEncodingException, and a
		// null string argument fails inside URLEncoder.
		String uri = "kakaolink://sendurl?msg=" + URLEncoder.encode(message, encoding)
				+ "&url=" + URLEncoder.encode(url, encoding)
				+ "&appid=" + URLEncoder.encode(appId, encoding)
				+ "&appver=" + URLEncoder.encode(appVer, encoding)
				+ "&appname=" + URLEncoder.encode(appName, encoding)
				+ "&apiver=2.0"
				+ "&metainfo=" + URLEncoder.encode("{\"metainfo\":" + metaInfo + "}", encoding);
		this.intent = new Intent(Intent.ACTION_SEND, Uri.parse(uri));
	}
}
