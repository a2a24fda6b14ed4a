// Stand-in for the IDE's native launch session kinds.
package com.alrarix.tools.ide.qde.debug.internal.core.dsf;

public enum QDELaunchSessionType {
	RUN,
	DEBUGRUN
}
