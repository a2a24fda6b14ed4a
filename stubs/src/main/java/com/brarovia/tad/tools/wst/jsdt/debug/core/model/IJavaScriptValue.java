// Stand-in for the JSDT debugger's value of its debug model (wraps a JSDI value).
package com.brarovia.tad.tools.wst.jsdt.debug.core.model;

public interface IJavaScriptValue {
	String getValueString();
}
