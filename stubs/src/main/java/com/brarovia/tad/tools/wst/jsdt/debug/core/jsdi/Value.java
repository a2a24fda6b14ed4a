// Stand-in for the JSDT debugger's value mirror (JSDI), members the plug-in implements or calls.
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface Value extends Mirror {
	String valueString();
}
