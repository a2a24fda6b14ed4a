// Stand-in for the JSDT debugger's string value mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface StringValue extends Value {
}
