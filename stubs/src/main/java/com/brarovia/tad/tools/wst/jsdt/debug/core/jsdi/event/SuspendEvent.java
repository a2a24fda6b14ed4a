// Stand-in for the JSDT debugger's suspend event (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event;

public interface SuspendEvent extends LocatableEvent {
}
