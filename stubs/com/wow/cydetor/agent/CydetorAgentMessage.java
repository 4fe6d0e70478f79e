// Stand-in for the agent library's agent message, which no registry serves: it carries a session.
package com.wow.cydetor.agent;

import com.wow.cydetor.session.ISession;
import com.wow.cydetor.session.ISessionMessage;

import java.io.Serializable;

public class CydetorAgentMessage implements ISessionMessage, Serializable {

	private static final long serialVersionUID = 1L;

	private final ISession session;

	public CydetorAgentMessage(int type, ISession session) {
		this.session = session;
	}

	public ISession getSession() {
		return session;
	}
}
