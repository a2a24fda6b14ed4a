// Stand-in for the JSDT debugger's mirror: an object that belongs to a JavaScript VM (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface Mirror {
	VirtualMachine virtualMachine();
}
