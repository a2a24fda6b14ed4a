package com.brarovia.tad.tools.qml.javascript.debug.internal;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.ScriptResolver;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Matches scripts reported by the debugger to workspace paths by comparing trailing path segments.
 */
public class QmlJsScriptResolver extends ScriptResolver
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.brarovia.tad.tools.wst.jsdt.debug.core.model.ScriptResolver#matches(com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference,
	 * org.eclipse.core.runtime.IPath)
	 */
	@Override
	public boolean matches(ScriptReference script, IPath path)
	{
		// Only the path part of the source URI is compared. Scheme and authority are ignored.
		IPath uri = new Path(script.sourceURI().getPath());
		String[] segments1 = uri.segments();
		String[] segments2 = path.segments();
		int l1 = segments1.length;
		int l2 = segments2.length;

		// match from the tail end of the path to get rid of any drive name, such as cygwin/linux drive names
		for(int i = 1; i <= l1 && i <= l2 && segments1[l1 - i] != null && segments2[l2 - i] != null; i++)
		{
			if(!segments1[l1 - i].equals(segments2[l2 - i]))
			{
				return false;
			}
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.brarovia.tad.tools.wst.jsdt.debug.core.model.ScriptResolver#getFile(com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference)
	 */
	@Override
	public IFile getFile(ScriptReference script)
	{
		return null;
	}
}
