// Stand-in for the QML IDE's model context of one QML document: its model, read under the document's lock.
package com.brarovia.tad.tools.qml.core;

import java.util.concurrent.Callable;

import com.brarovia.tad.tools.qml.core.model.IModel;

import org.eclipse.core.runtime.CoreException;

public interface IQMLModelContext {

	IModel getModel();

	<T> T readInSyncAccess(Callable<T> reader) throws CoreException;
}
