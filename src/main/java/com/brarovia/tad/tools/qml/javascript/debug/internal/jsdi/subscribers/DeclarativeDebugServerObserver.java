/*
 * Forwards each message arriving from a declarative server connection, with the module it is
 * addressed to, to the static DeclarativeDebugProtocol.messageReceived and returns the packet that
 * call produces. serviceActivated records the server this observer is attached to; message
 * handling does not read that field.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.subscribers;

import com.brarovia.tad.tools.qml.declarative.connection.DeclarativePacket;
import com.brarovia.tad.tools.qml.declarative.extensions.IDeclarativeServerSubscriber;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.protocol.DeclarativeDebugProtocol;

import java.io.IOException;
import java.nio.ByteBuffer;

public class DeclarativeDebugServerObserver implements IDeclarativeServerSubscriber {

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
		
		// Any IOException thrown while the protocol handles the buffer reaches the caller
		// unchanged, since nothing here catches it.
		return DeclarativeDebugProtocol.messageReceived(assignedModule, buffer);
	}

}
