/*
 * Externalized string holder: the static block has NLS.initializeMessages fill each public static
 * String field from the messages bundle, matched by field name.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.messages"; //$NON-NLS-1$
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

    public static String ArrayReferenceImpl_array_count_;
}
