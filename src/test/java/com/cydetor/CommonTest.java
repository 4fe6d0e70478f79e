/*
 * Tests Common's static helpers. These cover cookie lookup, reading and writing XML properties,
 * loading the agent properties from the classpath or from a jar, formatting times with a "-"
 * fallback, and per-day counters kept in the session manager.
 */
package com.cydetor;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.wow.cydetor.session.CydetorSessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonTest {

	@Test
	void readsCookies() {
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getCookies()).thenReturn(new Cookie[] { new Cookie("a", "1"), new Cookie("InitechEamUHMAC", "t1") });
		assertEquals("t1", Common.getCookieValue(req, "InitechEamUHMAC"));
		// A missing cookie gives null, but a request with no cookie array gives "", so callers can
		// see either empty value.
		assertNull(Common.getCookieValue(req, "none"));
		when(req.getCookies()).thenReturn(null);
		assertEquals("", Common.getCookieValue(req, "a"));
	}

	@Test
	void writesAndReadsXmlProperties(@TempDir Path dir) {
		Properties prop = new Properties();
		prop.setProperty("k", "v");
		String file = dir.resolve("p.xml").toString();
		Common.WriteProperties(prop, file);
		Common.ReadProperties(file);
		assertEquals(prop, Common.getProperties(file));
		// A missing file yields empty Properties instead of an exception.
		assertTrue(Common.getProperties(dir.resolve("missing.xml").toString()).isEmpty());

		Properties agent = Common.getProperties();
		// The no-argument form reads the classpath resource used by tests, whose service URL
		// points at localhost.
		assertTrue(agent.getProperty(Const.SERVICE_URL).startsWith("http://localhost:"));
		assertNotNull(agent.getProperty(Const.APP_CODE));
	}

	@Test
	void getPropertiesFromAJar(@TempDir Path dir) throws Exception {
		// With com/agent.xml packed in the jar the properties come from it, and without that entry
		// the result is empty.
		assertEquals("http://localhost:8090/cydetor/service", agentPropertiesInAJar(dir, "com/agent.xml").getProperty(Const.SERVICE_URL));
		assertTrue(agentPropertiesInAJar(dir).isEmpty());
	}

	/** Loads Common alone from a jar laid out as the build packs it, with the given resources. */
	private static Properties agentPropertiesInAJar(Path dir, String... resources) throws Exception {
		// This is the compiled classes directory of Common, and each jar entry's bytes are copied
		// from it by the same name.
		Path classes = Paths.get(Common.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File jar = Files.createTempFile(dir, "security", ".jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// Directory entries come before the class file, and names ending in "/" get no
			// content.
			List<String> names = new ArrayList<>(Arrays.asList("com/", "com/cydetor/", "com/cydetor/Common.class"));
			names.addAll(Arrays.asList(resources));
			for (String name : names) {
				out.putNextEntry(new JarEntry(name));
				if (!name.endsWith("/")) out.write(Files.readAllBytes(classes.resolve(name)));
			}
		}
		URL servletApi = HttpServletRequest.class.getProtectionDomain().getCodeSource().getLocation();
		// The null parent stops delegation to the test class path, so Common and its resources
		// resolve only from this jar. The servlet API jar is added because Common references
		// HttpServletRequest.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL(), servletApi }, null)) {
			return (Properties) loader.loadClass(Common.class.getName()).getMethod("getProperties").invoke(null);
		}
	}

	@Test
	void formatsTimes() throws Exception {
		// Parsing uses the default time zone, so the expected values match Common's local
		// formatting.
		long day = new SimpleDateFormat("yyyy/MM/dd").parse("2024/03/05").getTime();
		assertEquals(day, Common.getLongTime("2024/03/05"));
		String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(day));
		assertEquals(expected, Common.getDateFromLAT(day));
		assertEquals(expected, Common.getDateFromLAT(String.valueOf(day)));
		assertEquals("20240305", Common.getDateFromLAT(day, "yyyyMMdd"));
		assertEquals("20240305", Common.getDateFromLAT(String.valueOf(day), "yyyyMMdd"));

		// Null, empty, non-numeric, negative and bad-pattern inputs all give "-".
		assertEquals("-", Common.getDateFromLAT((String) null));
		assertEquals("-", Common.getDateFromLAT(""));
		assertEquals("-", Common.getDateFromLAT("abc"));
		assertEquals("-", Common.getDateFromLAT(-1L));
		assertEquals("-", Common.getDateFromLAT("", "yyyy"));
		assertEquals("-", Common.getDateFromLAT(-1L, "yyyy"));
		assertEquals("-", Common.getDateFromLAT(day, "not a pattern"));
	}

	@Test
	void countsServerEventsPerDay() {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// The name is the prefix, today's yyyyMMdd, a dot and the instance id.
		assertEquals("CREATE_CNT" + today + ".i1", Common.getPropName("CREATE_CNT", "i1"));
		String name = Common.getPropName(Const.MNO_Cydetor_Create_Count);
		// The one-argument form takes the instance id from the system property WAIN.
		assertEquals("CREATE_CNT" + today + "." + System.getProperty("WAIN"), name);

		CydetorSessionManager mgr = CydetorSessionManager.getInstance();
		Common.addServerMonitor(Const.MNO_Cydetor_Create_Count);
		assertEquals("1", mgr.getProperty(name));
		Common.addServerMonitor(Const.MNO_Cydetor_Create_Count);
		assertEquals("2", mgr.getProperty(name));
		// A non-numeric stored count is reset to "0" by the next increment instead of failing.
		mgr.setProperty(name, "x", true);
		Common.addServerMonitor(Const.MNO_Cydetor_Create_Count);
		assertEquals("0", mgr.getProperty(name));
	}
}
