// Stand-in for the session server that the API and sessionBinding talk to, which can't be had
// here: an HTTP server that reads each posted message, answers it by its COMMAND from its own
// in-memory state, and writes back the request's session with CODE and COMMAND set.
package com.wow.cydetor.server;

import com.cydetor.Common;
import com.cydetor.Const;
import com.cydetor.model.meritz.SSOAuth;
import com.cydetor.model.meritz.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wow.cydetor.agent.CydetorAgentSession;
import com.wow.cydetor.session.ISessionMessage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionServer implements Const {

	/** Server sessions by user id, newest last: each the User and SSOAuth it was created with. */
	private final Map<String, List<Object[]>> serverSessions = new HashMap<>();
	/** Agent session id to user id. */
	private final Map<String, String> agentSessions = new HashMap<>();
	/** Allowed IPs in force by user id. */
	private final Map<String, Set<String>> allowedIPs = new HashMap<>();
	/** Policy items kept aside, not yet applied: user id, setting IP, current IP. */
	private final List<String[]> pendingItems = new ArrayList<>();

	/** Starts the server on localhost at port (0 for a free one); its URL path is not looked at. */
	public static HttpServer start(int port) throws IOException {
		SessionServer state = new SessionServer();
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", state::handle);
		http.start();
		return http;
	}

	/** The port comes from the system property port, by default the one of the shipped serviceURL. */
	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("port", new URL(Common.getProperties().getProperty(SERVICE_URL)).getPort());
		start(port);
		System.out.println("Session server stand-in on http://localhost:" + port + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			ISessionMessage message = (ISessionMessage) new ObjectInputStream(exchange.getRequestBody()).readObject();
			synchronized (this) {
				answer((CydetorAgentSession) message.getSession());
			}
			exchange.sendResponseHeaders(200, 0);
			try (ObjectOutputStream out = new ObjectOutputStream(exchange.getResponseBody())) {
				out.writeObject(message);
			}
		} catch (ClassNotFoundException | ClassCastException e) {
			exchange.sendResponseHeaders(400, -1);
		} finally {
			exchange.close();
		}
	}

	private void answer(CydetorAgentSession session) {
		String command = (String) session.getAttribute(CMD);
		String userid = session.getUserid();
		List<Object[]> sessions = serverSessions.get(userid);
		String code = CODE_SUCCESS;
		String status = command;

		if (CMD_CREATE_SWESSION.equals(command)) {
			User user = (User) session.getAttribute(WSO_User);
			serverSessions.computeIfAbsent(user.getSSOID(), k -> new ArrayList<>())
					.add(new Object[] { user, session.getAttribute(WSO_Auth) });
		} else if (CMD_BROWSE_SWESSION.equals(command)) {
			session.setAttribute("COUNT", sessions == null ? 0 : sessions.size());
			if (sessions != null) {
				Object[] newest = sessions.get(sessions.size() - 1);
				session.setAttribute(WSO_User, newest[0]);
				session.setAttribute(WSO_Auth, newest[1]);
			}
		} else if (CMD_REMOVE_SWESSION.equals(command)) {
			if (serverSessions.remove(userid) == null) {
				code = CODE_FAIL;
				status = STATUS_SERVER_SESSION_NOT_EXIST;
			}
		} else if (CMD_ADD_AWESSION.equals(command)) {
			status = tokenStatus(sessions, (String) session.getAttribute(WSO_AuthToken), command);
			if (status.equals(command)) {
				agentSessions.put(session.getId(), userid);
			} else {
				code = CODE_FAIL;
			}
		} else if (CMD_REMOVE_AWESSION.equals(command)) {
			if (agentSessions.remove(session.getId()) == null) {
				code = CODE_FAIL;
				status = STATUS_AGENT_SESSION_NOT_FOUND;
			}
		} else if (CMD_BROWSE_AWESSION.equals(command)) {
			status = agentSessions.containsKey(session.getId()) ? STATUS_AGENT_SESSION_FOUND
					: tokenStatus(sessions, (String) session.getAttribute(WSO_AuthToken), CMD_MAKE_DUMMY);
			if (STATUS_AUTH_TOKEN_INVALID.equals(status) || STATUS_SERVER_SESSION_NOT_EXIST.equals(status)) {
				code = CODE_FAIL;
			}
		} else if (CMD_ADD_POLICY_ITEM.equals(command)) {
			String tobe = (String) session.getAttribute(PCO_TOBE_IP);
			String asis = (String) session.getAttribute(PCO_ASIS_IP);
			if ("TRUE".equals(session.getAttribute(PCO_REALTIME_LOADING))) {
				Set<String> ips = allowedIPs.computeIfAbsent(userid, k -> new HashSet<>());
				ips.remove(asis);
				ips.add(tobe);
			} else {
				pendingItems.add(new String[] { userid, tobe, asis });
			}
		} else if (CMD_CARRYOUT_POLICY.equals(command)) {
			String report = report((String) session.getAttribute(WSO_Policy), (User) session.getAttribute(WSO_Policy_User));
			if (report == null) {
				code = CODE_FAIL;
			} else {
				session.setAttribute("REPORT", report);
			}
		} else if (CMD_CARRYOUT_POLICY_ALL.equals(command)) {
			User user = (User) session.getAttribute(WSO_Policy_User);
			session.setAttribute("REPORT", new String[] { report(POLICY_AuthIP_Adopt, user),
					report(POLICY_AuthIP_Allow, user), report(POLICY_DupLogin_Adopt, user), report(POLICY_DupLogin_Allow, user) });
		} else {
			code = CODE_FAIL;
			status = STATUS_NO_CMD;
		}
		session.setAttribute(CODE, code);
		session.setAttribute(CMD, status);
	}

	/** found when one of the user's server sessions has this token, else why not. */
	private static String tokenStatus(List<Object[]> sessions, String token, String found) {
		if (sessions == null) {
			return STATUS_SERVER_SESSION_NOT_EXIST;
		}
		for (Object[] s : sessions) {
			SSOAuth auth = (SSOAuth) s[1];
			if (auth != null && token != null && token.equals(auth.getToken())) {
				return found;
			}
		}
		return STATUS_AUTH_TOKEN_INVALID;
	}

	/** allow or deny for one policy on the user; null for an unknown policy. */
	private String report(String policy, User user) {
		Set<String> ips = allowedIPs.get(user.getSSOID());
		List<Object[]> sessions = serverSessions.get(user.getSSOID());
		boolean allow;
		if (POLICY_AuthIP_Adopt.equals(policy)) {
			allow = ips != null && !ips.isEmpty();
		} else if (POLICY_AuthIP_Allow.equals(policy)) {
			allow = ips != null && user.getAuth() != null && ips.contains(user.getAuth().getAuthIP());
		} else if (POLICY_DupLogin_Adopt.equals(policy)) {
			allow = sessions != null;
		} else if (POLICY_DupLogin_Allow.equals(policy)) {
			allow = sessions == null || sessions.size() <= 1;
		} else {
			return null;
		}
		return allow ? POLICY_Allow : POLICY_Deny;
	}
}
