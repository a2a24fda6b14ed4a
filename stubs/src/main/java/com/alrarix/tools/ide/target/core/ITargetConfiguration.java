// Stand-in for the IDE's target (device) configuration: named attributes such as
// com.alrarix.tools.ide.target.qconnhostname, the device's host name.
package com.alrarix.tools.ide.target.core;

public interface ITargetConfiguration {

	String getAttribute(String name, String defaultValue);
}
