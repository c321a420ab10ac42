/*
 * Holds one process-wide session token in static state, with synchronized accessors so token reads
 * and writes from different threads stay consistent. matchesToken is false whenever either token
 * is null. reset clears both the token and the public active flag.
 */
package com.valvolio.webdroid.webserver;

public class ServerSession {
	private static String token = null;
	public static boolean active = false;

	public synchronized static void reset() {
		ServerSession.token = null;
		ServerSession.active = false;
	}
	
	public synchronized static boolean matchesToken(String token) {
		return (token != null && ServerSession.token != null) ? ServerSession.token
				.equals(token) : false;
	}
	
	public synchronized static void setToken(String token) {
		ServerSession.token = token;
	}
	
	public synchronized static boolean isTokenEmpty() {
		return ServerSession.token == null;
	}
	
	public synchronized static String getToken() {
		return token;
	}
}
