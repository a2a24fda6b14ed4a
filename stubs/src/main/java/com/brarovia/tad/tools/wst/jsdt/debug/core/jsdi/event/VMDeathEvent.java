// Stand-in for the JSDT debugger's VM death event (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event;

public interface VMDeathEvent extends Event {
}
