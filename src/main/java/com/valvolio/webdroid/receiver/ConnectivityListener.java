/*
 * Callback pair that ConnectivityReceiver calls each time it re-checks network state.
 */
package com.valvolio.webdroid.receiver;

public interface ConnectivityListener {
	public void onConnected();
	
	public void onDisconnected();
}
