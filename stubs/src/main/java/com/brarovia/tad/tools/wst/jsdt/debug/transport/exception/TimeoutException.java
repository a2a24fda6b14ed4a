// Stand-in for the JSDT transport's TimeoutException: nothing arrived in time.
package com.brarovia.tad.tools.wst.jsdt.debug.transport.exception;

public class TimeoutException extends Exception {
	private static final long serialVersionUID = 1L;

	public TimeoutException(String message) {
		super(message);
	}
}
