// Stand-in for the JSDT debugger's source locator com.brarovia.tad.tools.wst.jsdt.debug.core.sourceLocator:
// a source lookup director (containers from the launch's memento) that finds a script's file by its name.
package com.brarovia.tad.tools.wst.jsdt.debug.internal.core;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;

import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

public class JavaScriptSourceLookupDirector extends AbstractSourceLookupDirector {
	@Override
	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[] { new AbstractSourceLookupParticipant() {
			public String getSourceName(Object object) {
				return object instanceof ScriptReference && ((ScriptReference) object).sourceURI() != null
						? new Path(((ScriptReference) object).sourceURI().getPath()).lastSegment() : null;
			}
		} });
	}
}
