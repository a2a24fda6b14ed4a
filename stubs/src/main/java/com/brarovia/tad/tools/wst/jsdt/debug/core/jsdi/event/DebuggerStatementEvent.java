// Stand-in for the JSDT debugger's debugger statement stop event (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event;

public interface DebuggerStatementEvent extends LocatableEvent {
}
