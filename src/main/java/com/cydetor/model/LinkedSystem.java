/*
 * Records that an application is linked, with the link time and optionally the HTTP session id,
 * and keeps a SHA-256 hash of a token so that a later token can be checked against it. makeHash or
 * setHashToken must run before compareHash; otherwise the stored hash is null and every comparison
 * returns false.
 */
package com.cydetor.model;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.HttpServletRequest;

public class LinkedSystem implements Serializable {

	private String 				APPName;
	
	private String 				SessionID;
	
	private String 				LinkedTime;
	
	private String 				HashToken;

	public LinkedSystem(String appname){
		setAPPName(appname);
		setLinkedTime(String.valueOf(System.currentTimeMillis()));
	}
	public LinkedSystem(String appname, HttpServletRequest req){
		setAPPName(appname);
		setLinkedTime(String.valueOf(System.currentTimeMillis()));
		// getSession() creates a session when the request has none, so an id is always obtained.
		setSessionID(req.getSession().getId());
	}
	
	public String getAPPName() {
		return APPName;
	}

	public void setAPPName(String aPPName) {
		APPName = aPPName;
	}

	public String getSessionID() {
		return SessionID;
	}
	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}

	public String getLinkedTime() {
		return LinkedTime;
	}
	public void setLinkedTime(String linkedTime) {
		// Prefixes the stored time with "0,", so a time of 12345 is stored as "0,12345".
		LinkedTime = "0," + linkedTime;
	}

	
	public String getHashToken() {
		return HashToken;
	}

	public void setHashToken(String hashToken) {
		HashToken = hashToken;
	}
	
	public String makeHash(String token){
		// A null token is hashed as the empty string, so null and "" give the same hash.
		if(token == null) token = "";
		setHashToken(sha256(token));
		return getHashToken();
	}
	
	public boolean compareHash(String token){
		if(token == null) token = "";
		String hash = sha256(token);
		if(hash.equals(HashToken)){
			return true;
		}else{
			return false;
		}
	}

	private static String sha256(String token){
		try {
			StringBuilder sb = new StringBuilder();
			for(byte b : MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8))){
				// Each digest byte becomes two lowercase hex digits, giving 64 characters in all;
				// %02x keeps the leading zero, so byte 0x0a becomes "0a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	
	
}
