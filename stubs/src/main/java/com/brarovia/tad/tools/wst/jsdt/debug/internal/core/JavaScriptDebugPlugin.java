// Stand-in for the JSDT debugger's core plug-in: the contributions to its extension points
// (connectors, breakpoint participants, script resolvers) in the com.brarovia.tad.tools.wst.jsdt.debug.core namespace.
package com.brarovia.tad.tools.wst.jsdt.debug.internal.core;

import com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints.IJavaScriptBreakpointParticipant;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.ScriptResolver;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Platform;

public class JavaScriptDebugPlugin {
	public static final String PLUGIN_ID = "com.brarovia.tad.tools.wst.jsdt.debug.core"; //$NON-NLS-1$

	private static final ConnectionsManager connections = new ConnectionsManager();

	public static ConnectionsManager getConnectionsManager() {
		return connections;
	}

	public static List<IJavaScriptBreakpointParticipant> getBreakpointParticipants() {
		return createAll("breakpointParticipants", IJavaScriptBreakpointParticipant.class); //$NON-NLS-1$
	}

	public static List<ScriptResolver> getScriptResolvers() {
		return createAll("scriptResolvers", ScriptResolver.class); //$NON-NLS-1$
	}

	/** One new instance of the class of each contribution to the extension point. */
	static <T> List<T> createAll(String point, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID + '.' + point)) {
			try {
				result.add(type.cast(e.createExecutableExtension("class"))); //$NON-NLS-1$
			} catch (CoreException ex) {
				ILog.of(JavaScriptDebugPlugin.class).log(ex.getStatus());
			}
		}
		return result;
	}
}
