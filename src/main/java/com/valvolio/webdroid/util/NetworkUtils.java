/*
 * Static helpers for HTTP access, link opening and connectivity checks. createOpenUrlIntent turns
 * a link into a view intent: for http(s) links it sends GET requests itself, with automatic
 * redirects off, and follows Location headers before it picks the final URI. executeRequest is the
 * shared request path: postJson wraps a JSON body for it, and registerPush builds the push
 * registration body and sends it through postJson. Every request builds a fresh client from
 * clientForUrl, createHttpClient or createSslHttpClient and shuts its connection manager down
 * afterwards, so no connection outlives a call. isNetworkConnected backs checkNetworkOrPrompt,
 * which shows a dialog whose positive button is a WifiSettingsListener.
 */
package com.valvolio.webdroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.valvolio.webdroid.MydroidApp;
import com.valvolio.webdroid.R;
import com.valvolio.webdroid.codec.CodeUtil;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import javax.net.ssl.HttpsURLConnection;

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

public class NetworkUtils {
	/**
	 * No package is set on the intent, so the system chooses which app handles the URI.
	 */
	private static Intent buildViewIntent(Uri uri, Context context) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		return intent;
	}

	/**
	 * Follows HTTP redirects by hand until a final URL is reached; Play Store
	 * links are pointed at the market app when it is installed.
	 */
	public static Intent createOpenUrlIntent(String url,
			String paramString2, boolean useMarket, String preferredPackage,
			Context context) {
		// Only the Play Store branch fills this intent; every other exit builds a new one through
		// buildViewIntent.
		Intent intent = new Intent();
		String currentUrl = url;
		// Each pass either returns an intent or, after a redirect, retries with the Location
		// value; after 10 redirects the URL reached goes to the viewer.
		for (int hops = 0;; hops++) {
			Uri uri = Uri.parse(currentUrl);
			// A mail link has no host and a relative URL no host or scheme: no Play Store link.
			if ("play.google.com".equalsIgnoreCase(uri.getHost())
					|| "market".equalsIgnoreCase(uri.getScheme())) {
				// The market app is targeted only when it is installed and useMarket is true; a
				// web store link that contains details?id= keeps everything from details?id=
				// onward, with the market scheme put in front.
				if ((PackageUtils.isPackageInstalled("com.android.vending",
						context.getPackageManager()))
						&& (useMarket)) {
					if (!uri.getScheme().equals("market")
							&& currentUrl.contains("details?id="))
						uri = Uri.parse("market://"
								+ currentUrl.substring(currentUrl
										.indexOf("details?id=")));
					intent.setPackage("com.android.vending");
				}
				// The preferred package is honoured only when useMarket is false, so it never
				// overrides the market app package set above.
				if ((!useMarket) && (preferredPackage != null)
						&& (preferredPackage.length() > 0)
						&& (PackageUtils.isPackageInstalled(preferredPackage,
								context.getPackageManager()))) {
					intent.setPackage(preferredPackage);
				}
				String uriString = uri.toString();
				if ((uriString != null) && (uriString.length() > 0)) {
					// Without the market app, a market-scheme URI is rewritten to the store's
					// https apps path so that a browser can open it.
					if ((!PackageUtils.isPackageInstalled("com.android.vending",
							context.getPackageManager()))
							&& (uri.getScheme().toLowerCase()
									.equals("market")))
						intent.setData(Uri.parse(uriString.replace(
								"market://",
								"https://play.google.com/store/apps/")));
					else
						intent.setData(uri);
				}
				return intent;
			}
			// Mail, tel and other non-http schemes open as they are; the "http" prefix test also
			// matches "https".
			if (uri.getScheme() == null
					|| !uri.getScheme().toLowerCase().startsWith("http")) {
				return buildViewIntent(uri, context);
			}
			// A new client is made for each hop; redirects are turned off so the Location header
			// can be read here.
			HttpClient client = clientForUrl(currentUrl);
			client.getParams().setBooleanParameter(
					"http.protocol.handle-redirects", false);
			HttpGet get = new HttpGet(currentUrl);
			setCommonHeaders(get);
			boolean redirected = false;
			try {
				HttpResponse response = client
						.execute(get);
				// Only 301, 302, 303 and 307 count as redirects; any other status, 200 included,
				// leaves redirected false and ends the loop on the current URL.
				switch (response.getStatusLine().getStatusCode()) {
				case 301:
				case 302:
				case 303:
				case 307:
					// Header names are compared without case, and the first Location header wins.
					Header[] headers = response.getAllHeaders();
					for (int i = 0; i < headers.length; i++) {
						Header header = headers[i];
						if (header.getName().toLowerCase()
								.equals("location")) {
							// a relative Location is taken against the URL asked for
							currentUrl = get.getURI()
									.resolve(header.getValue()).toString();
							redirected = true;
							break;
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// A failed request still opens the URL asked for rather than giving up.
				return buildViewIntent(uri, context);
			} finally {
				// Runs on every path, including the return in the catch block, so each hop's
				// client is closed.
				client.getConnectionManager().shutdown();
			}
			// uri is the URL just requested, so the last hop opens that URL, not the new Location:
			// with hops starting at 0, a redirect found at hops 10, the eleventh request, returns
			// the URI of that eleventh request.
			if (!redirected || hops == 10)
				return buildViewIntent(uri, context);
		}
	}

	/**
	 * Returns the response body read as UTF-8 text, or null when no client could be made, when
	 * requireOk is set and the status is not 200, or on any exception. The headers are added with
	 * addHeader, so a name already on the request appears twice. The body is attached only to
	 * requests that can carry an entity, such as POST, and is dropped for GET.
	 */
	public static String executeRequest(HttpUriRequest request,
			Header[] headers, HttpEntity body,
			boolean ssl, boolean requireOk) {
		DefaultHttpClient client;
		if (ssl)
			client = createSslHttpClient();
		else
			client = createHttpClient();

		if (client == null) {
			return null;
		}
		if ((headers != null) && (headers.length > 0)) {
			for (int i = 0; i < headers.length; i++) {
				request.addHeader(headers[i]);
			}
		}
		if (((request instanceof HttpEntityEnclosingRequestBase))
				&& (body != null)) {
			((HttpEntityEnclosingRequestBase) request)
					.setEntity(body);
		}
		try {
			HttpResponse response = client
					.execute(request);
			// With requireOk false, the body of an error response is returned as well.
			if ((requireOk)
					&& (response.getStatusLine().getStatusCode() != 200)) {
				return null;
			}
			HttpEntity entity = response.getEntity();
			try {
				// The return value is read before the finally block runs, so the whole body is
				// consumed before the connection manager shuts down.
				return DeviceHelper.readText(entity.getContent(), "utf-8");
			} catch (IllegalStateException | IOException ex) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * The url must not be null. Only an "https" prefix, in any case, selects the SSL client; every
	 * other URL gets the plain client.
	 */
	public static HttpClient clientForUrl(String url) {
		if (url.toLowerCase().startsWith("https"))
			return createSslHttpClient();
		return createHttpClient();
	}

	/**
	 * The plain client registers only the http scheme on port 80. With expect-continue off, a
	 * request body is sent at once, without waiting for a 100 Continue reply.
	 */
	public static DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf8");
		params.setBooleanParameter(
				"http.protocol.expect-continue", false);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
				params, registry);
		return new DefaultHttpClient(manager,
				params);
	}

	/**
	 * requireOk is true here, so only a 200 reply is parsed; an empty reply, one that is not valid
	 * JSON, or any failure gives null.
	 */
	public static JSONObject postJson(String url,
			Header[] headers, JSONObject json,
			boolean ssl) {
		String reply = null;
		HttpPost post = new HttpPost(url);
		BasicHeader contentType = new BasicHeader("Content-Type",
				"application/json");
		post.addHeader(contentType);
		try {
			// The JSON text is sent encoded as UTF-8.
			StringEntity entity = new StringEntity(
					json.toString(), "utf-8");
			reply = executeRequest(post, headers,
					entity, ssl, true);
			if (!TextUtils.isEmpty(reply)) {
				try {
					return new JSONObject(reply);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedCharsetException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Code holds the device id passed through CodeUtil.encode and MCode the raw id. The request
	 * goes over plain http and its reply is ignored; JSONException can come only from the put
	 * calls.
	 */
	public static void registerPush(String clientType, String clientId,
			String channelId, Context context) throws JSONException {
		String url = ServerUrls.getPushRegUrl();
		String deviceId = DeviceHelper.getDeviceId(context);
		JSONObject json = new JSONObject();
		json.put("Code", CodeUtil.encode(deviceId));
		json.put("MCode", deviceId);
		json.put("ClientType", clientType);
		json.put("ClientID", clientId);
		json.put("ChannelID", channelId);
		postJson(url, null, json, false);
	}

	/**
	 * Uses the app-wide helper when there is one, otherwise a new helper, whose constructor also
	 * replaces the shared NotificationManager. Any failure is printed and swallowed.
	 */
	public static void notifyPush(String link, String title,
			String iconUrl, Context context, String content) {
		try {
			if (MydroidApp.getNotificationHelper() == null) {
				NotificationHelper helper = new NotificationHelper(
						context);
				helper.showPushNotification(context,
						link, title, iconUrl, content);
			} else {
				MydroidApp.getNotificationHelper().showPushNotification(context,
						link, title, iconUrl, content);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * setHeader replaces any earlier value of the same name; the form-urlencoded Content-Type is
	 * set even on GET requests.
	 */
	public static void setCommonHeaders(HttpRequest request) {
		request
				.setHeader(
						"Accept",
						"text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
		request
				.setHeader("User-Agent",
						"Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert");
		request.setHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=utf-8");
	}

	/**
	 * 如果Wifi或者流量没有连接，那么弹出对话框提示提示用户，并让用户添加网络
	 */
	public static boolean checkNetworkOrPrompt(Activity activity,
			String message) {
		if (isNetworkConnected(activity))
			return true;
		// The method returns false at once; it does not wait for the user's choice in the dialog.
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.error).setMessage(message)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.settings,
						new WifiSettingsListener(activity)).create();
		dialog.show();
		return false;
	}

	/**
	 * No active network gives false, and only the CONNECTED state counts, so a network that is
	 * still connecting also gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity
				.getActiveNetworkInfo();
		if (info == null)
			return false;
		return (info.getState() == NetworkInfo.State.CONNECTED);
	}

	/**
	 * Registers https on port 443 and http on port 80. The single-connection manager lets the
	 * client hold one connection at a time.
	 */
	public static DefaultHttpClient createSslHttpClient() {
		X509HostnameVerifier verifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		SchemeRegistry registry = new SchemeRegistry();
		SSLSocketFactory sslSocketFactory = SSLSocketFactory
				.getSocketFactory();
		sslSocketFactory.setHostnameVerifier(verifier);
		Scheme httpsScheme = new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443);
		registry.register(httpsScheme);
		Scheme httpScheme = new Scheme("http",
				PlainSocketFactory.getSocketFactory(), 80);
		registry.register(httpScheme);
		// This first client only supplies default parameters for the client that is returned.
		DefaultHttpClient defaultClient = new DefaultHttpClient();
		HttpParams params = defaultClient.getParams();
		SingleClientConnManager manager = new SingleClientConnManager(
				params, registry);
		DefaultHttpClient client = new DefaultHttpClient(
				manager,
				defaultClient.getParams());
		// Sets the process-wide default verifier, so every later HttpsURLConnection without its
		// own verifier uses it.
		HttpsURLConnection.setDefaultHostnameVerifier(verifier);
		return client;
	}
}
