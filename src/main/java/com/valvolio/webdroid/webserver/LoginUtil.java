/*
 * Keeps one authenticated web session id in shared static state, guarded by the class lock.
 * Logging in replaces any earlier id, a request counts as authenticated only when its id equals
 * the stored one, and removing it returns to the logged-out state.
 */
package com.valvolio.webdroid.webserver;

public class LoginUtil {
	private static String validSessionId = null;
	public static boolean isNewWeb = false;
	
	public static synchronized void removeSessionIdAuthAlready(){
		validSessionId = null;
		isNewWeb = false;
	}
	public static synchronized boolean isSessionIdAuthAlready(String sessionId){
		// A null id never matches, not even while nobody is logged in.
		if(sessionId !=null && validSessionId != null){
			return validSessionId.equals(sessionId);
		}
		else{
			return false;
		}
	}
	
	public static synchronized void loginSuccessSessionId(String sessionId){
		validSessionId = sessionId;
	}
	
	public static synchronized boolean isNotLoginState(){
		return validSessionId == null;
	}
	
	public static synchronized String getCurSessionId(){
		return validSessionId;
	}
	 
}
