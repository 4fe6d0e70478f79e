/*
 * Holds one agent's configuration as a serializable bean of plain fields: license and application
 * identity, server address, sizes, a status code, VM and I/O counters, and service, monitor and
 * queue URLs. Every accessor reads or writes its field directly with no checks, so unset strings
 * stay null and unset numbers stay 0. The two I/O counters are reached through accessor names that
 * differ from their field names, and toString reports only part of the state.
 */
package com.cydetor.model;

import java.io.Serializable;

public class ConfigAgent implements Serializable {
	
	/**
	 * Fixed so that serialized instances stay readable after the class is recompiled; changing it
	 * makes older serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 7336639965806489699L;
	private String 				licenseName;
	private String 				appCode;
	private String 				appName;
	private String 				appInstance;
	private String 				appServerIP;
	private String 				appServerHost;
	/**
	 * Kept as a string, so no numeric or range check is applied to the port.
	 */
	private String 				appServerPort;
	private int 				agentSize;
	private int 				dummySize;
	private int 				commStatus;
	private int					agentVM;
	/**
	 * Agent-to-server data size, read and written through getAgentIO and setAgentIO.
	 */
	private int					agentIOa2s;
	/**
	 * Server-to-agent data size, read and written through getAgentIOS and setAgentIOS.
	 */
	private int					agentIOs2a;
	private String				appServiceURL;
	private String				appMonitorURL;
	private String				appSmartQue;
	
	
	public String getAppSmartQue() {
		return appSmartQue;
	}
	public void setAppSmartQue(String appSmartQue) {
		this.appSmartQue = appSmartQue;
	}

	public String getAppMonitorURL() {
		return appMonitorURL;
	}

	public void setAppMonitorURL(String appMonitorURL) {
		this.appMonitorURL = appMonitorURL;
	}

	public String getAppServiceURL() {
		return appServiceURL;
	}

	public void setAppServiceURL(String appServiceURL) {
		this.appServiceURL = appServiceURL;
	}

	private void initialize(){
		
	}
	
	public String getLicenseName() {
		return licenseName;
	}
	public void setLicenseName(String licenseName) {
		this.licenseName = licenseName;
	}
	
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppInstance() {
		return appInstance;
	}
	public void setAppInstance(String appInstance) {
		this.appInstance = appInstance;
	}
	public String getAppServerIP() {
		return appServerIP;
	}
	public void setAppServerIP(String appServerIP) {
		this.appServerIP = appServerIP;
	}
	public String getAppServerHost() {
		return appServerHost;
	}
	public void setAppServerHost(String appServerHost) {
		this.appServerHost = appServerHost;
	}
	public String getAppServerPort() {
		return appServerPort;
	}
	public void setAppServerPort(String appServerPort) {
		this.appServerPort = appServerPort;
	}
	public int getAgentSize() {
		return agentSize;
	}
	public void setAgentSize(int agentSize) {
		this.agentSize = agentSize;
	}
	public int getDummySize() {
		return dummySize;
	}
	public void setDummySize(int dummySize) {
		this.dummySize = dummySize;
	}
	public int getCommStatus() {
		return commStatus;
	}
	public void setCommStatus(int commStatus) {
		this.commStatus = commStatus;
	}
	public int getAgentVM() {
		return agentVM;
	}
	public void setAgentVM(int agentVM) {
		this.agentVM = agentVM;
	}
	/**
	 *  Agent to Server Data Size 측정 
	 */
	public int getAgentIO() {
		return agentIOa2s;
	}
	/**
	 * Writes agentIOa2s; server-to-agent sizes go through setAgentIOS instead.
	 */
	public void setAgentIO(int agentIO) {
		this.agentIOa2s = agentIO;
	}
	/**
	 * Server to Agent Data Size 측정 
	 */
	public int getAgentIOS() {
		return agentIOs2a;
	}
	public void setAgentIOS(int agentIO) {
		this.agentIOs2a = agentIO;
	}
	
	
	public String getAppCode() {
		return appCode;
	}
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}
	
	@Override
	public String toString() {
		// Lists most fields, with agentIOa2s shown under the label agentIO; appMonitorURL,
		// appSmartQue and agentIOs2a do not appear in the text.
		return "ConfigAgent [licenseName=" + licenseName + ", appCode=" + appCode + ", appName=" + appName
				+ ", appInstance=" + appInstance + ", appServerIP=" + appServerIP + ", appServerHost=" + appServerHost
				+ ", appServerPort=" + appServerPort + ", agentSize=" + agentSize + ", dummySize=" + dummySize
				+ ", commStatus=" + commStatus + ", agentVM=" + agentVM + ", agentIO=" + agentIOa2s + ", appServiceURL="
				+ appServiceURL + "]";
	}
	
	
	

}
