// Stand-in for the JSDT debugger's script resolver: tells whether a script of the VM is the file at
// a workspace path (extension point com.brarovia.tad.tools.wst.jsdt.debug.core.scriptResolvers).
package com.brarovia.tad.tools.wst.jsdt.debug.core.model;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public abstract class ScriptResolver {
	public abstract boolean matches(ScriptReference script, IPath path);

	public abstract IFile getFile(ScriptReference script);
}
