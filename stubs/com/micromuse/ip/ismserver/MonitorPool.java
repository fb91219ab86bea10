// Stand-in for the monitoring server's library, which no registry serves: only what DVCcalculator calls.
package com.micromuse.ip.ismserver;

public class MonitorPool {

	private static final MonitorPool fInstance = new MonitorPool();

	public static MonitorPool getInstance() {

		return fInstance;
	}
}
