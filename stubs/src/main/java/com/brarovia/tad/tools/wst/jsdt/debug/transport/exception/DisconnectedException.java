// Stand-in for the JSDT transport's DisconnectedException: the connection to the target is gone.
package com.brarovia.tad.tools.wst.jsdt.debug.transport.exception;

public class DisconnectedException extends Exception {
	private static final long serialVersionUID = 1L;

	public DisconnectedException(String message, Throwable cause) {
		super(message, cause);
	}
}
