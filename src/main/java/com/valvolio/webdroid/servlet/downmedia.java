/*
 * Downloads a media item named by id and type parameters. onComplete asks playmusic for the item's
 * path, sets attachment headers with a browser-specific filename and records the download in
 * statistics. writeTo then copies the file to the client in 36864-byte blocks and closes the
 * stream.
 */
package com.valvolio.webdroid.servlet;

import com.valvolio.GFile.FileFactory;
import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.statistics.StatisticsEntry.Action_id;
import com.valvolio.webdroid.stats.StatsReporter;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;

public class downmedia extends RequestHandler {
	
	private File mediaFile;
	
	/**
	 * Example: 'song one.mp3' gives filename="song%20one.mp3" for MSIE, Chrome and unknown
	 * browsers, and filename*=UTF-8''song%20one.mp3 for Opera and Firefox. Safari gets the raw
	 * UTF-8 bytes as ISO-8859-1 characters.
	 */
	private String getContentDisposition() {
		String browser = getBrowserName();
		String disposition = "";
		try{
			disposition = URLEncoder.encode(getFileName(), "UTF8");
			disposition = disposition.replace("+", "%20");
			disposition = "filename=\"" + disposition + "\"";
			if(browser.equals("MSIE") || browser.equals("Chrome")){
				
			} else if (browser.equals("Opera") || browser.equals("Firefox")) {  
                disposition = "filename*=UTF-8''" + URLEncoder.encode(getFileName(), "UTF8");  
                disposition = disposition.replace("+", "%20");
            } else if (browser.equals("Safari")) {  
                disposition = "filename=\"" + new String(getFileName().getBytes("UTF-8"), "ISO8859-1") + "\"";  
            } 
		}catch(UnsupportedEncodingException e){
			disposition = "filename=\"" + getFileName() + "\"";  
		}
		return disposition;
	}
	
	private String getFileName(){
        // The download name is the file's own name, with no folder part.
        return mediaFile.getName();
    }

	public downmedia() {
		super();
	}

	public void onComplete(){
		String id = getParam("id");
        String mediaType = getParam("type");
		String mediaPath = playmusic.getMediaPath(MainActivity.getInstance(), mediaType, id);
		mediaFile = FileFactory.fromPath(mediaPath);
		
		HttpResponse response = getResponse();
		response.addHeader("Content-Transfer-Encoding","binary");
		response.addHeader("Pragma","public");
		response.addHeader("Expires","0");
		response.addHeader("Cache-Control","must-revalidate, pre-check=0");
		response.addHeader("Content-Type","application/octet-stream");
		response.addHeader("Content-Disposition","attachment; " + getContentDisposition());
		
		// The byte count comes from length(), which is 0 for a file that does not exist.
		StatsReporter.addDownloadData(DeviceHelper.getFileMimeType(mediaFile), mediaFile.length());
		StatsReporter.addCount(Action_id.ACTION_ID_DOWNLOAD, 1);
		
	}

	public boolean matches() {
		return false;
	}
	
	public void writeTo(OutputStream outputStream) throws IOException {

		try {
			try {

				FileInputStream fileinputstream = new FileInputStream(mediaFile);
				DeviceHelper.copyStream(fileinputstream, outputStream, 36864);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing here ends the response whether or not the copy succeeded; exceptions are
				// only printed.
				outputStream.close();
			}

		} finally {
			
		}

	}

}
