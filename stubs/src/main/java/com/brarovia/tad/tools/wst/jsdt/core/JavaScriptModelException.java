// Stand-in for the JSDT JavaScript model's exception.
package com.brarovia.tad.tools.wst.jsdt.core;

import org.eclipse.core.runtime.CoreException;

public class JavaScriptModelException extends CoreException {
	private static final long serialVersionUID = 1L;

	public JavaScriptModelException(CoreException e) {
		super(e.getStatus());
	}
}
