/*
 * Tracks whether the device has usable networking, and counts an enabled Wi-Fi hotspot as
 * connected. Once registered, it re-checks on every connectivity broadcast. Each check sets the
 * connected flag and, if a listener is set, calls onConnected or onDisconnected, even when the
 * state has not changed.
 */
package com.valvolio.webdroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valvolio.webdroid.util.DeviceHelper;

public class ConnectivityReceiver extends BroadcastReceiver {
	
	private boolean connected = false;
	
	private ConnectivityListener listener;

	public ConnectivityReceiver(Context context) {
		super();
		// Runs before any listener can be set, so this first check only seeds the flag.
		updateState(context);
	}
	
	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, filter);
		// Re-check at once, because the flag may have gone stale since construction.
		updateState(context);
	}
	
	public void setListener(ConnectivityListener listener) {
		this.listener = listener;
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		updateState(context);
	}
	
	private void updateState(Context context) {
		if(DeviceHelper.isWifiApEnabled(context)) {
			connected = true;
			
			if(listener != null) {
				listener.onConnected();
			}
		} else if(DeviceHelper.isNetworkAvailable(context)) {
			connected = true;
			
			if(listener != null) {
				listener.onConnected();
			}
		}  else {
			connected = false;
			
			if(listener != null) {
				listener.onDisconnected();
			}
		}
	}

}
