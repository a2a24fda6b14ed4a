// Stand-in for the QML IDE's core API entry point.
package com.brarovia.tad.tools.qml.core;

import com.brarovia.tad.tools.qml.core.internal.QMLDocumentProvider;

public final class QMLCoreAPI {

	private static final IQMLDocumentProvider PROVIDER = new QMLDocumentProvider();

	private QMLCoreAPI() {
	}

	public static IQMLDocumentProvider getQMLDocumentProvider() {
		return PROVIDER;
	}
}
