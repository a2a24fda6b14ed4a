// Stand-in for the JSDT debugger's connections manager: the connectors contributed to the extension
// point com.brarovia.tad.tools.wst.jsdt.debug.core.launchingConnectors.
package com.brarovia.tad.tools.wst.jsdt.debug.internal.core;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.connect.Connector;

import java.util.List;

public class ConnectionsManager {
	public List<Connector> getConnectors() {
		return JavaScriptDebugPlugin.createAll("launchingConnectors", Connector.class); //$NON-NLS-1$
	}

	/** The connector whose id() is the given id, or null. */
	public Connector getConnector(String id) {
		for (Connector connector : getConnectors()) {
			if (connector.id().equals(id)) {
				return connector;
			}
		}
		return null;
	}
}
