// Stand-in for the JSDT debugger's mirror: an object that belongs to a JavaScript VM (JSDI), members the plug-in implements or calls.
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface Mirror {
	VirtualMachine virtualMachine();
}
