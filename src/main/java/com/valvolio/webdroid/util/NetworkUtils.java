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
	private static Intent buildViewIntent(Uri uri, Context context) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(uri);
		return intent;
	}

	/**
	 * Follows HTTP redirects by hand until a final URL is reached; Play Store
	 * links are pointed at the market app when it is installed.
	 */
	public static Intent createOpenUrlIntent(String paramString1,
			String paramString2, boolean paramBoolean, String paramString3,
			Context paramContext) {
		Intent localIntent = new Intent();
		String str1 = paramString1;
		// Each pass either returns an intent or, after a redirect, retries with the Location
		// value; after 10 redirects the URL reached goes to the viewer.
		for (int hops = 0;; hops++) {
			Uri localUri1 = Uri.parse(str1);
			// A mail link has no host and a relative URL no host or scheme: no Play Store link.
			if ("play.google.com".equalsIgnoreCase(localUri1.getHost())
					|| "market".equalsIgnoreCase(localUri1.getScheme())) {
				if ((PackageUtils.isPackageInstalled("com.android.vending",
						paramContext.getPackageManager()))
						&& (paramBoolean)) {
					if (!localUri1.getScheme().equals("market")
							&& str1.contains("details?id="))
						localUri1 = Uri.parse("market://"
								+ str1.substring(str1
										.indexOf("details?id=")));
					localIntent.setPackage("com.android.vending");
				}
				// The caller's preferred package is used only when the market app was not
				// requested.
				if ((!paramBoolean) && (paramString3 != null)
						&& (paramString3.length() > 0)
						&& (PackageUtils.isPackageInstalled(paramString3,
								paramContext.getPackageManager()))) {
					localIntent.setPackage(paramString3);
				}
				String str2 = localUri1.toString();
				if ((str2 != null) && (str2.length() > 0)) {
					if ((!PackageUtils.isPackageInstalled("com.android.vending",
							paramContext.getPackageManager()))
							&& (localUri1.getScheme().toLowerCase()
									.equals("market")))
						localIntent.setData(Uri.parse(str2.replace(
								"market://",
								"https://play.google.com/store/apps/")));
					else
						localIntent.setData(localUri1);
				}
				return localIntent;
			}
			// Schemes other than http and https are handed straight to the viewer with no network
			// call.
			if (localUri1.getScheme() == null
					|| !localUri1.getScheme().toLowerCase().startsWith("http")) {
				return buildViewIntent(localUri1, paramContext);
			}
			HttpClient localHttpClient = clientForUrl(str1);
			// Redirects are switched off so each Location hop passes back through the Play Store
			// check above.
			localHttpClient.getParams().setBooleanParameter(
					"http.protocol.handle-redirects", false);
			HttpGet localHttpGet = new HttpGet(str1);
			setCommonHeaders(localHttpGet);
			// Stays false unless a redirect status carried a Location header; that flag is the
			// only way the loop continues.
			boolean bool2 = false;
			try {
				HttpResponse localHttpResponse = localHttpClient
						.execute(localHttpGet);
				switch (localHttpResponse.getStatusLine().getStatusCode()) {
				case 301:
				case 302:
				case 303:
				case 307:
					Header[] arrayOfHeader = localHttpResponse.getAllHeaders();
					for (int i = 0; i < arrayOfHeader.length; i++) {
						Header localHeader = arrayOfHeader[i];
						if (localHeader.getName().toLowerCase()
								.equals("location")) {
							// a relative Location is taken against the URL asked for
							str1 = localHttpGet.getURI()
									.resolve(localHeader.getValue()).toString();
							bool2 = true;
							break;
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception localException) {
				return buildViewIntent(localUri1, paramContext);
			} finally {
				localHttpClient.getConnectionManager().shutdown();
			}
			if (!bool2 || hops == 10)
				return buildViewIntent(localUri1, paramContext);
		}
	}

	/**
	 * Returns the UTF-8 body text, or null on any failure; with the last flag set, any status
	 * other than 200 also yields null.
	 */
	public static String executeRequest(HttpUriRequest paramHttpUriRequest,
			Header[] paramArrayOfHeader, HttpEntity paramHttpEntity,
			boolean paramBoolean1, boolean paramBoolean2) {
		DefaultHttpClient localDefaultHttpClient;
		if (paramBoolean1)
			localDefaultHttpClient = createSslHttpClient();
		else
			localDefaultHttpClient = createHttpClient();

		if (localDefaultHttpClient == null) {
			return null;
		}
		if ((paramArrayOfHeader != null) && (paramArrayOfHeader.length > 0)) {
			int i = paramArrayOfHeader.length;
			for (int j = 0; j < i; j++) {
				Header localHeader = paramArrayOfHeader[j];
				paramHttpUriRequest.addHeader(localHeader);
			}
		}
		// The entity is attached only to request types that can carry a body, so a GET ignores it.
		if (((paramHttpUriRequest instanceof HttpEntityEnclosingRequestBase))
				&& (paramHttpEntity != null)) {
			((HttpEntityEnclosingRequestBase) paramHttpUriRequest)
					.setEntity(paramHttpEntity);
		}
		try {
			HttpResponse response = localDefaultHttpClient
					.execute(paramHttpUriRequest);
			if ((paramBoolean2)
					&& (response.getStatusLine().getStatusCode() != 200)) {
				return null;
			}
			HttpEntity entity = response.getEntity();
			try {
				return DeviceHelper.readText(entity.getContent(), "utf-8");
			} catch (IllegalStateException | IOException ex) {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			localDefaultHttpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * The scheme test is case-insensitive; anything not starting with "https" gets the plain-http
	 * client.
	 */
	public static HttpClient clientForUrl(String paramString) {
		if (paramString.toLowerCase().startsWith("https"))
			return createSslHttpClient();
		return createHttpClient();
	}

	/**
	 * Plain-http client. Only "http" on port 80 is registered, so an https URL fails on execute.
	 * The thread-safe manager lets one client be shared across threads.
	 */
	public static DefaultHttpClient createHttpClient() {
		HttpParams localHttpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(localHttpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(localHttpParams, "utf8");
		// Disables Expect: 100-continue, so bodies are sent without waiting for the server's
		// interim reply.
		localHttpParams.setBooleanParameter(
				"http.protocol.expect-continue", false);
		SchemeRegistry localSchemeRegistry = new SchemeRegistry();
		localSchemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ThreadSafeClientConnManager localThreadSafeClientConnManager = new ThreadSafeClientConnManager(
				localHttpParams, localSchemeRegistry);
		return new DefaultHttpClient(localThreadSafeClientConnManager,
				localHttpParams);
	}

	/**
	 * Returns null for an empty reply, a non-200 status or a body that is not JSON, never an empty
	 * object.
	 */
	public static JSONObject postJson(String paramString,
			Header[] paramArrayOfHeader, JSONObject paramJSONObject,
			boolean paramBoolean) {
		String str = null;
		HttpPost localHttpPost = new HttpPost(paramString);
		BasicHeader localBasicHeader = new BasicHeader("Content-Type",
				"application/json");
		localHttpPost.addHeader(localBasicHeader);
		try {
			StringEntity localStringEntity = new StringEntity(
					paramJSONObject.toString(), "utf-8");
			// The last argument is true, so only a 200 reply is parsed.
			str = executeRequest(localHttpPost, paramArrayOfHeader,
					localStringEntity, paramBoolean, true);
			if (!TextUtils.isEmpty(str)) {
				try {
					JSONObject localJSONObject = new JSONObject(str);
					return localJSONObject;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedCharsetException localUnsupportedEncodingException) {
			return null;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the device id both raw and encoded; the reply is ignored and failures are only logged
	 * by postJson.
	 */
	public static void registerPush(String paramString1, String paramString2,
			String paramString3, Context paramContext) throws JSONException {
		String str = ServerUrls.getPushRegUrl();
		String deviceId2 = DeviceHelper.getDeviceId2(paramContext);
		JSONObject localJSONObject = new JSONObject();
		localJSONObject.put("Code", CodeUtil.encode(deviceId2));
		localJSONObject.put("MCode", deviceId2);
		localJSONObject.put("ClientType", paramString1);
		localJSONObject.put("ClientID", paramString2);
		localJSONObject.put("ChannelID", paramString3);
		postJson(str, null, localJSONObject, false);
	}

	public static void notifyPush(String paramString1, String paramString2,
			String paramString3, Context paramContext, String paramString4) {
		try {
			if (MydroidApp.getServiceManager() == null) {
				NotificationHelper localNotificationHelper = new NotificationHelper(
						paramContext);
				localNotificationHelper.showPushNotification(paramContext,
						paramString1, paramString2, paramString3, paramString4);
			} else {
				MydroidApp.getServiceManager().showPushNotification(paramContext,
						paramString1, paramString2, paramString3, paramString4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setCommonHeaders(HttpRequest paramHttpRequest) {
		paramHttpRequest
				.setHeader(
						"Accept",
						"text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
		paramHttpRequest
				.setHeader("User-Agent",
						"Mozilla/5.0 (Android; U; Linux ARM; en-US) WebKit/20061201 FileExpert");
		paramHttpRequest.setHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=utf-8");
	}

	/**
	 * 如果Wifi或者流量没有连接，那么弹出对话框提示提示用户，并让用户添加网络
	 */
	public static boolean checkNetworkOrPrompt(Activity paramActivity,
			String paramString) {
		if (isNetworkConnected(paramActivity))
			return true;
		AlertDialog localAlertDialog = new AlertDialog.Builder(paramActivity)
				.setTitle(R.string.error).setMessage(paramString)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.settings,
						new WifiSettingsListener(paramActivity)).create();
		localAlertDialog.show();
		return false;
	}

	/**
	 * Counts only the active network, and only in the CONNECTED state; connecting or absent counts
	 * as offline.
	 */
	public static boolean isNetworkConnected(Context paramContext) {
		ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo localNetworkInfo = localConnectivityManager
				.getActiveNetworkInfo();
		if (localNetworkInfo == null)
			return false;
		return (localNetworkInfo.getState() == NetworkInfo.State.CONNECTED);
	}

	/**
	 * Client with both https on 443 and http on 80 registered. SingleClientConnManager holds one
	 * connection, so one client must not be used by several threads at once.
	 */
	public static DefaultHttpClient createSslHttpClient() {
		X509HostnameVerifier v509 = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		SchemeRegistry localSchemeRegistry = new SchemeRegistry();
		SSLSocketFactory sslSocketFactory = SSLSocketFactory
				.getSocketFactory();
		sslSocketFactory.setHostnameVerifier(v509);
		Scheme localScheme1 = new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443);
		localSchemeRegistry.register(localScheme1);
		Scheme localScheme2 = new Scheme("http",
				PlainSocketFactory.getSocketFactory(), 80);
		localSchemeRegistry.register(localScheme2);
		DefaultHttpClient localDefaultHttpClient1 = new DefaultHttpClient();
		HttpParams localHttpParams = localDefaultHttpClient1.getParams();
		SingleClientConnManager localSingleClientConnManager = new SingleClientConnManager(
				localHttpParams, localSchemeRegistry);
		DefaultHttpClient localDefaultHttpClient2 = new DefaultHttpClient(
				localSingleClientConnManager,
				localDefaultHttpClient1.getParams());
		// This changes the process-wide default for every later HttpsURLConnection, not just this
		// client.
		HttpsURLConnection.setDefaultHostnameVerifier(v509);
		return localDefaultHttpClient2;
	}
}
