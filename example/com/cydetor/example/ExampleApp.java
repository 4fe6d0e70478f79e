/*
 * Runs an embedded Jetty server with one servlet on three paths: log in a single-sign-on user,
 * check that user, and log the user out. start copies the loaded properties into the agent
 * singleton and binds an H2 DataSource in JNDI before the server starts, because the login path
 * reads users from the database and needs the agent's app code. doGet chooses the action by
 * servlet path. The user id is kept in the HTTP session attribute "SSOID" between requests, and
 * the token is read from a cookie on each request.
 */
package com.cydetor.example;

import com.cydetor.API;
import com.cydetor.Common;
import com.cydetor.Const;
import com.cydetor.DBUtil;
import com.cydetor.model.meritz.SSOAuth;
import com.cydetor.model.meritz.User;
import com.cydetor.sessionBinding;
import com.wow.cydetor.agent.CydetorAgent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Properties;

import javax.naming.NamingException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.plus.jndi.Resource;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.h2.jdbcx.JdbcDataSource;

/**
 * The web application's part: agent settings, the JNDI DataSource, sessionBinding, and one servlet
 * for /login?id=ID, /check and /logout, the SSO token in the cookie InitechEamUHMAC.
 */
public class ExampleApp extends HttpServlet implements Const {

	private static final long serialVersionUID = 1L;

	/** Settings: port (8080), db.url (in memory) and JDBC_URL, the JNDI name (jdbc/cydetor). */
	public static void main(String[] args) throws Exception {
		// join blocks until the server stops. The port and database URL can be overridden with
		// system properties.
		start(Integer.getInteger("port", 8080), System.getProperty("db.url", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1")).join();
	}

	public static Server start(int port, String dbUrl) throws Exception {
		// Every property from the loaded file is copied into the agent before any request, so the
		// service URL and app code are set when doGet first runs.
		Properties props = Common.getProperties();
		for (String name : props.stringPropertyNames()) {
			CydetorAgent.getInstance().setProperty(name, props.getProperty(name));
		}
		sessionBinding.setConsole("on");
		bindDataSource(dbUrl);

		Server server = new Server(new InetSocketAddress("localhost", port));
		// The SESSIONS option enables HttpSession support, which doGet relies on through
		// req.getSession().
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// The same servlet class is mapped three times, and doGet tells the paths apart with
		// getServletPath().
		context.addServlet(ExampleApp.class, "/login");
		context.addServlet(ExampleApp.class, "/check");
		context.addServlet(ExampleApp.class, "/logout");
		server.setHandler(context);
		server.start();
		return server;
	}

	/** An H2 DataSource made with the shipped schema, bound under the name in JDBC_URL. */
	public static JdbcDataSource bindDataSource(String dbUrl) throws NamingException {
		JdbcDataSource ds = new JdbcDataSource();
		// The INIT clause makes H2 run the schema script from the classpath when a connection
		// opens.
		ds.setURL(dbUrl + ";INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
		// Despite its name, JDBC_URL holds the JNDI name, not a JDBC URL. The default is set only
		// when the property is absent, so a caller can choose another name first.
		if (System.getProperty(JDBC_URL) == null) {
			System.setProperty(JDBC_URL, "jdbc/cydetor");
		}
		// The Jetty Resource constructor registers ds under that name as a side effect, so the
		// returned object is not kept.
		new Resource(System.getProperty(JDBC_URL), ds);
		return ds;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		API api = new API();
		HttpSession session = req.getSession();
		String token = Common.getCookieValue(req, "InitechEamUHMAC");
		// This is null on a fresh HTTP session, before any login.
		String id = (String) session.getAttribute("SSOID");
		String result;

		if ("/login".equals(req.getServletPath())) {
			id = req.getParameter("id");
			session.setAttribute("SSOID", id);
			User user = DBUtil.getSSOUser(id);
			user.setAuth(new SSOAuth(req));
			api.createCydetor(user);
			// The HTTP session id is the key under which the agent session is kept. ApiTest shows
			// that a local copy is kept only when the server accepts the token.
			api.addAgent(session.getId(), id, token);
			// When the session is invalidated, the container unbinds this attribute, and its
			// valueUnbound then clears the agent session.
			session.setAttribute("binding", new sessionBinding(CydetorAgent.getInstance().getProperty(APP_CODE)));
			result = api.carryOutAll(user).toString();
		} else if ("/check".equals(req.getServletPath())) {
			// The reply is the status followed by the server-session flag, for example
			// "AGENT_SESSION_FOUND true" after a login.
			result = api.getCydetor(session.getId(), id, token) + " " + api.hasServerSession(id);
		} else {
			api.removeCydetor(id);
			// Invalidating after removeCydetor also triggers the binding's unbound callback for
			// the agent session.
			session.invalidate();
			result = "logged out";
		}
		resp.setContentType("text/plain");
		resp.getWriter().println(result);
	}
}
