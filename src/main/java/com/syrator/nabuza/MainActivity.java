/*
 * Entry activity that prepares global state and then hands over to Main. It runs AppsFlyer startup
 * steps and may register for GCM. It reads the SIM state to set GameUtils' country code, simReady
 * flag and phone number. It picks Korean assets from the device locale, then starts Main and
 * finishes itself.
 */
package com.syrator.nabuza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.appsflyer.b;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.h;
import com.appsflyer.k;
import com.appsflyer.o;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppsFlyerLib instance = AppsFlyerLib.getInstance();
        Application app = getApplication();
		o.a().a("public_api_call", "startTracking", "YOUR_APPSFLYER_DEV_KEY");
		h.a("Build Number: 296");
		AppsFlyerLib.setProperty("AppsFlyerKey", "YOUR_APPSFLYER_DEV_KEY");
		b.a("YOUR_APPSFLYER_DEV_KEY");
		// This block runs only while f_3 is null. On API 14 and up the block assigns f_3, so later
		// launches in the same process skip it. Below API 14 f_3 is never set, so the manual
		// launch tracking repeats on every launch.
		if(instance.f_3==null)
		{
			AppsFlyerProperties afData = AppsFlyerProperties.getInstance();
	        Context context = app.getApplicationContext();
	        if(!afData.e) {
	            SharedPreferences sharedPreferences = context.getSharedPreferences("appsflyer-data", 0);
	            String savedProperties = sharedPreferences.getString("savedProperties", null);
	            // Saved properties are merged without overwriting keys already present. The loaded
	            // flag is set only after the whole JSON parses, so a JSONException leaves it false
	            // and the next launch tries again.
	            if(savedProperties != null) {
	                h.b("Loading properties..");
	                try {
	                    JSONObject properties = new JSONObject(savedProperties);
	                    Iterator<String> keys = properties.keys();
	                    while (keys.hasNext()) {
	                        String key = keys.next();
	                        if(afData.a.get(key)==null) {
	                            afData.a.put(key, properties.getString(key));
	                        }
	                    }
	                    afData.e = true;
	                } catch (JSONException e) {
	                    h.a(e);
	                }
	                h.b("Done loading properties: "+afData.e);
	            }
	        }
	        int sdkInt = Build.VERSION.SDK_INT;
	        if(sdkInt >= 14) {
	            k.a(app);
	            instance.f_3 = new b(instance);
	            k.a().a = instance.f_3;
	        }
	        else {
	            h.c("SDK<14 call trackAppLaunch manually");
	            instance.trackAppLaunch(app.getApplicationContext());
	        }
	        
		}
		// Registers only when a project number exists but no token has been stored yet.
		if(AppsFlyerProperties.getInstance().getString("gcmToken")==null && AppsFlyerProperties.getInstance().getString("gcmProjectNumber")!=null) {
            h.c("Found a 'Google Project Number' without token. Registering on GCM to get token..");
            instance.registerOnGCM(app.getApplicationContext());
        }
		
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		

		new StringBuilder().append("SIM STATE : " ).append(tm.getSimState()).append(" / ").append(tm.getSimCountryIso().toUpperCase()).append(" / ").append(tm.getLine1Number());
		
		// UNKNOWN and ABSENT force "KR" and READY takes the SIM's country. Every other state
		// leaves countryCode and myPhoneNumber as they were. simReady is set only for READY.
		switch(tm.getSimState())
		{
		case TelephonyManager.SIM_STATE_UNKNOWN:
			GameUtils.countryProvider.countryCode="KR";
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			GameUtils.countryProvider.countryCode="KR";
			break;
	    case TelephonyManager.SIM_STATE_READY:
    		GameUtils.simReady = true;
    		String raw_number = tm.getLine1Number();
    		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber number;
			try {
				// The country code is assigned before parsing, so it stays set even when parsing
				// fails.
				GameUtils.countryProvider.countryCode=tm.getSimCountryIso().toUpperCase();
				number = phoneUtil.parse(raw_number, tm.getSimCountryIso().toUpperCase());
				new StringBuilder().append("PHONE NUMBER : " ).append(raw_number).append(" / ").append(phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", ""));
				// E.164 with the plus removed, e.g. "+8210xxxx" becomes "8210xxxx"; InfoScene
				// depends on this layout.
				GameUtils.myPhoneNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164).replace("+", "");
			}catch(NumberParseException e)
			{
				e.printStackTrace();
				// Falls back to "KR" only when getCountry() returns null.
				if(GameUtils.countryProvider.getCountry() == null)
				{
					GameUtils.countryProvider.countryCode="KR";
				}
			}
	    	break;
	    default:
	    	break;
		}
		// Decided by the device locale, independently of the SIM country found above.
		GameUtils.useKoreanAssets = Locale.getDefault().getCountry().equalsIgnoreCase("KR");
		Intent intent = new Intent(MainActivity.this, Main.class);
		// Brings an existing Main instance to the front instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
	    startActivity(intent);
	    finish();
		
	}
	
	
}
