package com.brarovia.tad.tools.qml.javascript.debug.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Message class for internal debugging messages
 *
 */
public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.brarovia.tad.tools.qml.javascript.debug.internal.messages";//$NON-NLS-1$

	/**
	 * Title of the dialog that's displayed if a user wants to toggle a breakpoint but debugging is not enabled within QML/JS plugin.
	 */
	public static String debugging_not_enabled;
	
	/**
	 * Label of the checkbox that decides whether the prompt appears again.
	 */
	public static String debugger_ask_again;
	
	/**
	 * Each public static field is filled from the bundle key of the same name when the class
	 * loads.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
