package com.cydetor.model;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.cydetor.model.meritz.CustomerSession;
import com.cydetor.model.meritz.SSOAuth;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class ModelTest {

	private HttpServletRequest request() {
		HttpServletRequest req = mock(HttpServletRequest.class);
		HttpSession session = mock(HttpSession.class);
		when(req.getSession()).thenReturn(session);
		when(session.getId()).thenReturn("JS1");
		when(session.getAttribute("SSOID")).thenReturn("u01");
		when(req.getRemoteAddr()).thenReturn("127.0.0.5");
		when(req.getCookies()).thenReturn(new Cookie[] { new Cookie("InitechEamUHMAC", "tok") });
		return req;
	}

	@Test
	void modelsFromARequest() {
		HttpServletRequest req = request();
		SSOAuth auth = new SSOAuth(req);
		assertEquals("u01", auth.getSSOID());
		assertEquals("127.0.0.5", auth.getAuthIP());
		assertEquals("tok", auth.getToken());
		// Auth and linked times have the form "0," followed by digits.
		assertTrue(auth.getAuthTime().matches("0,\\d+"));

		CustomerSession cs = new CustomerSession(req);
		assertEquals("JS1", cs.getAppSessionID());
		assertEquals("127.0.0.5", cs.getLoginIP());
		// The login time is formatted as yyyy-MM-dd HH:mm:ss.
		assertTrue(cs.getLoginLAT().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		LinkedSystem ls = new LinkedSystem("web", req);
		assertEquals("JS1", ls.getSessionID());
		assertTrue(ls.getLinkedTime().matches("0,\\d+"));
		assertTrue(new LinkedSystem("web").getLinkedTime().matches("0,\\d+"));
	}

	@Test
	void typeNamesAndHashes() {
		SSOAuth auth = new SSOAuth("u01");
		// The type names are "Normal" by default, "Dup-Intercept" for D and "Exception" for E, and
		// any other code gives "NaN".
		assertEquals("Normal", auth.getTypeName());
		auth.setType("D");
		assertEquals("Dup-Intercept", auth.getTypeName());
		auth.setType("E");
		assertEquals("Exception", auth.getTypeName());
		auth.setType("X");
		assertEquals("NaN", auth.getTypeName());

		LinkedSystem ls = new LinkedSystem("web");
		String hash = ls.makeHash("tok");
		assertTrue(ls.compareHash("tok"));
		assertFalse(ls.compareHash("other"));
		assertEquals(hash, ls.getHashToken());
		ls.makeHash("Aa");
		// "Aa" and "BB" share String.hashCode 2112, so a false result shows the hash is more than
		// hashCode.
		assertFalse(ls.compareHash("BB"));
		ls.makeHash(null);
		// After hashing null, both null and "" compare as equal.
		assertTrue(ls.compareHash(null));
		assertTrue(ls.compareHash(""));
	}
}
