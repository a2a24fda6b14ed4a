/*
 * Holds the breakpoint adapters' user-facing texts; NLS fills each public static field from the
 * messages bundle key with the same name when the class is first loaded.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.adapters;

import org.eclipse.osgi.util.NLS;

/**
 * NLS message holder for the breakpoint adapters. Each public static field is filled from the
 * bundle key of the same name.
 */
public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.brarovia.tad.tools.qml.javascript.debug.internal.adapters.messages"; //$NON-NLS-1$

	public static String jsdebugger_not_enabled;

	public static String no_editor_could_be_found;

	public static String failed_line_bp_no_resource;

	public static String failed_to_create_line_bp;

	/**
	 * Runs once at class load, so every field is set before any code can read it through this
	 * class.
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
