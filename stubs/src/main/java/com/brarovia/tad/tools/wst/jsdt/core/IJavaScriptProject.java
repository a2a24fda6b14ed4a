// Stand-in for the JSDT JavaScript model's project (a project with the JavaScript nature).
package com.brarovia.tad.tools.wst.jsdt.core;

public interface IJavaScriptProject extends IJavaScriptElement, IParent {
}
