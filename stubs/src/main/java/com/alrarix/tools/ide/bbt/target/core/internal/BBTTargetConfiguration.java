// Stand-in for the IDE's device target configuration: attributes given to it and the device's info.
package com.alrarix.tools.ide.bbt.target.core.internal;

import java.util.Map;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;

public class BBTTargetConfiguration implements ITargetConfiguration {

	public static final String HOSTNAME = "com.alrarix.tools.ide.target.qconnhostname"; //$NON-NLS-1$

	private final Map<String, String> attributes;
	private final DeviceInfo deviceInfo;

	public BBTTargetConfiguration(Map<String, String> attributes, DeviceInfo deviceInfo) {
		this.attributes = attributes;
		this.deviceInfo = deviceInfo;
	}

	@Override
	public String getAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value == null ? defaultValue : value;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}
}
