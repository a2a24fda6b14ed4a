/*
 * Acts as a server subscriber that hands each received buffer and its assigned module to
 * DeclarativeDebugProtocol.messageReceived and returns the resulting packet. The server given to
 * serviceActivated is remembered in a field that messageReceived does not use.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.subscribers;

import com.brarovia.tad.tools.qml.declarative.connection.DeclarativePacket;
import com.brarovia.tad.tools.qml.declarative.extensions.IDeclarativeServerSubscriber;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.protocol.DeclarativeDebugProtocol;

import java.io.IOException;
import java.nio.ByteBuffer;

public class DeclarativeDebugSubscriber implements IDeclarativeServerSubscriber {

	private IDeclarativeServerSubscriber.IDeclarativeServer server;
	
	@Override
	public void serviceActivated(IDeclarativeServerSubscriber.IDeclarativeServer server) {
		
		this.server = server;		
	}

	@Override
	public void serviceDeactivated() {		
		
	}

	@Override
	public DeclarativePacket messageReceived(JQUTFString assignedModule, ByteBuffer buffer) throws IOException {
		
		// The buffer is passed as received; IOExceptions propagate to the caller.
		return DeclarativeDebugProtocol.messageReceived(assignedModule, buffer);
	}

}
