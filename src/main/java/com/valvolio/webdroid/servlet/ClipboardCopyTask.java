/*
 * Copies a string to the system clipboard on its own thread, getting the clipboard service through
 * the MainActivity singleton.
 */
package com.valvolio.webdroid.servlet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.util.DeviceHelper;

class ClipboardCopyTask extends Thread {
	
	final explorer owner;
	
	private final String text;
	
	ClipboardCopyTask(explorer owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		super.run();
		
		ClipboardManager clipboard = (ClipboardManager) MainActivity.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // Honeycomb and later take a labelled ClipData, while older releases only offer the
        // deprecated setText.
        if(DeviceHelper.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB){
        	// The label "wps" only describes the clip; the copied text is the text field.
        	ClipData clip = ClipData.newPlainText("wps", text);
    		clipboard.setPrimaryClip(clip);
        }else{
        	clipboard.setText(text);
        }
		
	}
}
