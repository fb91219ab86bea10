// Stand-in for the monitoring server's library, which no registry serves: only what DVCcalculator calls.
package com.micromuse.ip.ismserver;

import java.io.File;
import java.util.Arrays;

public class Monitor {

	private static ExtendedProperties fProps = new ExtendedProperties();

	private static String[] fMonitorList = new String[0];

	public static void SetProperties(ExtendedProperties props) {

		fProps = props;
	}

	public static String GetNChome() {

		return fProps.getProperty("NChome", "");
	}

	//Builds the monitor list from the comma-separated InstalledMonitors setting
	public static void CreateObjects() {

		fMonitorList = fProps.getProperty("InstalledMonitors", "").trim().split("\\s*,\\s*");
	}

	public static String[] GetMonitorList() {

		return fMonitorList;
	}

	public static boolean Valid(String name) {

		return Arrays.asList(fMonitorList).contains(name);
	}

	public static char GetSeparator() {

		return File.separatorChar;
	}
}
