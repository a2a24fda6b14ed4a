// Stand-in for the JSDT debugger's stack frame variable mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface Variable extends Property {
}
