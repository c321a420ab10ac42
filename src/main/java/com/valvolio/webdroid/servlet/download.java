/*
 * Sends a stored file in one of three modes chosen by the type parameter. 'file', the default,
 * streams it as an attachment; 'zip' compresses the file or folder on the fly into an attachment
 * ending in .zip; 'txt' shows it inline as plain text. onComplete must run first: it resolves the
 * path, sets headers, records statistics and, for text, opens the reader that writeTo drains.
 */
package com.valvolio.webdroid.servlet;

import com.valvolio.webdroid.StoragePaths;
import com.valvolio.webdroid.statistics.StatisticsEntry.Action_id;
import com.valvolio.webdroid.stats.StatsReporter;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.ZipUtils;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;

public class download extends RequestHandler {
	
	private String type = "file";
	private File target;
	private String textType ="txt";
	
	private BufferedInputStream reader = null;
	
	/**
	 * Builds the filename part of Content-Disposition for each browser. Example: 'my file.txt'
	 * encodes to 'my+file.txt', then becomes 'my%20file.txt'. MSIE, Chrome and unknown browsers
	 * get filename="my%20file.txt", Opera and Firefox get filename*=UTF-8''my%20file.txt, and
	 * Safari gets the raw UTF-8 bytes reread as ISO-8859-1 characters.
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
			// If the encoding is rejected, fall back to the unencoded name.
			disposition = "filename=\"" + getFileName() + "\"";  
		}
		return disposition;
	}
	
	private String getFileName(){
		if("file".equals(type)) 
			return target.getName();
		else if("zip".equals(type))    
			return target.getName() + ".zip";
		else
			return target.getName();
    }

	public download() {
		super();
	}

	public void onComplete(){
		
		String path = getParam("path");
		if(getParam("type") != null) type = getParam("type");
		target = StoragePaths.getFile(path);
		
		if(type.equals(textType)){
			StatsReporter.addCount(Action_id.ACTION_ID_READTEXT, 1);
			
			String encoder = getParam("encoder");
			// Without an encoder parameter the text is labelled UTF-8. The bytes go out unchanged
			// either way; the charset only tells the browser how to decode them.
			if(encoder == null) encoder = "utf-8";
			
			getResponse().addHeader("Content-Type","text/plain;charset=" + encoder);
			   
			try{
				 FileInputStream fis = new FileInputStream(target);
				 reader = new BufferedInputStream(fis);
				 
			 }catch(Exception e){
		    	   // A missing file leaves reader null; writeTo's existence check then answers
		    	   // with a not-found page instead of reading.
		    	   e.printStackTrace();
		     }
		}else{
			StatsReporter.addCount(Action_id.ACTION_ID_DOWNLOAD, 1);
			
			HttpResponse response = getResponse();
			response.addHeader("Content-Transfer-Encoding","binary");
			response.addHeader("Pragma","public");
			response.addHeader("Expires","0");
			response.addHeader("Cache-Control","must-revalidate, pre-check=0");
			response.addHeader("Content-Type","application/octet-stream");
			response.addHeader("Content-Disposition","attachment; " + getContentDisposition());

			// Directories are recorded as folder downloads, and files by MIME type and byte size.
			if (target.isDirectory()) {
				StatsReporter.addDownloadDir(target);
			} else {
				StatsReporter.addDownloadData(DeviceHelper.getFileMimeType(target), target.length());
			}
		}
	}

	public boolean matches() {
		return false;
	}
	
	public void writeTo(OutputStream outputStream) throws IOException {

		try {
			try {

				if ("file".equals(type)){
					FileInputStream fileinputstream = new FileInputStream(target);
					DeviceHelper.copyStream(fileinputstream, outputStream,
						36864);
				}else if("zip".equals(type)){
					
					ZipUtils.zipPath(target.getPath(), outputStream);
					
				}else if(textType.equals(type)){
					
					if(!target.exists()){
						OutputStreamWriter writer = new OutputStreamWriter(
								outputStream, "UTF-8");
								
						writer.write("<html><body><h1>");
						writer.write("File not found");
						writer.write("</h1></body></html>");
						writer.flush();
						return;
					}
					
					byte[] data = new byte[1024];
				    int count = -1;
				    while((count = reader.read(data)) != -1) {
				    	outputStream.write(data, 0, count);
				    } 
				    
					reader.close();
				    outputStream.flush();
					
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed even after an error, which is only printed, so a failed
				// copy ends as a truncated body.
				outputStream.close();
			}

		} finally {
		}
	}

}
