/*
 * Records a single-sign-on check: the SSO id, a time string prefixed by an instance marker, the
 * client IP, a token and a one-letter result type. The request constructor reads SSOID from a
 * session attribute and the token from a named cookie through Common.getCookieValue. Fields not
 * set by a constructor keep their defaults of empty strings, "SSOTOKEN" and "N".
 */
package com.cydetor.model.meritz;

import com.cydetor.Common;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class SSOAuth implements Serializable {
	
	private String SSOID = "";
	private String AuthTime = "";	
	private String AuthIP = "";
	private String Token = "SSOTOKEN";
	private String Type = "N";
	
	public SSOAuth(){
	}
	
	public SSOAuth(HttpServletRequest req){
		setSSOID((String)req.getSession().getAttribute("SSOID"));
		setAuthIP(req.getRemoteAddr());
		setAuthTime(System.currentTimeMillis());
		setToken(Common.getCookieValue(req, "InitechEamUHMAC"));
	}
	public SSOAuth(String ssoID){
		setSSOID(ssoID);
		setAuthTime(System.currentTimeMillis());
	}

	public String getSSOID() {
		return SSOID;
	}
	public void setSSOID(String ssoID) {
		SSOID = ssoID;
	}
	public String getAuthTime() {
		return AuthTime;
	}
	
	public void setAuthTime(String authTime) {
		// Stored as "instance,time" with instance "0"; the three-argument form sets the instance,
		// so setAuthTime("123", "2") stores "2,123".
		AuthTime = "0," + authTime;
	}
	public void setAuthTime(Long authTime) {
		// The argument must not be null, because toString is called on it.
		AuthTime = "0," + authTime.toString();
	}
	public void setAuthTime(String authTime, String Instance) {
		AuthTime = Instance +","+ authTime;
	}
	
	public String getAuthIP() {
		return AuthIP;
	}
	public void setAuthIP(String authIP) {
		AuthIP = authIP;
	}
	public String getToken() {
		return Token;
	}
	public void setToken(String token) {
		Token = token;
	}
	
	public String getType() {
		return Type;
	}
	public String getTypeName() {
		//N: 정상 요청, D: 중복 요청 차단,  E: 검증 과정의 예외
		String retString = "NaN";
		// Maps the code to a label; any code other than N, D or E, including null, yields "NaN".
		if("N".equals(Type)) retString = "Normal";
		else if("D".equals(Type)) retString = "Dup-Intercept";
		else if("E".equals(Type)) retString = "Exception";
		return retString;
	}
	
	public void setType(String type) {
		Type = type;
	}

}
