// Stand-in for the JSDT debugger's script mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

import java.net.URI;
import java.util.List;

public interface ScriptReference extends Mirror {
	List<Location> allLineLocations();

	Location lineLocation(int lineNumber);

	List<Location> allFunctionLocations();

	Location functionLocation(String functionName);

	String source();

	URI sourceURI();
}
