// Stand-in for the IDE's device information: the name/value results read from a device.
package com.alrarix.tools.bbt.core.deployment;

import java.util.Map;

public class DeviceInfo {

	private final Map<String, String> results;

	public DeviceInfo(Map<String, String> results) {
		this.results = results;
	}

	public Map<String, String> getResults() {
		return results;
	}
}
