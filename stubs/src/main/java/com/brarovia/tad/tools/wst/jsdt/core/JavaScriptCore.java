// Stand-in for the JSDT JavaScript model's entry point.
package com.brarovia.tad.tools.wst.jsdt.core;

import org.eclipse.core.resources.IProject;

public class JavaScriptCore {
	public static final String NATURE_ID = "com.brarovia.tad.tools.wst.jsdt.core.jsNature"; //$NON-NLS-1$

	/** The JavaScript model of the project. */
	public static IJavaScriptProject create(IProject project) {
		return new JavaScriptElement.Project(project);
	}
}
