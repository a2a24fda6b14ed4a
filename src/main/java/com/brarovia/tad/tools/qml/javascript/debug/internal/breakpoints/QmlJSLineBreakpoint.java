package com.brarovia.tad.tools.qml.javascript.debug.internal.breakpoints;

import com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints.IJavaScriptLineBreakpoint;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.breakpoints.JavaScriptLineBreakpoint;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * A breakpoint in a JavaScript source file identified by line number.
 */
public class QmlJSLineBreakpoint extends JavaScriptLineBreakpoint
{
   /**
    * Breakpoint marker id.
    */
   public static final String MARKER_ID = "com.brarovia.tad.tools.qml.javascript.debug.line.breakpoint.marker";

   /**
    * Constructs a line breakpoint for the given resource, line number and source range with the specified attributes.
    * 
    * @param resource
    * @param linenumber
    * @param charstart
    * @param charend
    * @param attributes
    * @param register
    * @throws DebugException
    */
   public QmlJSLineBreakpoint( final IResource resource, final int linenumber, final int charstart, final int charend, final Map attributes, final boolean register ) throws DebugException
   {
      // Marker creation, attribute setup and registration run as one workspace operation under the
      // marker rule, so the marker is not seen half-configured.
      IWorkspaceRunnable wr = new IWorkspaceRunnable()
      {

         public void run( IProgressMonitor monitor ) throws CoreException
         {
            // The marker must be set first, because ensureMarker below fails when no marker is
            // attached.
            setMarker( resource.createMarker( MARKER_ID ) );

            // The caller's map is changed in place, so it must be mutable and non-null; a caller
            // who reuses it afterwards sees these keys.
            attributes.put( IBreakpoint.ID, getModelIdentifier() );
            // New breakpoints always start enabled, whatever ENABLED value the caller passed.
            attributes.put( IBreakpoint.ENABLED, Boolean.TRUE );
            // linenumber is 1-based, so the first line of the file is 1.
            attributes.put( IMarker.LINE_NUMBER, new Integer( linenumber ) );

            // add character start/end
            attributes.put( IMarker.CHAR_START, new Integer( charstart ) );
            attributes.put( IMarker.CHAR_END, new Integer( charend ) );
            // These values are written in one call, after all the puts, so the marker gets a
            // single attribute change.
            ensureMarker().setAttributes( attributes );
            // Registration comes last, so the breakpoint manager only ever sees a fully attributed
            // marker; with register false it is never added.
            register( register );
         }
      };
      run( getMarkerRule( resource ), wr );
   }

   /**
    * Default constructor is required for the breakpoint manager to re-create persisted breakpoints. After instantiating a breakpoint, the <code>setMarker(...)</code> method is called to restore this breakpoint's
    * attributes.
    */
   public QmlJSLineBreakpoint()
   {
      super();
   }

   /**
    * Creates and returns a new line breakpoint for the given resource at the given line number and source range.
    * 
    * @param resource
    * @param linenumber lines start at 1
    * @param charstart
    * @param charend
    * @param attributes
    * @param register if this breakpoint should be registered with the breakpoint manager
    * @return JavaScript line breakpoint
    * @throws DebugException if unable to create the breakpoint
    */
   public static IJavaScriptLineBreakpoint createLineBreakpoint( IResource resource, int linenumber, int charstart, int charend, Map attributes, boolean register ) throws DebugException
   {
      return new QmlJSLineBreakpoint( resource, linenumber, charstart, charend, attributes, register );
   }
}
