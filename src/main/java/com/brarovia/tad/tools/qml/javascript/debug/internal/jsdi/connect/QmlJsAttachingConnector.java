/*
 * Attaching connector whose attach builds a VirtualMachineImpl from the given argument map. Its
 * defaultArguments supply a host argument and a port argument under the keys "host" and "port".
 * Name and description come from Messages, and id returns a fixed string by which the connector
 * can be looked up.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.connect;

import com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.VirtualMachineImpl;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.VirtualMachine;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.connect.AttachingConnector;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.connect.Connector;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QmlJsAttachingConnector implements AttachingConnector {

    public VirtualMachine attach(Map arguments) throws IOException {

        return new VirtualMachineImpl(arguments);
    }  

    public Map<String, Connector.Argument> defaultArguments() {
        Map<String,Connector.Argument> argmap = new HashMap<String,Connector.Argument>(2);
        argmap.put(HostArgument.HOST, new HostArgument("169.254.0.1"));
        // Integer.valueOf parses the string, and the result is auto-unboxed to int for the
        // PortArgument constructor.
        argmap.put(PortArgument.PORT, new PortArgument(Integer.valueOf("5768")));
        return argmap;
    }



    public String description() {
       
        return Messages.QmlJsAttachingConnector_description;
    }

    public String name() {
        return Messages.QmlJsAttachingConnector_name;
    }

    public String id() {
        return "qmljs.attaching.connector";
    }

}
