package com.brarovia.tad.tools.qml.javascript.debug.internal.adapters;

import com.brarovia.tad.tools.qml.javascript.debug.internal.ActivateDebuggerPrompt;
import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;
import com.brarovia.tad.tools.qml.javascript.debug.internal.breakpoints.QmlJSLineBreakpoint;
import com.brarovia.tad.tools.wst.jsdt.core.IJavaScriptElement;
import com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints.IJavaScriptLineBreakpoint;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.JavaScriptDebugModel;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IEditorStatusLine;
import org.eclipse.ui.texteditor.ITextEditor;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Breakpoint adapter for breakpoints that will be set on a QML editor. This adapter will take the relevent file information
 * associated with the editor to create a JavaScript breakpoint in the specified QML location.
 * 
 */
public class QmlBreakpointAdapter implements IToggleBreakpointsTargetExtension
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension#canToggleBreakpoints(org.eclipse.ui.IWorkbenchPart,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public boolean canToggleBreakpoints(IWorkbenchPart part, ISelection selection)
	{
		if(selection instanceof ITextSelection)
		{
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#canToggleLineBreakpoints(org.eclipse.ui.IWorkbenchPart
	 * , org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection)
	{
		if(selection instanceof ITextSelection)
		{
			return true;
		}
		return false;
	}

	/**
	 * Asks the user to enable debugging if needed and schedules the creation of a line breakpoint.
	 */
	public IStatus addBreakpoint(final IDocument document, IEditorInput input, final int lineNumber, int offset, final Shell shell)
	{
		// Always returns CANCEL_STATUS, even when the job is scheduled. The job's own status
		// carries the real outcome.
		final IResource resource = getResource(input);
		// getResource falls back to the workspace root and never returns null, so in practice only
		// a negative offset stops here.
		if(resource != null && offset > -1)
		{
			try
			{
				// getLineOffset takes a zero-based line, so the one-based lineNumber is reduced by
				// one. If lineNumber is past the end, BadLocationException is thrown and nothing is
				// scheduled.
				ITypedRegion region = document.getPartition(document.getLineOffset(lineNumber - 1));
				if(region != null)
				{
					Job j = new Job("Toggle JavaScript Line Breakpoint")
					{
						@Override
						protected IStatus run(IProgressMonitor monitor)
						{
							// getDebugEnabled falls back to true only when no scope holds the key.
							// The initializer's default of false normally applies, so the prompt
							// shows until debugging is enabled or the question is turned off.
							if(!getDebugEnabled() && shouldDisplayDialog())
							{
								// The dialog must run on the UI thread. syncExec blocks this job
								// until the dialog closes, so the preference is written before the
								// breakpoint is added.
								Display.getDefault().syncExec(new Runnable()
								{
									@Override
									public void run()
									{
										ActivateDebuggerPrompt dialog = new ActivateDebuggerPrompt(shell, Messages.jsdebugger_not_enabled);
										dialog.create();
										if(dialog.open() == ActivateDebuggerPrompt.OK)
										{
											// Only Enable writes the instance-scope value, which
											// overrides the default of false. A failed flush
											// leaves the value in memory only.
											IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(QmlJsDebugPlugin.PLUGIN_ID);
											prefs.putBoolean(QmlJsDebugPlugin.JS_DEBUG_ENABLED, true);
											try
											{
												prefs.flush();
											}
											catch(BackingStoreException bse)
											{
											}
										}
									}
								});
							}
							try
							{
								// Runs whatever the user answered; Cancel still adds the
								// breakpoint. A CoreException's status is the job's result.
								QmlScriptAdapterFactory.getToggleBreakpointAdapter().addBreakpoint(resource, document, lineNumber);
								return Status.OK_STATUS;
							}
							catch(CoreException ce)
							{
								return ce.getStatus();
							}
						}
					};
					j.setPriority(Job.SHORT);
					j.schedule();
				}
			}
			catch(BadLocationException ble)
			{
			}
		}
		return Status.CANCEL_STATUS;
	}

	/**
	 * Returns the resource associated with an editor input. If no resource is set we use the workspace root resource.
	 */
	public IResource getResource(IEditorInput input)
	{
		// The input must not be null. Inputs that cannot adapt to IFile map to the workspace root,
		// so the result is never null.
		IResource resource = (IResource) input.getAdapter(IFile.class);
		if(resource == null)
		{
			resource = ResourcesPlugin.getWorkspace().getRoot();
		}
		return resource;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#canToggleMethodBreakpoints(org.eclipse.ui.IWorkbenchPart
	 * , org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection)
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#toggleMethodBreakpoints(org.eclipse.ui.IWorkbenchPart,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#canToggleWatchpoints(org.eclipse.ui.IWorkbenchPart,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection)
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#toggleWatchpoints(org.eclipse.ui.IWorkbenchPart,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) throws CoreException
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTargetExtension#toggleBreakpoints(org.eclipse.ui.IWorkbenchPart,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void toggleBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException
	{
		if(selection instanceof ITextSelection)
		{
			ITextEditor textEditor = getTextEditor(part);
			if(textEditor != null)
			{
				// getStartLine is zero-based, and adding 1 makes it the one-based line number used
				// for breakpoints.
				toggleLineBreakpoint(part, (ITextSelection) selection, ((ITextSelection) selection).getStartLine() + 1);
				return;
			}
			else
			{
				reportToStatusLine(part, Messages.no_editor_could_be_found);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.ui.actions.IToggleBreakpointsTarget#toggleLineBreakpoints(org.eclipse.ui.IWorkbenchPart,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException
	{
	}

	/**
	 * Toggles a line breakpoint.
	 */
	@SuppressWarnings("restriction")
	void toggleLineBreakpoint(final IWorkbenchPart part, final ITextSelection selection, final int linenumber)
	{

		// Removes the breakpoint on the line if one exists, otherwise creates one. Runs as a
		// system job, so it is hidden from the progress view.
		Job job = new Job("Toggle Line Breakpoints")
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				try
				{
					final ITextEditor editor = getTextEditor(part);
					if(editor != null && part instanceof IEditorPart)
					{
						IResource resource = getResource(((IEditorPart) part).getEditorInput());
						if(resource == null)
						{
							reportToStatusLine(part, NLS.bind(Messages.failed_line_bp_no_resource, null));
							return Status.CANCEL_STATUS;
						}
						IBreakpoint bp = lineBreakpointExists(resource, linenumber);
						if(bp != null)
						{
							// Passing true also deletes the breakpoint's marker.
							DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(bp, true);
							return Status.OK_STATUS;
						}
						IDocumentProvider documentProvider = editor.getDocumentProvider();
						IDocument document = documentProvider.getDocument(editor.getEditorInput());
						// The offsets stay -1 when the line cannot be resolved, and the breakpoint
						// is still created without a character range.
						int charstart = -1, charend = -1;
						try
						{
							// Converts the one-based line number to the document's zero-based
							// index; line 1 reads index 0. charend excludes the line delimiter.
							IRegion line = document.getLineInformation(linenumber - 1);
							charstart = line.getOffset();
							charend = charstart + line.getLength();
						}
						catch(BadLocationException ble)
						{
						}

						HashMap<String, String> attributes = new HashMap<String, String>();
						attributes.put("com.brarovia.tad.tools.wst.jsdt.debug.core.type_name", null);
						// The stored path is workspace-absolute, for example "/proj/main.qml",
						// matching the form built in getScriptPath.
						attributes.put("com.brarovia.tad.tools.wst.jsdt.debug.core.script_path", resource.getFullPath().makeAbsolute().toString());
						attributes.put("com.brarovia.tad.tools.wst.jsdt.debug.core.handle", null);

						QmlJSLineBreakpoint.createLineBreakpoint(resource, linenumber, charstart, charend, attributes, true);
						return Status.OK_STATUS;
					}
					reportToStatusLine(part, Messages.failed_to_create_line_bp);
					return Status.CANCEL_STATUS;
				}
				catch(CoreException ce)
				{
					return ce.getStatus();
				}
			}
		};
		job.setPriority(Job.SHORT);
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Creates a line breakpoint, replacing any existing one on the same line.
	 * 
	 * @param resource
	 * @param document
	 * @param linenumber
	 */
	public void addBreakpoint(IResource resource, IDocument document, int linenumber) throws CoreException
	{

		// Unlike toggleLineBreakpoint, an existing breakpoint is replaced rather than removed, so
		// this call always ends with a new breakpoint. Only the first match is removed.
		IBreakpoint bp = lineBreakpointExists(resource, linenumber);
		if(bp != null)
		{
			// The breakpoint exists so we want to clear it
			DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint(bp, true);
		}

		int charstart = -1, charend = -1;
		try
		{
			IRegion line = document.getLineInformation(linenumber - 1);
			charstart = line.getOffset();
			charend = charstart + line.getLength();
		}
		catch(BadLocationException ble)
		{
		}

		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("com.brarovia.tad.tools.wst.jsdt.debug.core.type_name", null);
		attributes.put("com.brarovia.tad.tools.wst.jsdt.debug.core.script_path", resource.getFullPath().makeAbsolute().toString());
		attributes.put("com.brarovia.tad.tools.wst.jsdt.debug.core.handle", null);

		QmlJSLineBreakpoint.createLineBreakpoint(resource, linenumber, charstart, charend, attributes, true);
	}

	/**
	 * @param element
	 * @return
	 */
	String getScriptPath(IJavaScriptElement element)
	{
		IPath path = element.getPath();
		return path.makeAbsolute().toString();
	}

	/**
	 * Returns the QML/JS resource associated with an editor. If no resource is set on the editor we use the workspace root resource.
	 * 
	 * @param editor
	 * @return
	 */

	IResource getResource(IEditorPart editor)
	{
		IEditorInput editorInput = editor.getEditorInput();
		IResource resource = (IResource) editorInput.getAdapter(IFile.class);
		if(resource == null)
		{
			resource = ResourcesPlugin.getWorkspace().getRoot();
		}
		return resource;
	}

	/**
	 * Returns the resource to create a line breakpoint on for the given element. The resource is the underlying resource or the
	 * workspace root.
	 */

	IResource getBreakpointResource(IJavaScriptElement element)
	{
		// A resource whose project no longer exists is treated like a missing one and mapped to
		// the workspace root.
		IResource resource = element.getResource();
		if(resource == null)
		{
			resource = ResourcesPlugin.getWorkspace().getRoot();
		}
		else if(!resource.getProject().exists())
		{
			resource = ResourcesPlugin.getWorkspace().getRoot();
		}
		return resource;
	}

	/**
	 * Returns the underlying JSDT line breakpoint at the given line, or <code>null</code> if no breakpoint exists.
	 */
	public IBreakpoint lineBreakpointExists(IResource resource, int linenumber)
	{
		// Only breakpoints of this debug model are scanned. A match must also be a line-breakpoint
		// marker on the same resource and line, and the first match wins.
		IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(JavaScriptDebugModel.MODEL_ID);
		IJavaScriptLineBreakpoint breakpoint = null;
		for(int i = 0; i < breakpoints.length; i++)
		{
			if(!(breakpoints[i] instanceof IJavaScriptLineBreakpoint))
			{
				continue;
			}
			breakpoint = (IJavaScriptLineBreakpoint) breakpoints[i];
			try
			{
				if(QmlJSLineBreakpoint.MARKER_ID.equals(breakpoint.getMarker().getType()) && resource.equals(breakpoint.getMarker().getResource()))
				{
					if(linenumber == breakpoint.getLineNumber())
					{
						return breakpoint;
					}
				}
			}
			catch(CoreException ce)
			{
			}
		}
		return null;
	}

	Display getStandardDisplay()
	{
		// getCurrent is non-null only on a UI thread. Job threads fall back to the default
		// display.
		Display display = Display.getCurrent();
		if(display == null)
		{
			display = Display.getDefault();
		}
		return display;
	}

	/**
	 * @param part
	 * @param message
	 */
	void reportToStatusLine(final IWorkbenchPart part, final String message)
	{
		// Callers run in jobs, so the status line is updated asynchronously on the UI thread. A
		// null message clears the line.
		getStandardDisplay().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				IEditorStatusLine statusLine = (IEditorStatusLine) part.getAdapter(IEditorStatusLine.class);
				if(statusLine != null)
				{
					if(message != null)
					{
						statusLine.setMessage(true, message, null);
					}
					else
					{
						statusLine.setMessage(true, null, null);
					}
				}
			}
		});
	}

	/**
	 * Returns the text editor associated with the given part or <code>null</code> if none.
	 * 
	 * @param part
	 *            workbench part
	 * @return text editor or <code>null</code>
	 */
	ITextEditor getTextEditor(IWorkbenchPart part)
	{
		if(part instanceof ITextEditor)
		{
			return (ITextEditor) part;
		}
		// Parts that wrap a text editor expose it through the adapter. The result is null when
		// there is none.
		return (ITextEditor) part.getAdapter(ITextEditor.class);
	}
	
	/*
	 * Check to see if the user wants to be asked to switch on debugging.
	 */
	private boolean shouldDisplayDialog()
	{
		// Falls back to true only when no scope holds the key, which matches the initializer's
		// default.
		return Platform.getPreferencesService().getBoolean(QmlJsDebugPlugin.PLUGIN_ID, QmlJsDebugPlugin.ENABLE_DEBUG_QUESTION, true, null);
	}
	
	/*
	 * Check to see whether debugging is enabled.
	 */
	private boolean getDebugEnabled()
	{
		return Platform.getPreferencesService().getBoolean(QmlJsDebugPlugin.PLUGIN_ID, QmlJsDebugPlugin.JS_DEBUG_ENABLED, true, null);
	}
}
