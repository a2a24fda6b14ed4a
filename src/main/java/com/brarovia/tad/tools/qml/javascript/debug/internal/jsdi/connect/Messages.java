/*
 * Holds the localized strings for the debugger connection classes. The static initializer asks NLS
 * to load the properties bundle named by BUNDLE_NAME and to give each public static String field
 * the value whose key matches the field's name. Other classes read the fields directly, so
 * renaming a field needs the bundle key renamed to match.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect.messages"; //$NON-NLS-1$

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is used only through its static fields.
     */
    private Messages() {
    }

    public static String acquiring_connector;
    public static String argument_map_null;
    public static String attaching_to_vm;
	public static String connect_thread;

    public static String could_not_locate_connector;
    public static String creating_debug_target;
    public static String javascript_process_name;
    public static String launching_js_debug_delegate;
    public static String waiting_for_vm_to_connect;
    public static String jsdebugger_not_enabled;

    public static String HostArgument_description;

    public static String HostArgument_label;

    public static String PortArgument_description;

    public static String PortArgument_label;

    public static String QmlJsAttachingConnector_description;

    public static String QmlJsAttachingConnector_name;

    public static String QmlJsListeningConnector_description;

    public static String QmlJsListeningConnector_name;
}
