/*
 * Streams a media file that is looked up by an id parameter in a static id-to-path map, and
 * supports a single byte range. onComplete resolves the file and parses any Range header.
 * getContentType, createEntity and getStatusCode then shape the response from the flags it set.
 * writeTo copies either the requested slice or the whole file.
 */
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
	private File mediaFile;
	private long[] range = new long[2];
	private long rangeStart;
	private long rangeEnd;
	
	/**
	 * Shared by all requests; it maps id strings to file path strings, and this class only reads
	 * it.
	 */
	private static HashMap sessions = new HashMap();
	private static int counter = 0;
	

	public void onComplete() {
		String id = getParam("id");
		if (id==null || !sessions.containsKey(id)){
			hasFile = false;
		}else{
			hasFile = true;
			String filePath = (String) sessions.get(id);
			mediaFile = new File(filePath);
		}
		
		if(getRequest().containsHeader("Range")){
			isRanged = true;
			// parseRange gives an inclusive pair of byte offsets, start then end.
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
			return DeviceHelper.getMimeTypeByExtension(DeviceHelper.getFileExtension(mediaFile));
		
		return super.getContentType();
	}
	
	@Override
    public AbstractHttpEntity createEntity() {
		// Every response advertises streaming transfer mode and byte-range support, whether or not
		// a range was asked for.
		getResponse().addHeader("transferMode.dlna.org", "Streaming");
		getResponse().addHeader("Accept-Ranges", "bytes");
		
		 AbstractHttpEntity entity = null;
		 
		 if(isRanged){
			 entity = super.createEntity();
		 }else if (hasFile){
			String mime = DeviceHelper.getMimeTypeByExtension(DeviceHelper.getFileExtension(mediaFile));
			entity = new FileEntity(mediaFile,mime);
		}else
			entity =  super.createEntity();
		
		return entity;
    }

	@Override
    public int getStatusCode(){
		// Returns 206 Partial Content only when a range was asked for and the file exists.
		if(isRanged && mediaFile.exists()) 
			return HttpStatus.SC_PARTIAL_CONTENT;
		
		return super.getStatusCode();
	}

    public File getFile(){
    	return hasFile ? mediaFile : super.getFile();
    }
    
    public void writeTo(OutputStream os) throws IOException {
    	
		File file = mediaFile;
		
		if(!file.exists()) {
			writeNotFoundPage(os);
			return;
		}

		if(isRanged){
			RandomAccessFile raf = new RandomAccessFile(getFile(), "r");
	        raf.seek(rangeStart);
	        // The range is inclusive, so bytes=0-99 gives 100 bytes.
	        long length = rangeEnd - rangeStart + 1;
	        BufferedOutputStream out = new BufferedOutputStream(os);
	        
	        if(length == 0){
	       		int oneByte = raf.readByte();
	       		out.write(oneByte);
	       	}else{
	       		// A slice of up to 4096 bytes is read with one call into a buffer of exactly that
	       		// size.
	       		if(4096 >= length){
	       			byte[] buffer = new byte[(int) length];
	       			raf.read(buffer);
	            	out.write(buffer);
	       		}else{
	       			byte[] buffer = new byte[4096];
	       			int remaining = (int) length;
	       			int chunkSize = 4096;
	       			int bytesRead = 0;
	       			// Example for 10000 bytes: read 4096 leaving 5904, then read 4096 leaving
	       			// 1808, which shrinks the chunk to 1808. The third read of 1808 equals what
	       			// remains and ends the loop.
	       			while(true){
	       				bytesRead = raf.read(buffer,0,chunkSize);
	       				if(bytesRead == remaining){
	       					out.write(buffer, 0, bytesRead);
	                		break;
	       				}
	       				// once less than a full chunk is left, only read what remains
	       				if(remaining - bytesRead <= chunkSize){
	       					chunkSize = remaining - bytesRead;
	       				}
	       				remaining -= bytesRead;
	       				out.write(buffer, 0, bytesRead);
	       			}
	       		}
	       	}
	        
	        out.flush();
			out.close();
			raf.close();
		}else{
			FileInputStream stream = new FileInputStream(file);

			// Whole-file requests are copied through buffered streams in 4096-byte blocks.
			DeviceHelper.copyStream(new BufferedInputStream(stream),
					new BufferedOutputStream(os),
					4096);
		}
    }

}
