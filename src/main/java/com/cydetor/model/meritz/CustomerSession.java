/*
 * Captures a customer's login session: app session id, customer id, app code, login time, client
 * IP, geo info, an auth code and a free data string. Both constructors stamp the login time
 * through Common.getDateFromLAT at construction. Only the request constructor also takes the
 * session id and the remote address, so the no-argument form leaves those null until they are set.
 */
package com.cydetor.model.meritz;

import com.cydetor.Common;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class CustomerSession implements Serializable {
		
	private String AppSessionID;
	private String CustomerID;
	private String APPCode;
	private String LoginLAT;
	private String LoginIP;
	private String LoginGeoInfo;
	private int AuthCode;
	private String Data;

	public CustomerSession(){
		 setLoginLAT(Common.getDateFromLAT(System.currentTimeMillis()));
	}
	
	public CustomerSession(HttpServletRequest request){
		// getSession() creates a session when none exists, so an id is always present.
		setAppSessionID(request.getSession().getId());
		setLoginIP(request.getRemoteAddr());
		setLoginLAT(Common.getDateFromLAT(System.currentTimeMillis()));
	}
	
	public String getAppSessionID() {
		return AppSessionID;
	}
	public void setAppSessionID(String appSessionID) {
		AppSessionID = appSessionID;
	}
	/**
	 * Exposed as getID and setID although the field is CustomerID.
	 */
	public String getID() {
		return CustomerID;
	}
	public void setID(String iD) {
		CustomerID = iD;
	}
	public String getAPPCode() {
		return APPCode;
	}
	public void setAPPCode(String aPPCode) {
		APPCode = aPPCode;
	}
	public String getLoginLAT() {
		return LoginLAT;
	}
	public void setLoginLAT(String loginLAT) {
		LoginLAT = loginLAT;
	}
	public String getLoginIP() {
		return LoginIP;
	}
	public void setLoginIP(String loginIP) {
		LoginIP = loginIP;
	}
	public String getLoginGeoInfo() {
		return LoginGeoInfo;
	}
	public void setLoginGeoInfo(String loginGeoInfo) {
		LoginGeoInfo = loginGeoInfo;
	}
	public int getAuthCode() {
		return AuthCode;
	}
	public void setAuthCode(int authCode) {
		AuthCode = authCode;
	}

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

	
	
	

}
