/*
 * Serializable bean for a signed-on user: SSO id, division code, name, a vector of codes and the
 * SSOAuth record of the sign-on. The constructors set only the id, or the id and the name, and the
 * rest stay null until set. getEamCode returns the same Vector that was stored, so changes a
 * caller makes to it show up in this object.
 */
package com.cydetor.model.meritz;

import java.io.Serializable;
import java.util.Vector;

public class User implements Serializable {
	
	private String SSOID;
	private String DivCode;
	private String UserName;
	private Vector<String> EamCode;
	
	private SSOAuth auth;
	
	public User(String ssoid){
		setSSOID(ssoid);
	}
	public User(String ssoid, String userName){
		setSSOID(ssoid);
		setUserName(userName);
	}
	
	public String getSSOID() {
		return SSOID;
	}

	public void setSSOID(String sSOID) {
		SSOID = sSOID;
	}

	public String getDivCode() {
		return DivCode;
	}

	public void setDivCode(String divCode) {
		DivCode = divCode;
	}
	
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	
	
	public Vector<String> getEamCode() {
		return EamCode;
	}

	public void setEamCode(Vector<String> eamCode) {
		EamCode = eamCode;
	}

	public SSOAuth getAuth() {
		return auth;
	}

	public void setAuth(SSOAuth auth) {
		this.auth = auth;
	}

	
}
