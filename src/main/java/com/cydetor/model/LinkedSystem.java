package com.cydetor.model;

import java.io.Serializable;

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
		LinkedTime = "0," + linkedTime;
	}

	
	public String getHashToken() {
		return HashToken;
	}

	public void setHashToken(String hashToken) {
		HashToken = hashToken;
	}
	
	public String makeHash(String token){
		if(token == null) token = "";
		setHashToken(Integer.toString(token.hashCode()));
		return getHashToken();
	}
	
	public boolean compareHash(String token){
		if(token == null) token = "";
		String hash = Integer.toString(token.hashCode());
		if(hash.equals(HashToken)){
			return true;
		}else{
			return false;
		}
	}

	
	
}
