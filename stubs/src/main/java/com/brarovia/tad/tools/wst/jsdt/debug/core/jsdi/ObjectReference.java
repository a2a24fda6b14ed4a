// Stand-in for the JSDT debugger's object reference mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

import java.util.List;

public interface ObjectReference extends Value {
	String className();

	Value constructor();

	Value prototype();

	List<? extends Property> properties();

	Number id();
}
