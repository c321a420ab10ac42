/*
 * Reads the referrer extra from a broadcast and splits it into key=value pairs on '&' and '='. It
 * keeps the utm and gclid values it finds. Only the source value is persisted, and only when it
 * differs from the stored one.
 */
package com.valvolio.webdroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvolio.webdroid.settings.PreferenceStore;

public class MarketTracerReceiver extends BroadcastReceiver {
	
	private PreferenceStore settings;
	
	private String source;
	private String campaign;
	private String medium;
	private String term;
	private String content;
	private String gclid;
    
	@Override 
	public void onReceive(Context context, Intent intent)
	{
		settings = new PreferenceStore(context); 
		try{
			if (intent == null || intent.getExtras() == null)
				return;
			
			// Example: "utm_source=foo&utm_medium=bar" sets source to foo and medium to bar.
			String referrer = intent.getExtras().getString("referrer");
			if (referrer!=null) {
				String[] eachInvokeParameters = referrer.split("&");
				for (int i=0;i< eachInvokeParameters.length;i++)
				{
					if (eachInvokeParameters[i] == null)
                        continue;
					// A pair with no '=' has no index 1, so it throws; the empty catch below then
					// ends parsing silently, leaving later pairs unread.
					String[] keyValues = eachInvokeParameters[i].split("=");
					if (keyValues[0].equals("utm_source"))
						source = keyValues[1];
					else if (keyValues[0].equals("utm_campaign"))
						campaign = keyValues[1];
					else if (keyValues[0].equals("utm_medium"))
						medium = keyValues[1];
					else if (keyValues[0].equals("utm_term"))
						term = keyValues[1];
					else if (keyValues[0].equals("utm_content"))
						content = keyValues[1];
					else if (keyValues[0].equals("gclid"))
						gclid = keyValues[1];
				}
			}
			
			if(settings != null && source != null){
				if(!source.equals(settings.getUtmSource()))
					settings.setUtmSource(source);
			}
			
		} catch (Exception e) {}
	}
}
