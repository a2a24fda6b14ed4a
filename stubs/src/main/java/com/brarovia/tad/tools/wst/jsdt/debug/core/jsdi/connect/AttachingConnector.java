// Stand-in for the JSDT debugger's connector that attaches to a running VM (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.connect;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.VirtualMachine;

import java.io.IOException;
import java.util.Map;

public interface AttachingConnector extends Connector {
	VirtualMachine attach(Map arguments) throws IOException;
}
