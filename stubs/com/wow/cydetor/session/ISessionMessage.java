// Stand-in for the agent library's message type, which no registry serves: called members only.
package com.wow.cydetor.session;

public interface ISessionMessage {

	ISession getSession();
}
