package com.brarovia.tad.tools.qml.javascript.debug.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Messages file that hold externalized strings
 */
public class QmlJsMessages extends NLS {

    /**
     * The bundle name
     */
    private static final String BUNDLE_NAME = "com.brarovia.tad.tools.qml.javascript.debug.internal.messages"; //$NON-NLS-1$

    /**
     * NLS fills this field from the bundle key of the same name, so renaming the field means
     * renaming that key in the messages file too.
     */
    public static String debugging_not_enabled;
    /**
     * Same rule as above: the field name must match a key in the messages bundle.
     */
    public static String debugger_ask_again;

    static {
        // NLS makes sure that the fields are filled with values from the
        // BUNDLE_NAME
        NLS.initializeMessages(BUNDLE_NAME, QmlJsMessages.class);
    }

    /**
     * Constructor.
     */
    private QmlJsMessages() {
    }
}
