/*
 * Keeps a rolling window of results as a string of '0' and '1' characters in one agent property,
 * held in static state shared by all callers. add pushes the newest result onto the front and cuts
 * the string to quesize characters, get counts the '1' characters, and getString returns the raw
 * string.
 */
package com.cydetor;

import com.wow.cydetor.agent.CydetorAgent;

/**
 * Same window as Environment.addAgentSmartQue, kept as one CydetorAgent property; a missing
 * property reads as quesize 1s.
 */
public class SmartQue {
	
	private static final String smartque = "meritz_smartque";
	/**
	 * Shared by all callers; changing it affects the next add, get and getString.
	 */
	private static int quesize = 100;
	private static CydetorAgent agent = CydetorAgent.getInstance();
	
	public static void add(boolean tf) {
		String quedata = agent.getProperty(smartque);
		
		StringBuffer sb = null;
		if (quedata == null) {
			sb = new StringBuffer();
			for (int i = 0; i < quesize; i++) {
				sb.append(1);
			}
		} else {
			sb = new StringBuffer(quedata);
		}
		
		// Example: with quesize 3 and stored "110", add(false) gives "0110", which is then cut to
		// "011".
		sb.insert(0, (tf ? 1 : 0));
		// Keeps the newest quesize results; after setSize a longer window is filled with 1s.
		while (sb.length() < quesize) sb.append(1);
		sb.setLength(quesize);
		
		agent.setProperty(smartque, sb.toString());
	}
	
	public static void setSize(int size) {
		quesize = size;
	}
	
	/**
	 * Returns the number of '1' characters; an unset property gives quesize.
	 */
	public static int get() {
		String quedata = agent.getProperty(smartque);
		
		StringBuffer sb = null;
		if (quedata == null) {
			sb = new StringBuffer();
			for (int i = 0; i < quesize; i++) {
				sb.append(1);
			}
		} else {
			sb = new StringBuffer(quedata);
		}
		
		int sum = 0;
		for (int s = 0; s < sb.length(); s++) {
			sum += Integer.parseInt(sb.substring(s, s+1));
		}
		
		return sum;
	}
	
	/**
	 * An unset property is returned as quesize ones and is not stored.
	 */
	public static String getString() {
		String quedata = agent.getProperty(smartque);
		
		StringBuffer sb = null;
		if (quedata == null) {
			sb = new StringBuffer();
			for (int i = 0; i < quesize; i++) {
				sb.append(1);
			}
		} else {
			sb = new StringBuffer(quedata);
		}
		
		return sb.toString();				
	}
}
