// Stand-in for the monitoring server's library, which no registry serves: only what DVCcalculator calls.
// It keeps the settings of the props file and connects nowhere.
package com.micromuse.ip.ismserver;

public class Server {

	private static String fInstalledMonitors = null;

	private static String fNChome = null;

	private static String fMessageLevel = null;

	private static String fServer = null;

	private static String fPort = null;

	private static String fProfileDistributionPort = null;

	public static void SetInstalledMonitors(ExtendedProperties props) {

		fInstalledMonitors = props.getProperty("InstalledMonitors");
	}

	public static void setNChome(ExtendedProperties props) {

		fNChome = props.getProperty("NChome");
	}

	public static void SetMessageLevel(ExtendedProperties props) {

		fMessageLevel = props.getProperty("MessageLevel");
	}

	public static void setServer(ExtendedProperties props) {

		fServer = props.getProperty("Server");
	}

	public static void setPort(ExtendedProperties props) {

		fPort = props.getProperty("Port");
	}

	public static void SetProfileDistributionPort(ExtendedProperties props) {

		fProfileDistributionPort = props.getProperty("ProfileDistributionPort");
	}
}
