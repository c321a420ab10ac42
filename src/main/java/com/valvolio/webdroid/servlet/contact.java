/*
 * Serves the device's contacts as text. onComplete runs the query once per request, using the
 * contact20 reader on Eclair and later and contact16 before that. writeTo then sends the cached
 * result as UTF-8.
 */
package com.valvolio.webdroid.servlet;

import android.os.Build;

import com.valvolio.webdroid.servlet.contactClass.contact16;
import com.valvolio.webdroid.servlet.contactClass.contact20;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class contact extends RequestHandler {
	
	private String cachedContent = null;

	public contact() {
		super();
	}
	
	/**
	 * Must run before writeTo, which reads only the cached string.
	 */
	public void onComplete() throws IOException {
		super.onComplete();
		if(DeviceHelper.getSdkVersion() >= Build.VERSION_CODES.ECLAIR){
        	cachedContent = new contact20(this).query();
        }else{
            cachedContent = new contact16(this).query();
        }
	}

	@Override
	public boolean matches() {
		return false;
	}

	public void writeTo(OutputStream outputStream) throws IOException {
		// A null query result turns the reply into a not-found response.
		if(cachedContent != null){
			try {
				OutputStreamWriter writer = new OutputStreamWriter(
						outputStream, "UTF-8");
				writer.write(cachedContent);
				writer.flush();
			} finally {
			}
      }else{
    	  	setNotFound(true);
    	  	writeNotFound(outputStream);
      }
	}

}
