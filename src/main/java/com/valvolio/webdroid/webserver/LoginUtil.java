package com.valvolio.webdroid.webserver;

public class LoginUtil {
	/**
	 * Only one session may be logged in at a time; a new login replaces the previous id.
	 */
	private static String validSessionIds = null;
	public static boolean isNewWeb = false;
	
	/**
	 * Clears both the session and the isNewWeb flag, returning to the logged-out state.
	 */
	public static synchronized void removeSessionIdAuthAlready(){
		validSessionIds = null;
		isNewWeb = false;
	}
	public static synchronized boolean isSessionIdAuthAlready(String sessionId){
		// A null id never matches, even when nobody is logged in.
		if(sessionId !=null && validSessionIds != null){
			return validSessionIds.equals(sessionId);
		}
		else{
			return false;
		}
	}
	
	public static synchronized void loginSuccessSessionId(String sessionId){
		validSessionIds = sessionId;
	}
	
	public static synchronized boolean isNotLoginState(){
		return validSessionIds == null;
	}
	
	public static synchronized String getCurSessionId(){
		return validSessionIds;
	}
	 
}
