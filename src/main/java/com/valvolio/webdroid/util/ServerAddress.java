/*
 * Holds the server endpoint URLs as static strings built from one base address, which is the live
 * server by default. setChannel switches every derived endpoint to the test server, so it must run
 * before any caller reads or keeps these values. getServiceAddress and getRegisterId build their
 * URLs on each call, so they follow the switch as well.
 */
package com.valvolio.webdroid.util;

import android.content.Context;

import com.valvolio.webdroid.R;

import java.io.File;

public class ServerAddress {

	public static final String IS_IN_NETWORK_CODE = "wps";

	public static final String IS_SERVER_CODE = "webpc_";

	private static final String WEBADDRESS_TEST = "http://www.test-server.example";
	private static final String WEBADDRESS_LIVE = "http://www.live-server.example";

	public static String webAddress = WEBADDRESS_LIVE;

	/**
	 * Static fields initialize in textual order, so webAddress must stay declared above the fields
	 * built from it.
	 */
	public static String SERVICE_CONTACT = ServerAddress.webAddress
			+ File.separator + "Service";

	private static String SERVER = SERVICE_CONTACT + "/ClientLogin";

	private static String SERVER_STATISTICS = SERVICE_CONTACT + "/UserUpDown";

	private static String SERVER_REFERRER = SERVICE_CONTACT + "/UserReferrer";

	private static String SERVER_FEEDBACK = SERVICE_CONTACT + "/FeedBack";

	/**
	 * Only the channels test and valvolio_qa, in any letter case, switch to the test server; every
	 * other channel leaves the addresses as they are, and nothing here switches back to live.
	 */
	public static void setChannel(String channel) {
		if (channel.toLowerCase().equals("test")
				|| channel.toLowerCase().equals("valvolio_qa")) {// 测试通道
			webAddress = WEBADDRESS_TEST;
			SERVICE_CONTACT = ServerAddress.webAddress + File.separator
			+ "Service";
			SERVER = SERVICE_CONTACT + "/ClientLogin";
			SERVER_STATISTICS = SERVICE_CONTACT + "/UserUpDown";
			SERVER_REFERRER = SERVICE_CONTACT + "/UserReferrer";
			SERVER_FEEDBACK = SERVICE_CONTACT + "/FeedBack";
		}

	}

	public static String getServerAddress() {
		return SERVER;
	}

	public static String getServiceAddress() {
		return SERVICE_CONTACT + "/Contact";
	}

	public static String getRegisterId() {
		return SERVICE_CONTACT + "/PushReg";
	}

	public static String getWebAddress() {
		return webAddress;
	}

	public static String getServerStatas() {
		return SERVER_STATISTICS;
	}

	public static String getServerReferrer() {
		return SERVER_REFERRER;
	}

	public static String getHelpAddress(Context context) {
		// Always built on the live address, whatever channel was set.
		return ServerAddress.WEBADDRESS_LIVE + File.separator + "help?lang="
				+ context.getString(R.string.language);
	}

	public static String getServerFeedback() {
		return SERVER_FEEDBACK;
	}

}
