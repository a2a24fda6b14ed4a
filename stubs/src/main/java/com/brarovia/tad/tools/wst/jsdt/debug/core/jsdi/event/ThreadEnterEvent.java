// Stand-in for the JSDT debugger's thread start event (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event;

public interface ThreadEnterEvent extends LocatableEvent {
}
