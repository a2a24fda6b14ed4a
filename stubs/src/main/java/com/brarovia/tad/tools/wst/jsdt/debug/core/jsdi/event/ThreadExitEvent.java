// Stand-in for the JSDT debugger's thread end event (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event;

public interface ThreadExitEvent extends LocatableEvent {
}
