package com.cydetor;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.cydetor.model.meritz.SSOAuth;
import com.cydetor.model.meritz.User;
import com.sun.net.httpserver.HttpServer;
import com.wow.cydetor.agent.CydetorAgent;
import com.wow.cydetor.agent.CydetorAgentSession;
import com.wow.cydetor.server.SessionServer;

import java.util.HashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each job through the stand-in session server of stubs/, each test with its own user. */
class ApiTest implements Const {

	static HttpServer server;
	static CydetorAgent agent = CydetorAgent.getInstance();

	@BeforeAll
	static void start() throws Exception {
		// Port 0 binds a free port, and the service URL is built from the port actually bound.
		server = SessionServer.start(0);
		agent.setProperty(SERVICE_URL, "http://localhost:" + server.getAddress().getPort() + "/cydetor/service");
		agent.setProperty(APP_CODE, "APP01");
		agent.setProperty("enable", "true");
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	static User login(API api, String id, String token) {
		User user = new User(id, "name " + id);
		SSOAuth auth = new SSOAuth(id);
		// Later addPolicyAL calls map the user to this fixed IP.
		auth.setAuthIP("127.0.0.9");
		auth.setToken(token);
		user.setAuth(auth);
		api.createCydetor(user);
		return user;
	}

	@Test
	void enableOnlyFalseDisablesAndThenNothingIsSent() {
		API api = new API();
		User user = login(api, "u1", "t1");
		// Mapping u1 to its auth IP makes AuthIP_Allow pass, so the later Deny can only come from
		// disabling the agent.
		api.addPolicyAL("u1", "127.0.0.9", "", "r", true);
		assertEquals(POLICY_Allow, api.carryOut(POLICY_AuthIP_Allow, user));
		// "FALSE" in upper case still counts as enabled. Only the lower-case value "false"
		// disables the agent, as the next assertions show.
		agent.setProperty("enable", "FALSE");
		assertTrue(api.enableAgent());
		agent.setProperty("enable", "false");
		try {
			assertFalse(api.enableAgent());
			// While disabled, carryOut returns Deny and carryOutB returns false even for a policy
			// that passed before.
			assertEquals(POLICY_Deny, api.carryOut(POLICY_AuthIP_Allow, user));
			assertFalse(api.carryOutB(POLICY_AuthIP_Allow, user));
		} finally {
			// Restoring the flag keeps later tests running against an enabled agent.
			agent.setProperty("enable", "true");
		}
	}

	@Test
	void createsAServerSession() {
		API api = new API();
		assertFalse(api.hasServerSession("u2"));
		login(api, "u2", "t2");
		assertTrue(api.hasServerSession("u2"));
	}

	@Test
	void hasServerSessionCountsTheUsersSessions() {
		API api = new API();
		// Both spellings, hasSeverSession and hasServerSession, are exercised and must agree.
		assertFalse(api.hasSeverSession("u3"));
		User user = login(api, "u3", "t3");
		assertEquals(POLICY_Allow, api.carryOut(POLICY_DupLogin_Allow, user));
		// A second login for the same user with a new token turns DupLogin_Allow into Deny for the
		// first user, and the stored token becomes the latest one.
		login(api, "u3", "t3b");
		assertTrue(api.hasSeverSession("u3"));
		assertTrue(api.hasServerSession("u3"));
		assertEquals(POLICY_Deny, api.carryOut(POLICY_DupLogin_Allow, user));
		assertEquals("t3b", api.getCydetorUser("u3").getAuth().getToken());
	}

	@Test
	void getCydetorUserBringsBackUserAndAuth() {
		API api = new API();
		assertNull(api.getCydetorUser("u4"));
		login(api, "u4", "t4");
		User user = api.getCydetorUser("u4");
		assertEquals("name u4", user.getUserName());
		assertEquals("127.0.0.9", user.getAuth().getAuthIP());
	}

	@Test
	void removeCydetorRemovesTheServerSession() {
		API api = new API();
		login(api, "u5", "t5");
		api.removeCydetor("u5");
		assertFalse(api.hasServerSession("u5"));
		// Removing a session that no longer exists must not throw.
		api.removeCydetor("u5");
	}

	@Test
	void addAgentKeepsOnlyWhatTheServerTook() {
		API api = new API();
		// Before login the server rejects the agent and no local copy is kept. The same happens
		// with a wrong token after login.
		api.addAgent("js6", "u6", "t6");
		assertNull(agent.get("APP01_js6"));
		login(api, "u6", "t6");
		api.addAgent("js6", "u6", "wrong");
		assertNull(agent.get("APP01_js6"));
		api.addAgent("js6", "u6", "t6");
		CydetorAgentSession kept = agent.get("APP01_js6");
		assertEquals("u6", kept.getUserid());
		// The accepted session must not carry the CODE or CMD attributes.
		assertNull(kept.getAttribute(CODE));
		assertNull(kept.getAttribute(CMD));
	}

	@Test
	void removeAgentRemovesItOnTheServer() {
		API api = new API();
		login(api, "u7", "t7");
		api.addAgent("js7", "u7", "t7");
		// expire drops only the local copy, so the miss below depends on removeAgent having
		// deleted the agent on the server.
		agent.expire("APP01_js7", false);
		api.removeAgent("js7", "u7");
		assertEquals(CMD_MAKE_DUMMY, api.getCydetor("js7", "u7", "t7"));
	}

	@Test
	void getCydetorAsksTheServerOnlyOnALocalMiss() {
		API api = new API();
		// Checks run in this order: no server session gives SERVER_SESSION_NOT_EXIST, and a wrong
		// token gives AUTH_TOKEN_INVALID without storing anything locally.
		assertEquals(STATUS_SERVER_SESSION_NOT_EXIST, api.getCydetor("js8", "u8", "t8"));
		login(api, "u8", "t8");
		assertEquals(STATUS_AUTH_TOKEN_INVALID, api.getCydetor("js8", "u8", "other"));
		assertNull(agent.get("APP01_js8"));

		// A valid token with no agent on the server gives CMD_MAKE_DUMMY and leaves a local
		// session in state 12.
		assertEquals(CMD_MAKE_DUMMY, api.getCydetor("js8", "u8", "t8"));
		assertEquals(12, agent.get("APP01_js8").getState());
		agent.expire("APP01_js8", false);

		api.addAgent("js8", "u8", "t8");
		agent.expire("APP01_js8", false);
		// After addAgent the local miss is filled from the server, which gives AGENT_SESSION_FOUND
		// and state 10.
		assertEquals(STATUS_AGENT_SESSION_FOUND, api.getCydetor("js8", "u8", "t8"));
		assertEquals(10, agent.get("APP01_js8").getState());
		api.removeCydetor("u8");
		// The local copy restored just above answers this call, so removing the server session is
		// not seen. The server is asked only on a local miss.
		assertEquals(STATUS_AGENT_SESSION_FOUND, api.getCydetor("js8", "u8", "t8"));
	}

	@Test
	void carryOutReportsOnePolicy() {
		API api = new API();
		User user = login(api, "u9", "t9");
		// Without an IP mapping AuthIP_Adopt denies, while a single session passes the
		// duplicate-login codes. The unknown code "XX" gives "" and false.
		assertEquals(POLICY_Deny, api.carryOut(POLICY_AuthIP_Adopt, user));
		assertEquals(POLICY_Allow, api.carryOut(POLICY_DupLogin_Adopt, user));
		assertTrue(api.carryOutB(POLICY_DupLogin_Allow, user));
		assertFalse(api.carryOutB(POLICY_AuthIP_Allow, user));
		assertEquals("", api.carryOut("XX", user));
		assertFalse(api.carryOutB("XX", user));
	}

	@Test
	void carryOutAllReportsTheFourPolicies() {
		API api = new API();
		User user = login(api, "u10", "t10");
		// With the auth IP mapped, all four short codes AA, AL, DA and DL allow.
		api.addPolicyAL("u10", "127.0.0.9", "", "r", true);
		HashMap<String, String> all = api.carryOutAll(user);
		assertEquals(4, all.size());
		assertEquals(POLICY_Allow, all.get("AA"));
		assertEquals(POLICY_Allow, all.get("AL"));
		assertEquals(POLICY_Allow, all.get("DA"));
		assertEquals(POLICY_Allow, all.get("DL"));
	}

	@Test
	void addPolicyALReplacesTheIPWhenAdoptedNow() {
		API api = new API();
		User user = login(api, "u11", "t11");
		// With the last flag false, the new mapping does not yet make AuthIP_Adopt pass.
		api.addPolicyAL("u11", "127.0.0.9", "", "r", false);
		assertEquals(POLICY_Deny, api.carryOut(POLICY_AuthIP_Adopt, user));
		api.addPolicyAL("u11", "127.0.0.9", "", "r", true);
		assertEquals(POLICY_Allow, api.carryOut(POLICY_AuthIP_Allow, user));
		api.addPolicyAL("u11", "127.0.0.2", "127.0.0.9", "r", true);
		assertEquals(POLICY_Allow, api.carryOut(POLICY_AuthIP_Adopt, user));
		assertEquals(POLICY_Deny, api.carryOut(POLICY_AuthIP_Allow, user));
	}

	@Test
	void sessionBindingRemovesOnlyAValidSessionOnTheServer() {
		API api = new API();
		login(api, "u12", "t12");
		api.addAgent("js12", "u12", "t12");
		// The binding reads only the session id from the event, so the mock stubs only getId.
		HttpSession session = mock(HttpSession.class);
		when(session.getId()).thenReturn("js12");
		HttpSessionBindingEvent event = new HttpSessionBindingEvent(session, "binding");
		sessionBinding.setConsole("on");
		sessionBinding binding = new sessionBinding("APP01");
		binding.valueBound(event);

		// The first unbind clears the local copy while the server keeps the agent session, which
		// the FOUND and state 10 results show.
		binding.valueUnbound(event);
		assertNull(agent.get("APP01_js12"));
		assertEquals(STATUS_AGENT_SESSION_FOUND, api.getCydetor("js12", "u12", "t12"));
		assertEquals(10, agent.get("APP01_js12").getState());

		// After getCydetor restored the local copy, this unbind makes the server drop the agent
		// session, so the next call gets CMD_MAKE_DUMMY.
		binding.valueUnbound(event);
		assertNull(agent.get("APP01_js12"));
		assertEquals(CMD_MAKE_DUMMY, api.getCydetor("js12", "u12", "t12"));
		sessionBinding.setConsole("off");
	}
}
