// Stand-in for the JSDT JavaScript model's element over a workspace resource.
package com.brarovia.tad.tools.wst.jsdt.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface IJavaScriptElement {
	int JAVASCRIPT_PROJECT = 2;
	/** A folder. */
	int PACKAGE_FRAGMENT = 4;
	/** A .js file. */
	int JAVASCRIPT_UNIT = 5;
	int METHOD = 9;

	int getElementType();

	String getElementName();

	IJavaScriptProject getJavaScriptProject();

	IResource getResource();

	IResource getCorrespondingResource() throws JavaScriptModelException;

	IPath getPath();
}
