// Stand-in for the JSDT debugger's set of events of one stop (a raw Set: its impl is a raw HashSet) (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event;

import java.util.Set;

public interface EventSet extends Set {
	void resume();
}
