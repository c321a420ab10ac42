/*
 * Base for HTTP request handlers: a subclass says through matches() whether it serves a request,
 * and its state is supplied through setters before content is produced. As a ContentProducer it
 * becomes the response entity through createEntity(), so its writeTo receives the response stream
 * when the entity is written. Methods that read the request (getMethod, getContentType,
 * getDecodedUri, getRequestBody) need setExchange first, or they throw NullPointerException.
 * Helpers parse the query string into parameters, read the body and a JSON message, stream assets
 * and write not-found pages. Checked IOExceptions are rethrown unchecked through sneakyThrow.
 */
package com.valvolio.webdroid.webserver;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.util.DeviceHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.json.JSONObject;

public abstract class RequestHandler implements ContentProducer{
	protected File file;
	protected HttpRequest request;
	protected HttpResponse response;
	protected String query;
	protected String label;
	protected String prefix;
	protected String suffix;
	protected String key;
	protected String value;
	/**
	 * Set through setNotFound; writeNotFound checks it to decide whether to write the error page.
	 */
	protected boolean notFound = false;
	public abstract boolean matches();
	/**
	 * Filled by parseQuery and putParam; a repeated name keeps only its last value.
	 */
	protected HashMap<String, String> parameters = new HashMap<String, String>();
	protected Map extraParams;
	public RequestHandler(){
		parameters.clear();
	}
	
	public void setParams( Map params )
	{
		this.extraParams = params;
	}
	
	public void setExchange(HttpRequest request, HttpResponse response)
	{
		this.request = request;
		this.response = response;
	}
	
	/**
	 * A null stream is ignored. The writer is flushed but not closed, so out stays open for later
	 * writes.
	 */
	public static void writeUtf8( OutputStream out, String str ) {
		try {
			if(out != null){
				OutputStreamWriter ow = new OutputStreamWriter(out,"UTF-8");
				ow.write(str);
				ow.flush();
			}
		} catch ( IOException ioe ) {
			throw sneakyThrow(ioe);
		}
	}
	
	public void setNotFound(boolean b){
		this.notFound = b;
	}

