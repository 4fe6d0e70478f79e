/*
 * Tests Environment, which keeps agent configurations keyed by license name in a data file. The
 * start helper points Environment at a file and loads it, creating the file when absent. Setters
 * add or replace agents, writeEnv saves them, and a second start reloads them.
 */
package com.cydetor;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetor.model.ConfigAgent;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnvironmentTest {

	@TempDir
	Path dir;

	private Environment start(File file) {
		Environment env = new Environment();
		env.setEnvDataPath(file.getPath());
		env.setEnvironment();
		return env;
	}

	@Test
	void keepsAgentsInTheKryoFile() {
		File file = dir.resolve("environment.dat").toFile();
		Environment env = start(file);
		// setEnvironment writes the file even when no agents are configured.
		assertTrue(file.length() > 0);
		assertEquals(0, env.getEnvironmentSize());

		env.setAgent("L1", "web", "host1", "127.0.0.1", "8080", "i1");
		ConfigAgent second = new ConfigAgent();
		second.setLicenseName("L2");
		second.setAppName("web");
		second.setAppServiceURL("http://localhost:9090/svc");
		second.setAppMonitorURL("mon");
		env.setConfigAgent(second);
		env.setAgentIO("L2", 7);
		env.setAgentVM("L2", 3);
		// Adding a false result for monitor "mon" stores a 100-character queue starting with "01",
		// while L1, which has no monitor URL, keeps a null queue.
		env.addAgentSmartQue("mon", false);

		assertTrue(env.getAgentServiceURL("web").containsAll(Arrays.asList(
				"http://127.0.0.1:8080/cydetor/ws_service.jsp", "http://localhost:9090/svc")));
		assertEquals("http://localhost:9090/svc", env.getAgentServiceURL_license("L2"));
		assertNull(env.getAgentServiceURL_license("L1"));
		assertEquals("web", env.getAgentName("L1"));
		env.writeEnv();

		env = start(file);
		assertEquals(2, env.getEnvironmentSize());
		ConfigAgent read = env.getConfigAgent("L2");
		assertEquals(7, read.getAgentIO());
		assertEquals(3, read.getAgentVM());
		// IOS reads back as 99 even though it was never set.
		assertEquals(99, read.getAgentIOS());
		assertTrue(read.getAppSmartQue().startsWith("01"));
		assertEquals(100, read.getAppSmartQue().length());
		assertNull(env.getConfigAgent("L1").getAppSmartQue());
		env.clearAgentList();
		assertEquals(0, env.getEnvironmentSize());
	}

	@Test
	void emptyUnknownAndShortQueueCases() {
		Environment env = start(dir.resolve("e.dat").toFile());
		assertNull(env.getAgentServiceURL("web"));
		assertNull(env.getAgentServiceURL_license("L1"));

		env.setAgent("L1", "web", "h", "127.0.0.1", "80", "i1");
		// A second setAgent for the same license replaces the first, so the count stays 1 and the
		// name becomes web2. The lookup for "web" then gives an empty list, while an empty
		// environment gives null.
		env.setAgent("L1", "web2", "h", "127.0.0.1", "81", "i1");
		assertEquals(1, env.getEnvironmentSize());
		assertEquals("web2", env.getAgentName("L1"));
		assertTrue(env.getAgentServiceURL("web").isEmpty());
		assertNull(env.getAgentName("nope"));

		env.getConfigAgent("L1").setAppMonitorURL("mon");
		env.getConfigAgent("L1").setAppSmartQue("11");
		// A stored queue shorter than the expected length makes addAgentSmartQue throw
		// StringIndexOutOfBoundsException.
		assertThrows(StringIndexOutOfBoundsException.class, () -> env.addAgentSmartQue("mon", true));
	}
}
