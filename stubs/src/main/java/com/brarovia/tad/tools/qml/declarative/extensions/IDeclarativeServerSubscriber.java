// Stand-in for the declarative debug library's IDeclarativeServerSubscriber: the class registered (extension
// point serverSubscribers) for a service; it decodes that service's messages into packets.
package com.brarovia.tad.tools.qml.declarative.extensions;

import com.brarovia.tad.tools.qml.declarative.connection.DeclarativePacket;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeRequest;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface IDeclarativeServerSubscriber {

	/** The connection to the target, as a subscriber sees it. */
	interface IDeclarativeServer {
		void sendMessage(DeclarativeRequest request) throws IOException;
	}

	/** The target offers the service. */
	void serviceActivated(IDeclarativeServer server);

	/** The connection is gone. */
	void serviceDeactivated();

	/** One message of the service (the bytes after the service name); null drops it. */
	DeclarativePacket messageReceived(JQUTFString module, ByteBuffer buffer) throws IOException;
}
