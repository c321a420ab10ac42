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
	
	private File file4;
	
	private String getContentDisposition() {
		String browser = getBrowserName();
		String s = "";
		try{
			s = URLEncoder.encode(getFileName(), "UTF8");
			s = s.replace("+", "%20");
			s = "filename=\"" + s + "\"";
			if(browser.equals("MSIE") || browser.equals("Chrome")){
				
			} else if (browser.equals("Opera") || browser.equals("Firefox")) {  
                s = "filename*=UTF-8''" + URLEncoder.encode(getFileName(), "UTF8");  
                s = s.replace("+", "%20");
            } else if (browser.equals("Safari")) {  
                s = "filename=\"" + new String(getFileName().getBytes("UTF-8"), "ISO8859-1") + "\"";  
            } 
		}catch(UnsupportedEncodingException e){
			s = "filename=\"" + getFileName() + "\"";  
		}
		return s;
	}
	
	private String getFileName(){
        return file4.getName();
    }

	public downmedia() {
		super();
	}

	public void onComplete(){
		String s1 = getParam("id");
        String mediaType = getParam("type");
		String mediaPath = playmusic.getMediaPath(MainActivity.getInstance(), mediaType, s1);
		file4 = FileFactory.fromPath(mediaPath);
		
		HttpResponse resonose = getResponse();
		resonose.addHeader("Content-Transfer-Encoding","binary");
		resonose.addHeader("Pragma","public");
		resonose.addHeader("Expires","0");
		resonose.addHeader("Cache-Control","must-revalidate, pre-check=0");
		resonose.addHeader("Content-Type","application/octet-stream");
		resonose.addHeader("Content-Disposition","attachment; " + getContentDisposition());
		
		StatsReporter.addDownloadData(DeviceHelper.getFileMimeType(file4), file4.length());
		StatsReporter.addCount(Action_id.ACTION_ID_DOWNLOAD, 1);
		
	}

	public boolean matches() {
		return false;
	}
	
	public void writeTo(OutputStream outputStream) throws IOException {

		try {
			try {

				FileInputStream fileinputstream = new FileInputStream(file4);
				DeviceHelper.copyStream(fileinputstream, outputStream, 36864);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				outputStream.close();
			}

		} finally {
			
		}

	}

}
