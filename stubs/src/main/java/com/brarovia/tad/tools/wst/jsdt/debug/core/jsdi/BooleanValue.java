// Stand-in for the JSDT debugger's boolean value mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface BooleanValue extends PrimitiveValue {
}
