// Stand-in for the JSDT JavaScript model's function declared in a unit.
package com.brarovia.tad.tools.wst.jsdt.core;

public interface IFunction extends IJavaScriptElement {
}
