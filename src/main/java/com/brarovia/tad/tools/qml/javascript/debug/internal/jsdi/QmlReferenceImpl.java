package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ScriptReference;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.VirtualMachine;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;

public class QmlReferenceImpl implements ScriptReference {

	private final VirtualMachineImpl vm;
	private final URI sourceUri;

	public QmlReferenceImpl(VirtualMachineImpl vm, URI sourceUri) {
		this.vm = vm;
		this.sourceUri = sourceUri;
	}

	@Override
	public VirtualMachine virtualMachine() {
		return this.vm;
	}

	@Override
	public List<Location> allLineLocations() {
		return Collections.emptyList();
	}

	@Override
	public Location lineLocation(int lineNumber) {
		return new LocationImpl(vm, null, lineNumber, this);
	}

	@Override
	public List<Location> allFunctionLocations() {
		return Collections.emptyList();
	}

	@Override
	public Location functionLocation(String methodName) {
		return new LocationImpl(vm, methodName, 0, this);
	}

	@Override
	public String source() {
		String str = null;

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

		IFile[] files = root.findFilesForLocationURI(this.sourceUri);
		// A URI outside the workspace matches no file, so source() returns null instead of reading
		// the file system.
		if (files.length == 0)
			return null;

		ITextFileBufferManager mgr = FileBuffers.getTextFileBufferManager();
		ITextFileBuffer buf = null;
		LocationKind kind = LocationKind.IFILE;

		try {
			// connect must come before getTextFileBuffer, which returns a buffer only for
			// connected locations; each connect is paired with the disconnect below so the buffer
			// reference is released.
			mgr.connect(files[0].getFullPath(), kind, null);
			buf = mgr.getTextFileBuffer(files[0].getFullPath(), kind);
			IDocument doc = buf.getDocument();
			str = doc.get();
			mgr.disconnect(files[0].getFullPath(), kind, null);
		} catch (CoreException e) {
			// On CoreException the text stays null and only a warning is logged.
			QmlJsDebugPlugin.getLogger().log(Level.WARNING,
					"Could not get source for document", e);
		}

		return str;
	}

	@Override
	public URI sourceURI() {
		return this.sourceUri;
	}
}
