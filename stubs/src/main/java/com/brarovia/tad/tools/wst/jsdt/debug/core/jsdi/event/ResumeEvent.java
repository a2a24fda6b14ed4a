// Stand-in for the JSDT debugger's resume event (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event;

public interface ResumeEvent extends LocatableEvent {
}
