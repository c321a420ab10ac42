package com.valvolio.webdroid.servlet;

import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.FileEntity;

public class dlna_resource extends RequestHandler {
	
	private boolean isRanged = false;
	private boolean hasFile;
	private File file2;
	private long[] range = new long[2];
	private long rangeStart;
	private long rangeEnd;
	
	private static HashMap sessions = new HashMap();
	private static int counter = 0;
	

	public void onComplete() {
		String str = getParam("id");
		if (str==null || !sessions.containsKey(str)){
			hasFile = false;
		}else{
			hasFile = true;
			String filePath = (String) sessions.get(str);
			file2 = new File(filePath);
		}
		
		if(getRequest().containsHeader("Range")){
			isRanged = true;
			range = DeviceHelper.parseRange(this);
			rangeStart = range[0];
			rangeEnd = range[1];
		}
	}

	@Override
	public boolean matches() {
		return hasFile;
	}
	
	@Override
    public String getContentType(){
		if(hasFile)
			return DeviceHelper.getMimeTypeByExtension(DeviceHelper.getFileExtension(file2));
		
		return super.getContentType();
	}
	
	@Override
    public AbstractHttpEntity createEntity() {
		getResponse().addHeader("transferMode.dlna.org", "Streaming");
		getResponse().addHeader("Accept-Ranges", "bytes");
		
		 AbstractHttpEntity entity = null;
		 
		 if(isRanged){
			 entity = super.createEntity();
		 }else if (hasFile){
			String mime = DeviceHelper.getMimeTypeByExtension(DeviceHelper.getFileExtension(file2));
			entity = new FileEntity(file2,mime);
		}else
			entity =  super.createEntity();
		
		return entity;
    }

	@Override
    public int getStatusCode(){
		if(isRanged && file2.exists()) 
			return HttpStatus.SC_PARTIAL_CONTENT;
		
		return super.getStatusCode();
	}

    public File getFile(){
    	return hasFile ? file2 : super.getFile();
    }
    
    public void writeTo(OutputStream os) throws IOException {
    	
		File file = file2;
		
		if(!file.exists()) {
			writeNotFoundPage(os);
			return;
		}

		if(isRanged){
			RandomAccessFile raf = new RandomAccessFile(getFile(), "r");
	        raf.seek(rangeStart);
	        long actualRed = rangeEnd - rangeStart + 1;
	        BufferedOutputStream out = new BufferedOutputStream(os);
	        
	        if(actualRed == 0){
	       		int bb = raf.readByte();
	       		out.write(bb);
	       	}else{
	       		if(4096 >= actualRed){
	       			byte[] bz = new byte[(int) actualRed];
	       			raf.read(bz);
	            	out.write(bz);
	       		}else{
	       			byte[] bz = new byte[4096];
	       			int remaining = (int) actualRed;
	       			int chunkSize = 4096;
	       			int bytesRead = 0;
	       			while(true){
	       				bytesRead = raf.read(bz,0,chunkSize);
	       				if(bytesRead == remaining){
	       					out.write(bz, 0, bytesRead);
	                		break;
	       				}
	       				// once less than a full chunk is left, only read what remains
	       				if(remaining - bytesRead <= chunkSize){
	       					chunkSize = remaining - bytesRead;
	       				}
	       				remaining -= bytesRead;
	       				out.write(bz, 0, bytesRead);
	       			}
	       		}
	       	}
	        
	        out.flush();
			out.close();
			raf.close();
		}else{
			FileInputStream stream = new FileInputStream(file);

			DeviceHelper.copyStream(new BufferedInputStream(stream),
					new BufferedOutputStream(os),
					4096);
		}
    }

}
