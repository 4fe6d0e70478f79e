/*
 * Tests the example app end to end. It starts a session server and the web app on free ports, then
 * sends requests through a cookie store preset with the SSO token cookie. The flow is login,
 * check, logout and check again, with each reply compared as text.
 */
package com.cydetor.example;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetor.Const;
import com.sun.net.httpserver.HttpServer;
import com.wow.cydetor.agent.CydetorAgent;
import com.wow.cydetor.server.SessionServer;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;

class ExampleAppTest {

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next().trim();
		}
	}

	@Test
	void loginCheckLogoutAndCheckAgain() throws Exception {
		HttpServer standIn = SessionServer.start(0);
		Server web = ExampleApp.start(0, "jdbc:h2:mem:example-test;DB_CLOSE_DELAY=-1");
		CookieManager cookies = new CookieManager();
		// The default CookieHandler makes URL connections send both the token and the session
		// cookie, so /check reaches the HTTP session created by /login. It is reset in the finally
		// block.
		CookieHandler.setDefault(cookies);
		try {
			// This is set after ExampleApp.start because start copies the file properties into the
			// agent, which would otherwise overwrite it.
			CydetorAgent.getInstance().setProperty(Const.SERVICE_URL, "http://localhost:" + standIn.getAddress().getPort() + "/");
			String base = "http://localhost:" + ((ServerConnector) web.getConnectors()[0]).getLocalPort();
			HttpCookie token = new HttpCookie("InitechEamUHMAC", "tok1");
			token.setPath("/");
			token.setVersion(0);
			cookies.getCookieStore().add(new URI(base), token);

			String login = get(base + "/login?id=u01");
			// u01 has no IP mapping, so AA and AL deny, while a single login lets DA and DL allow.
			assertTrue(login.contains("AA=deny") && login.contains("AL=deny") && login.contains("DA=allow") && login.contains("DL=allow"), login);
			assertEquals("AGENT_SESSION_FOUND true", get(base + "/check"));
			assertEquals("logged out", get(base + "/logout"));
			// After logout a new HTTP session holds no SSOID, so the check reports no server
			// session and false.
			assertEquals("SERVER_SESSION_NOT_EXIST false", get(base + "/check"));
		} finally {
			CookieHandler.setDefault(null);
			web.stop();
			standIn.stop(0);
		}
	}
}
