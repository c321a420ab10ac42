/*
 * Holds service endpoint URLs as static strings built from baseHost when the class loads.
 * setEnvironment rebuilds all of them from a staging host when it is given "test" or
 * "valvolio_qa", in any case, and changes nothing for any other value. The contact and push
 * registration URLs are built from serviceUrl on each call, so they follow the environment too;
 * the help URL does not.
 */
package com.valvolio.webdroid.util;

import android.content.Context;

import com.valvolio.webdroid.R;

import java.io.File;

public class ServerUrls {
	public static String baseHost = "http://service.example";
	/**
	 * File.separator is "/" on Android, so it joins the host and the path.
	 */
	public static String serviceUrl = baseHost + File.separator + "Service";
	private static String clientLoginUrl = serviceUrl + "/ClientLogin";
	private static String userUpDownUrl = serviceUrl + "/UserUpDown";
	private static String userReferrerUrl = serviceUrl + "/UserReferrer";
	private static String feedBackUrl = serviceUrl + "/FeedBack";
	private static String exceptionLogUrl = serviceUrl + "/ExceptionLog";

	public static String getClientLoginUrl() {
		return clientLoginUrl;
	}

	/**
	 * Uses a fixed host rather than baseHost, so setEnvironment does not change it; lang comes
	 * from the language string resource.
	 */
	public static String getHelpUrl(Context context) {
		return "http://service.example" + File.separator + "help?lang=" + context.getString(R.string.language);
	}

	/**
	 * environment must not be null. No value switches back to the first host once the staging host
	 * is set.
	 */
	public static void setEnvironment(String environment) {
		if ((environment.toLowerCase().equals("test")) || (environment.toLowerCase().equals("valvolio_qa"))) {
			baseHost = "http://staging.example";
			serviceUrl = baseHost + File.separator + "Service";
			clientLoginUrl = serviceUrl + "/ClientLogin";
			userUpDownUrl = serviceUrl + "/UserUpDown";
			userReferrerUrl = serviceUrl + "/UserReferrer";
			feedBackUrl = serviceUrl + "/FeedBack";
			exceptionLogUrl = serviceUrl + "/ExceptionLog";
		}
	}

	public static String getContactUrl() {
		return serviceUrl + "/Contact";
	}

	public static String getPushRegUrl() {
		return serviceUrl + "/PushReg";
	}

	public static String getBaseHost() {
		return baseHost;
	}

	public static String getUserUpDownUrl() {
		return userUpDownUrl;
	}

	public static String getUserReferrerUrl() {
		return userReferrerUrl;
	}

	public static String getExceptionLogUrl() {
		return exceptionLogUrl;
	}

	public static String getFeedBackUrl() {
		return feedBackUrl;
	}
}
