// Stand-in for the JSDT debugger's primitive (number or boolean) value of its debug model.
package com.brarovia.tad.tools.wst.jsdt.debug.core.model;

public interface IJavaScriptPrimitiveValue extends IJavaScriptValue {
	boolean booleanValue();
}
