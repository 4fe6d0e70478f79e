// Stand-in for the agent library's session manager, which no registry serves: it keeps its
// properties in memory.
package com.wow.cydetor.session;

import java.util.Properties;

public class CydetorSessionManager {

	private static final CydetorSessionManager instance = new CydetorSessionManager();

	private final Properties properties = new Properties();

	public static CydetorSessionManager getInstance() {
		return instance;
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	/** The flag is taken as given; this stand-in keeps every property in memory alike. */
	public void setProperty(String name, String value, boolean flag) {
		properties.setProperty(name, value);
	}
}
