// Stand-in for the agent library's agent, which no registry serves: it keeps the agent
// properties and the agent sessions by id, and posts a message, Java-serialized, over HTTP.
package com.wow.cydetor.agent;

import com.wow.cydetor.session.ISessionMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class CydetorAgent {

	private static final CydetorAgent instance = new CydetorAgent();

	private final Properties properties = new Properties();
	private final ConcurrentHashMap<String, CydetorAgentSession> sessions = new ConcurrentHashMap<>();

	public static CydetorAgent getInstance() {
		return instance;
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	public void setProperty(String name, String value) {
		properties.setProperty(name, value);
	}

	/** Posts the message to url and returns the message that the server writes back. */
	public ISessionMessage send(String url, ISessionMessage message) throws IOException, ClassNotFoundException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
		try (OutputStream out = conn.getOutputStream(); ObjectOutputStream oos = new ObjectOutputStream(out)) {
			oos.writeObject(message);
		}
		try (InputStream in = conn.getInputStream(); ObjectInputStream ois = new ObjectInputStream(in)) {
			return (ISessionMessage) ois.readObject();
		} finally {
			conn.disconnect();
		}
	}

	public CydetorAgentSession get(String id) {
		return sessions.get(id);
	}

	public void add(CydetorAgentSession session) {
		sessions.put(session.getId(), session);
	}

	/** Drops the session from the local store; the flag is taken as given. */
	public void expire(String id, boolean flag) {
		sessions.remove(id);
	}
}
