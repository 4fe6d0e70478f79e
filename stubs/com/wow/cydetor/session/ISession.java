// Stand-in for the agent library's session type, which no registry serves: called members only.
package com.wow.cydetor.session;

public interface ISession {

	void setAttribute(String name, Object value);

	Object getAttribute(String name);

	void removeAttribute(String name);
}
