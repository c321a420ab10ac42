/*
 * Sends HTTP requests with the legacy Apache client and turns notification links into Android
 * intents. Each request builds a fresh plain-HTTP or HTTPS client through getHttpClient or
 * getHttpsClient. doHttpRequestThenGetResultString runs the request and then shuts the client's
 * connection manager down, so no connection is reused between calls. The JSON helpers wrap a body
 * around that call and parse the reply, and sendClientId uses them to register the device's push
 * IDs. formGcm follows redirects by hand until it reaches a store link or a non-redirect answer,
 * then builds the intent that opens it.
 */
package com.valvolio.webdroid.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.valvolio.webdroid.MydroidApp;
import com.valvolio.webdroid.encoder.Des3;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

	public static final String LOG_TAG = "NetworkUtil_log";

	public static final String UserAgent = "Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert";

	/**
	 * Uses setHeader, so any earlier Accept, User-Agent or Content-Type on the request is replaced
	 * rather than duplicated; formGcm calls it on its GET so redirect probing looks like a browser
	 * request.
	 */
	public static void setStandrdHttpRequestHeader(HttpRequest req) {
		req.setHeader("Accept",
				"text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
		req.setHeader("User-Agent", UserAgent);
		req.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
	}

	/**
	 * Posts a JSON object and parses a JSON reply. A null json fails in toString and the generic
	 * catch returns null, as does a non-200 status, an empty body or a body that is not valid
	 * JSON.
	 */
	public static JSONObject postJsonThenGetResultJson(String url,
			Header[] headers, JSONObject json, boolean needHttps) {
		HttpPost req = new HttpPost(url);
		// addHeader appends, so a Content-Type passed in headers would be sent alongside this one
		// rather than replacing it.
		req.addHeader(new BasicHeader("Content-Type", "application/json"));
		HttpEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), "utf-8");
			// Passing true means only the body of a 200 response is read; any other status yields
			// null here.
			String resultStr = doHttpRequestThenGetResultString(req,
					headers, entity, needHttps, true);
			if (!TextUtils.isEmpty(resultStr)) {
				try {
					return new JSONObject(resultStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e1) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static HttpClient getHttpClientBasedOnUrlType(String url) {
		if (url.toLowerCase().startsWith("https")) {
			return getHttpsClient();
		} else {
			return getHttpClient();
		}
	}

	/**
	 * Builds a client whose registry knows only "http" on port 80, so an https URL fails with it;
	 * the thread-safe connection manager lets several threads share the client if a caller keeps
	 * it.
	 */
	public static DefaultHttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf8");
		// Turns off the Expect: 100-continue handshake, so request bodies are sent at once instead
		// of waiting for an interim server reply.
		params.setBooleanParameter("http.protocol.expect-continue", false);

		SchemeRegistry schemeRegistry = new SchemeRegistry();

		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		DefaultHttpClient ret = new DefaultHttpClient(cm, params);
		return ret;
	}

	/**
	 * Builds a client that knows https on 443 and http on 80, so a redirect from one scheme to the
	 * other can be followed with it; SingleClientConnManager serves one connection at a time.
	 */
	public static DefaultHttpClient getHttpsClient() {
		HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

		SchemeRegistry registry = new SchemeRegistry();
		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		// The browser-compatible verifier is set on the instance returned by this getSocketFactory
		// call, while the https scheme below registers the factory from a second call.
		socketFactory
				.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
		registry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		// This client only supplies default params for the client built below and sends no
		// requests itself.
		DefaultHttpClient client = new DefaultHttpClient();

		SingleClientConnManager mgr = new SingleClientConnManager(client
				.getParams(), registry);

		DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client
				.getParams());

		return httpClient;
	}

	/**
	 * Returns true only for an active network in the CONNECTED state; no active network, or one
	 * still CONNECTING, gives false.
	 */
	public static boolean isConnectedToNetwork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same flow as the JSONObject overload, but sends the given text as the body unchanged, so the
	 * caller must make sure it is valid JSON.
	 */
	public static JSONObject postJsonThenGetResultJson(String url,
			Header[] headers, String json, boolean needHttps) {
		HttpPost req = new HttpPost(url);
		req.addHeader(new BasicHeader("Content-Type", "application/json"));
		HttpEntity entity = null;
		try {
			entity = new StringEntity(json, "utf-8");
			String resultStr = doHttpRequestThenGetResultString(req,
					headers, entity, needHttps, true);
			if (!TextUtils.isEmpty(resultStr)) {
				try {
					return new JSONObject(resultStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e1) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Creates a client for each call, adds the caller's headers, attaches the body when the
	 * request type can carry one and reads the reply as UTF-8 text. result stays null on a request
	 * failure, on a body read error, or on a non-200 status when onlyRetuenIfSuccessed is true.
	 */
	public static String doHttpRequestThenGetResultString(HttpUriRequest req,
			Header[] headers, HttpEntity entity, boolean needHttps,
			boolean onlyRetuenIfSuccessed) {
		String result = null;
		HttpClient httpClient = null;
		if (needHttps)
			httpClient = getHttpsClient();
		else
			httpClient = getHttpClient();
		if (httpClient != null) {
			if (headers != null && headers.length > 0) {
				for (Header header : headers) {
					req.addHeader(header);
				}
			}
			// GET and similar requests cannot carry a body, so an entity passed with them is
			// ignored.
			if (req instanceof HttpEntityEnclosingRequestBase && entity != null) {
				HttpEntityEnclosingRequestBase reqDesList = (HttpEntityEnclosingRequestBase) req;
				reqDesList.setEntity(entity);
			}
			// 发送请求
			try {
				HttpResponse httpResponse = httpClient.execute(req);
				// With onlyRetuenIfSuccessed false the body of any status is returned, for example
				// the text of a 404 error page.
				if (!onlyRetuenIfSuccessed
						|| httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity hentity = httpResponse.getEntity();
					try {
						result = Util.convertStreamToString(hentity
								.getContent(), "utf-8");
					} catch (IllegalStateException e) {
					} catch (IOException e) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after success or failure and releases the sockets, since this client is
				// never used again.
				httpClient.getConnectionManager().shutdown();
			}

		}

		return result;

	}

	/**
	 * Registers the push channel IDs with the server over plain HTTP and discards the reply.
	 * Exceptions from building the JSON or from Des3 encoding reach the caller, while network
	 * failures do not.
	 */
	public static void sendClientId(String clientType, String clientID,
			String channelID, Context context) throws Exception {
		String address = ServerAddress.getRegisterId();
		String bindCode = Util.getUniqueDeviceId(context);
		JSONObject jsonObject = new JSONObject();
		// Code carries the device id after Des3.des3EncodeCBC, and MCode carries the same id
		// unchanged.
		jsonObject.put("Code", Des3.des3EncodeCBC(bindCode));
		jsonObject.put("MCode", bindCode);
		jsonObject.put("ClientType", clientType);
		jsonObject.put("ClientID", clientID);
		jsonObject.put("ChannelID", channelID);

		postJsonThenGetResultJson(address, null, jsonObject, false);

	}

	/**
	 * 展示广告在notification bar上
	 * 
	 * @param url
	 * @param msgTitle
	 * @param icon
	 * @param context
	 * @param des
	 */
	public static void notifyPush(String url, String msgTitle, String icon,
			Context context, String des) {
		// Uses the app-wide notification manager when one exists and otherwise builds a NotifyMgr
		// for this call only; any error is printed, so a bad push never throws to the caller.
		try {
			NotifyMgr notifyMgr = null;
			if (MydroidApp.getNotifyMgr() == null) {
				notifyMgr = new NotifyMgr(context);

				notifyMgr.showMessagePushNotify(context, url, msgTitle, icon,
						des);
			} else {
				MydroidApp.getNotifyMgr().showMessagePushNotify(context,
						url, msgTitle, icon, des);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves a notification link to an intent. Store links get a store-bound intent and non-HTTP
	 * links a VIEW intent. HTTP links are fetched without automatic redirects, so each 301, 302,
	 * 303 or 307 Location can be checked before it is followed.
	 */
	public static Intent formGcm(String sourceUrl,String pkgName,boolean dlViaMarket,String desiredMarket,Context caller) {
		String gcmUrl = sourceUrl;
		Intent intent = new Intent();
		
		// Each pass handles one URL and hops counts the redirects followed; a redirect seen at
		// hops 10 ends the loop, so at most ten redirects and eleven requests are made.
		for (int hops = 0; ; hops++) {
			Uri uri = Uri.parse(gcmUrl);
			// A Play Store web host or a market: link ends the walk here with a store intent.
			if ("play.google.com".equalsIgnoreCase(uri.getHost()) || "market".equalsIgnoreCase(uri.getScheme())) {
				if (PackageUtil.isPackageInstalled("com.android.vending", caller.getPackageManager()) && dlViaMarket) {
					if (!uri.getScheme().equals("market") && gcmUrl.contains("details?id=")) {
						String detailUrl = gcmUrl.substring(gcmUrl.indexOf("details?id="));
						uri = Uri.parse("market://" + detailUrl);
					}
	                intent.setPackage("com.android.vending");
	        	}
			// When a store download is not requested, an installed alternative market named by
			// desiredMarket takes the intent instead.
			if (!dlViaMarket && desiredMarket != null && desiredMarket.length() > 0 
					&& PackageUtil.isPackageInstalled(desiredMarket, caller.getPackageManager())) {
				intent.setPackage(desiredMarket);
			}
			
			String newUrl = uri.toString();
			if (newUrl != null && newUrl.length() > 0) {
				if (!PackageUtil.isPackageInstalled("com.android.vending", caller.getPackageManager())
						&& uri.getScheme().toLowerCase().equals("market")) {
					intent.setData(Uri.parse(newUrl.replace("market://", "https://play.google.com/store/apps/")));
				} else {
					intent.setData(uri);
				}
			}
			return intent;
		} 
		
		// Links with no scheme or with a non-HTTP scheme such as tel: are not fetched and open
		// directly as a VIEW intent.
		if (uri.getScheme() == null || !uri.getScheme().toLowerCase().startsWith("http")) {
			return executeAsNormalFfromNotification(uri,caller);
		}
		
		HttpClient client = getHttpClientBasedOnUrlType(gcmUrl);
	    // Automatic redirects are off so the loop sees each redirect response and can stop on a
	    // store link found partway along the chain.
	    client.getParams().setBooleanParameter("http.protocol.handle-redirects",false);
		
		HttpGet get = new HttpGet(gcmUrl);
		setStandrdHttpRequestHeader(get);
		try {
			HttpResponse resp = client.execute(get);
			int em = resp.getStatusLine().getStatusCode();
			switch (em) {
				case 302:
				case 301:
				case 303:
				case 307:
					Header[] allHeads = resp.getAllHeaders();
					boolean hasLocation = false;
					for (Header mHead : allHeads ) {
						if (mHead.getName().toLowerCase().equals("location")) {
							// The Location value is resolved against the request URI, so a
							// relative path is joined to the current scheme and host.
							gcmUrl = get.getURI().resolve(mHead.getValue()).toString();
							hasLocation = true;
							break;
						}
					}
					// A redirect without a Location, or the redirect seen at hops 10, falls back
					// to opening the current URL rather than its target.
					if (!hasLocation || hops == 10) {
						return executeAsNormalFfromNotification(uri,caller);
					}
					// continue still runs the finally block, so this hop's client is shut down
					// before the next pass builds another.
					continue;	
				// Any non-redirect status, 200 included, opens the last URL reached in a VIEW
				// intent.
				default:
					return executeAsNormalFfromNotification(uri,caller);
				}
			}catch (Exception e) {
				// Network or parsing failures also fall back to a VIEW intent for the current URL.
				return executeAsNormalFfromNotification(uri,caller);
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * Wraps a URI in a plain ACTION_VIEW intent with no target package, leaving the system to pick
	 * a handler.
	 */
	private static Intent executeAsNormalFfromNotification(Uri normaluri, Context caller) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(normaluri);
		return intent;
	}

}
