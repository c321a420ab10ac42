/*
 * Zips several stored files into one download. Each request parameter value is a storage path,
 * paths that do not exist are dropped, and the archive is named after the parent folder of the
 * first file kept. onComplete builds the list and sets the attachment headers, then writeTo
 * streams the archive and closes the output.
 */
package com.valvolio.webdroid.servlet;

import com.valvolio.GFile.FileFactory;
import com.valvolio.webdroid.StoragePaths;
import com.valvolio.webdroid.statistics.StatisticsEntry.Action_id;
import com.valvolio.webdroid.stats.StatsReporter;
import com.valvolio.webdroid.util.ZipUtils;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;

public class downloadzip extends RequestHandler {
	
	private List<File> files;
	
	/**
	 * Uses the same per-browser filename encoding as the single-file download, applied here to
	 * '<folder>.zip'.
	 */
	private String getContentDisposition(File file) {
		String browser = getBrowserName();
		String disposition = "";
		try{
			disposition = URLEncoder.encode(getZipFileName(file), "UTF8");
			disposition = disposition.replace("+", "%20");
			disposition = "filename=\"" + disposition + "\"";
			if(browser.equals("MSIE") || browser.equals("Chrome")){
				
			} else if (browser.equals("Opera") || browser.equals("Firefox")) {  
                disposition = "filename*=UTF-8''" + URLEncoder.encode(getZipFileName(file), "UTF8");  
                disposition = disposition.replace("+", "%20");
            } else if (browser.equals("Safari")) {  
                disposition = "filename=\"" + new String(getZipFileName(file).getBytes("UTF-8"), "ISO8859-1") + "\"";  
            } 
		}catch(UnsupportedEncodingException e){
			disposition = "filename=\"" + getZipFileName(file) + "\"";  
		}
		return disposition;
	}
	 
	private String getZipFileName(File file){
		return file.getName() + ".zip";
    }

	public downloadzip() {
		super();
	}

	public void onComplete(){
		Iterator<String> iterator = getParamValues();
		files = new ArrayList<File>();
		while (iterator.hasNext()) {
			String path = iterator.next();
			File file = StoragePaths.getFile(path);
			// Paths that do not exist are skipped silently instead of failing the request.
			if (file.exists())
			files.add(file);
		}
		// Needs at least one existing path, since an empty list makes get(0) throw. Example: a
		// first file of '/sdcard/DCIM/a.jpg' gives the name 'DCIM.zip'.
		File firstFile = FileFactory.fromPath(files.get(0).getPath());
		
		StatsReporter.addCount(Action_id.ACTION_ID_DOWNLOAD, 1);
		
		HttpResponse response = getResponse();
		response.addHeader("Content-Transfer-Encoding","binary");
		response.addHeader("Pragma","public");
		response.addHeader("Expires","0");
		response.addHeader("Cache-Control","must-revalidate, pre-check=0");
		response.addHeader("Content-Type","application/octet-stream");
		// Headers must be set here, before writeTo starts the body.
		response.addHeader("Content-Disposition","attachment; " + getContentDisposition(firstFile.getParentFile()));
		
	}

	public boolean matches() {
		return false;
	}
	
	public void writeTo(OutputStream outputStream) throws IOException {
			try {
				try {

					// Errors are printed, not rethrown, so a failure partway through the archive
					// ends the response early.
					ZipUtils.zipPaths(files, outputStream);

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
