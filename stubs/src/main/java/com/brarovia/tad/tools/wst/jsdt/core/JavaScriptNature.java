// Stand-in for the JSDT JavaScript project nature com.brarovia.tad.tools.wst.jsdt.core.jsNature.
package com.brarovia.tad.tools.wst.jsdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * Keeps only its project; configure and deconfigure do nothing.
 */
public class JavaScriptNature implements IProjectNature {
	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
