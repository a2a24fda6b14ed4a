// Stand-in for the JSDT JavaScript model's element with children.
package com.brarovia.tad.tools.wst.jsdt.core;

public interface IParent {
	IJavaScriptElement[] getChildren() throws JavaScriptModelException;
}
