// Stand-in for the JSDT debugger's resume event (JSDI), members the plug-in implements or calls.
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event;

public interface ResumeEvent extends LocatableEvent {
}
