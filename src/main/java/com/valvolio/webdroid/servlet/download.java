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
	private File file3;
	private String textType ="txt";
	
	private BufferedInputStream reader = null;
	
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
		if("file".equals(type)) 
			return file3.getName();
		else if("zip".equals(type))    
			return file3.getName() + ".zip";
		else
			return file3.getName();
    }

	public download() {
		super();
	}

	public void onComplete(){
		
		String str = getParam("path");
		if(getParam("type") != null) type = getParam("type");
		file3 = StoragePaths.getFile(str);
		
		if(type.equals(textType)){
			StatsReporter.addCount(Action_id.ACTION_ID_READTEXT, 1);
			
			String encoder = getParam("encoder");
			if(encoder == null) encoder = "utf-8";
			
			getResponse().addHeader("Content-Type","text/plain;charset=" + encoder);
			   
			try{
				 FileInputStream fis = new FileInputStream(file3);
				 reader = new BufferedInputStream(fis);
				 
			 }catch(Exception e){
		    	   e.printStackTrace();
		     }
		}else{
			StatsReporter.addCount(Action_id.ACTION_ID_DOWNLOAD, 1);
			
			HttpResponse resonose = getResponse();
			resonose.addHeader("Content-Transfer-Encoding","binary");
			resonose.addHeader("Pragma","public");
			resonose.addHeader("Expires","0");
			resonose.addHeader("Cache-Control","must-revalidate, pre-check=0");
			resonose.addHeader("Content-Type","application/octet-stream");
			resonose.addHeader("Content-Disposition","attachment; " + getContentDisposition());

			if (file3.isDirectory()) {
				StatsReporter.addDownloadDir(file3);
			} else {
				StatsReporter.addDownloadData(DeviceHelper.getFileMimeType(file3), file3.length());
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
					FileInputStream fileinputstream = new FileInputStream(file3);
					DeviceHelper.copyStream(fileinputstream, outputStream,
						36864);
				}else if("zip".equals(type)){
					
					ZipUtils.zipPath(file3.getPath(), outputStream);
					
				}else if(textType.equals(type)){
					
					if(!file3.exists()){
						OutputStreamWriter writer = new OutputStreamWriter(
								outputStream, "UTF-8");
								
						writer.write("<html><body><h1>");
						writer.write("File not found");
						writer.write("</h1></body></html>");
						writer.flush();
						return;
					}
					
					byte[] data = new byte[1024];
				    int offset = -1;
				    while((offset = reader.read(data)) != -1) {
				    	outputStream.write(data, 0, offset);
				    } 
				    
					reader.close();
				    outputStream.flush();
					
				}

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
