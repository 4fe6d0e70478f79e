/*
 * Tests SmartQue, a fixed-size window of results stored as '0' and '1' characters in an agent
 * property, newest first. get counts the '1's. For example, "11111" followed by false, true, false
 * becomes "01011", which holds 3 ones.
 */
package com.cydetor;

import static org.junit.jupiter.api.Assertions.*;

import com.wow.cydetor.agent.CydetorAgent;

import org.junit.jupiter.api.Test;

class SmartQueTest {

	@Test
	void keepsTheLastResultsInTheAgentProperty() {
		CydetorAgent agent = CydetorAgent.getInstance();
		SmartQue.setSize(5);
		agent.setProperty("meritz_smartque", "11111");
		assertEquals(5, SmartQue.get());
		SmartQue.add(false);
		SmartQue.add(true);
		SmartQue.add(false);
		assertEquals("01011", SmartQue.getString());
		assertEquals("01011", agent.getProperty("meritz_smartque"));
		assertEquals(3, SmartQue.get());
	}

	@Test
	void aResizedWindowKeepsTheNewestResults() {
		SmartQue.setSize(5);
		// A stored value shorter than the size is padded with '1', so "11" plus false gives
		// "01111". Shrinking to 3 keeps the newest entries, so the next false gives "001".
		CydetorAgent.getInstance().setProperty("meritz_smartque", "11");
		SmartQue.add(false);
		assertEquals("01111", SmartQue.getString());
		SmartQue.setSize(3);
		SmartQue.add(false);
		assertEquals("001", SmartQue.getString());
		assertEquals(1, SmartQue.get());
	}
}
