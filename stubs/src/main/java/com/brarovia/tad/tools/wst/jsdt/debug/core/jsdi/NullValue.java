// Stand-in for the JSDT debugger's null value mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface NullValue extends Value {
}