	public String getContentType(){
		// getFirstHeader returns null when the header is absent, so a request without Content-Type
		// throws NullPointerException here.
		Header h = request.getFirstHeader("Content-Type");
		return h.getValue();
	}
	public void writeTextAndClose( String text, OutputStream out ) {
		try {
			// Closing the writer also closes out, so nothing more can be written to it.
			OutputStreamWriter writer = new OutputStreamWriter( out, "UTF-8" );
			writer.write( text );
			writer.flush();
			writer.close();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}
	
	public void putParam( String key, String value ) {
		parameters.put( key, value );
	}
	public String getParam( String key ) {
		return parameters.get( key );
	}
	public Iterator<String> getParamValues() {
		return parameters.values().iterator();
	}
	
	public void setKeyValue(String k,String v){
		key = k;
		value = v;
	}
	
	public String getMethod(){
		// The English locale keeps the upper-casing stable whatever the device locale, so "post"
		// always becomes "POST".
		return request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
	}


	public AbstractHttpEntity createEntity()
	{
		// EntityTemplate calls this producer's writeTo when the entity is written, so the body is
		// produced at send time.
		return new EntityTemplate(this);
	}
	
	public String getDecodedUri(){
		// The one-argument decode uses the platform default charset and also turns '+' into a
		// space.
		return URLDecoder.decode(request.getRequestLine().getUri());
	}
	public void setQuery(String query){
		this.query = query;
		if(this.query != null){
			parseQuery();
		}
	}
	
	/**
	 * Only text after the first '?' is parsed, and posQue > 0 means a query starting with '?' is
	 * ignored. A pair with no '=' throws ArrayIndexOutOfBoundsException, which is swallowed, so
	 * that pair is skipped. Example: "/f?a=1&b&c=x%20y" stores a -> "1" and c -> "x y" and drops
	 * b; "a=1=2" stores a -> "1".
	 */
	protected void parseQuery(){
		int posQue = this.query.indexOf("?");
		if(posQue > 0){
			String strQuery = this.query.substring(posQue+1);
			String[] params = strQuery.split("&");
			for (String param : params) {
				try{
					String[] paramarray = param.split("=");
					putParam(URLDecoder.decode(paramarray[0],"utf-8"),URLDecoder.decode(paramarray[1],"utf-8") );
				}catch(Exception e){}
			}
		}
	}
	
	public boolean isNotFound(){
		return notFound;
	}
	
	/**
	 * Copy errors are swallowed and both streams are closed in finally. Only a failure to open the
	 * asset is rethrown, as an unchecked exception.
	 */
	public void writeAsset(String filename,OutputStream out) {
		try {
			InputStream in = MainActivity.getInstance().getAssets().open(filename);
			try{
				DeviceHelper.copyStream(in, out, 4096);
			}catch(Exception ex){}finally{
				out.close();
				in.close();
			}
		} catch (IOException e1) {
			throw sneakyThrow(e1);
		}
	}
	
	public void onComplete() throws IOException {}
	
	public InputStream getRequestBody(){
		if(request instanceof HttpEntityEnclosingRequest){
			try {
				return ((HttpEntityEnclosingRequest)request).getEntity().getContent();
			} catch (IOException e) {
				throw sneakyThrow(e);
			}
		}
		// Requests without an entity, such as GET, give null.
		return null;
	}
	
	public void setFile(File file)
	{
		this.file = file;
	}
	
	public File getFile()
	{
		return file;
	}
	
	public int getStatusCode(){
		// Always 200 here; subclasses may override it.
		return 200;
	}
	
	public void setLabel(String label){
		this.label = label;
	}
	
	public void setPrefix(String prefix){
		this.prefix = prefix;
	}
	
    public String getPrefix(){
    	return prefix;
    }
	
	public String getSuffix(){
		return suffix;
	}
	
	public void setSuffix(String suffix){
		this.suffix = suffix;
	}
	public String getKey(){
		return key;
	}
	public String getValue(){
		return this.value;
	}
	public String getLabel(){
		return label;
	}
	
	public HttpRequest getRequest(){
		return request;
	}
	public HttpResponse getResponse(){
		return response;
	}
	
	/**
	 * Writes the page unconditionally and flushes without closing.
	 */
	public void writeNotFoundPage(OutputStream out){
		try {
			OutputStreamWriter writer = new OutputStreamWriter( out, "UTF-8" );
			writer.write("<html><body><h1>");
			writer.write("File not found");
			writer.write("</h1></body></html>");
			writer.flush();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Writes the same page only when notFound is set and returns whether it wrote, so a caller can
	 * stop producing other content.
	 */
	public boolean writeNotFound( OutputStream out ) {
		if (notFound) {
			try {
				OutputStreamWriter writer = new OutputStreamWriter( out, "UTF-8" );
				writer.write("<html><body><h1>");
				writer.write("File not found");
				writer.write("</h1></body></html>");
				writer.flush();
			} catch (IOException e) {
				throw sneakyThrow(e);
			}
			
			return true;
		} else
			return false;
	}
	
	/**
	 * For POST only, the whole body is URL-decoded and must begin with "Msg="; the text after the
	 * first '=' is parsed as JSON. Example: "Msg=%7B%22a%22%3A1%7D" decodes to Msg={"a":1} and
	 * yields {"a":1}. A non-POST request, a null body or another prefix gives null; JSON errors
	 * are rethrown unchecked. Because decoding happens first, '+' also becomes a space inside the
	 * JSON.
	 */
	public JSONObject getJsonMessage(){
		try {
			if(getMethod().toLowerCase().equals("post")){
				String body = DeviceHelper.readText(getRequestBody());
				if(body != null){
					body = URLDecoder.decode(body, "UTF-8");
					if(body.startsWith("Msg=")){
						body = body.substring(body.indexOf("=")+1);
						return new JSONObject(body);
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Order matters because agent strings carry several tokens: Chrome agents also contain
	 * "Safari", so Chrome is tested first and Safari last. A missing header or an unknown agent
	 * falls back to "Chrome".
	 */
	protected String getBrowserName(){
		String browserName = null;
		Header[] header = request.getHeaders("User-Agent");
		if(header != null&&header.length > 0){
			String agent = header[0].getValue();
			if(agent.contains("Chrome")){
				browserName = "Chrome";
			}else if(agent.contains("Opera")){
				browserName = "Opera";
			}else if(agent.contains("MSIE")){
				browserName = "MSIE";
			}
			else if(agent.contains("Firefox")){
				browserName = "Firefox";
			}else if(agent.contains("Safari")){
				browserName = "Safari";
			}else{
				browserName = "Chrome";
			}
		}else{
			browserName = "Chrome";
		}
		return browserName;
	}

	// Rethrows a checked exception to the caller without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original checked exception propagates
		// unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}
}
