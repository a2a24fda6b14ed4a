// Stand-in for the JSDT JavaScript model's unit: one .js file, its children are its functions.
package com.brarovia.tad.tools.wst.jsdt.core;

public interface IJavaScriptUnit extends IJavaScriptElement, IParent {
	IFunction[] getFunctions() throws JavaScriptModelException;
}
