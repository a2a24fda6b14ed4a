// Stand-in for the JSDT debugger's step end event (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event;

public interface StepEvent extends LocatableEvent {
}
