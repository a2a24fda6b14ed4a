// Stand-in for the QML IDE's QML document provider: connects workspace .qml files and gives their model context.
package com.brarovia.tad.tools.qml.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public interface IQMLDocumentProvider {

	void connect(IFile file) throws CoreException;

	void disconnect(IFile file);

	/** The context of a connected file, or null when the file is not connected. */
	IQMLModelContext getQMLModelContext(IFile file);
}
