// Stand-in for the agent library's agent session, which no registry serves: it keeps its
// attributes, id, user id, app code and state.
package com.wow.cydetor.agent;

import com.wow.cydetor.session.ISession;

import java.io.Serializable;
import java.util.HashMap;

public class CydetorAgentSession implements ISession, Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String userid;
	private final String appCode;
	private int state;
	private final HashMap<String, Object> attributes = new HashMap<>();

	public CydetorAgentSession(String id, String userid, String appCode) {
		this.id = id;
		this.userid = userid;
		this.appCode = appCode;
	}

	public String getId() {
		return id;
	}

	public String getUserid() {
		return userid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}
}
