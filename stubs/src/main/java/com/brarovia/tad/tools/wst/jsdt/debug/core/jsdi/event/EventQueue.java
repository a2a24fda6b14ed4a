// Stand-in for the JSDT debugger's event queue of a VM (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event;

public interface EventQueue {
	EventSet remove();
}
