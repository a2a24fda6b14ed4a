// Stand-in for the QML IDE's logger: logs an error and hands back an unchecked exception to throw.
package com.brarovia.tad.tools.qml.core.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

public final class QMLLogger {

	private QMLLogger() {
	}

	public static RuntimeException error(Throwable e) {
		ILog.of(QMLLogger.class).log(Status.error(String.valueOf(e.getMessage()), e));
		return new RuntimeException(e);
	}
}
