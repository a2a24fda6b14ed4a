/*
 * Passes every incoming message and its assigned module straight to
 * DeclarativeDebugProtocol.messageReceived, returning its packet as the reply. The server handed
 * over on activation is kept in a field that message handling never consults.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.subscribers;

import com.brarovia.tad.tools.qml.declarative.connection.DeclarativePacket;
import com.brarovia.tad.tools.qml.declarative.extensions.IDeclarativeServerSubscriber;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.protocol.DeclarativeDebugProtocol;

import java.io.IOException;
import java.nio.ByteBuffer;

public class DeclarativeDebugServerSubscriber implements IDeclarativeServerSubscriber {

	private IDeclarativeServer server;
	
	@Override
	public void serviceActivated(IDeclarativeServer server) {
		
		// A later activation overwrites the earlier server reference.
		this.server = server;
		
		
	}

	@Override
	public void serviceDeactivated() {
		
		
	}

	@Override
	public DeclarativePacket messageReceived(JQUTFString assignedModule, ByteBuffer buffer) throws IOException {
		
		return DeclarativeDebugProtocol.messageReceived(assignedModule, buffer);
	}

}
