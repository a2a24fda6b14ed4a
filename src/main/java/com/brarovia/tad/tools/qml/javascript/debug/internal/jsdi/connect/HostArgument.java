/*
 * Holds the host string for a debugger connection as a connector argument that must always be
 * specified, named "host", with its description and label taken from Messages. Validation rejects
 * only null, and both the constructor and setValue enforce it by throwing
 * IllegalArgumentException.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.connect.Connector;

public class HostArgument implements Connector.StringArgument {

    private static final long serialVersionUID = 3057403815318177030L;
    private String host;
    public static final String HOST = "host";

    public HostArgument(String host) {
        super();
        setValue(host);
    }

    public String description() {
        return Messages.HostArgument_description;
    }

    public boolean isValid(String value) {
        if (value != null)
            return true;
        return false;
    }

    public String label() {
        return Messages.HostArgument_label;
    }

    public boolean mustSpecify() {
        return true;
    }

    public String name() {
        return HOST;
    }

    public void setValue(String host) {
        if (!isValid(host)) {
            throw new IllegalArgumentException();
        }
        this.host = host;
    }

    public String value() {
        return host;
    }

}
