// Stand-in for the JSDT debugger's breakpoint hit event (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event;

public interface BreakpointEvent extends LocatableEvent {
}
