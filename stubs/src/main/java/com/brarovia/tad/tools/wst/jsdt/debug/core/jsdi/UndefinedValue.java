// Stand-in for the JSDT debugger's undefined value mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface UndefinedValue extends Value {
}
