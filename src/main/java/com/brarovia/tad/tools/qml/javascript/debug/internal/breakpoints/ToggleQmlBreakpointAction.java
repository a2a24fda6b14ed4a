/*
 * Toggles a QML line breakpoint on the line the ruler was last clicked on. The resource and
 * document come from the editor input. An existing breakpoint on that line is removed through the
 * breakpoint manager; otherwise the shared adapter adds one, with the editor's shell passed along.
 * Core and document-offset errors are logged, not thrown, so a failed toggle leaves breakpoints
 * unchanged.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.breakpoints;

import com.brarovia.tad.tools.qml.javascript.debug.internal.QmlJsDebugPlugin;
import com.brarovia.tad.tools.qml.javascript.debug.internal.adapters.QmlBreakpointAdapter;
import com.brarovia.tad.tools.qml.javascript.debug.internal.adapters.QmlScriptAdapterFactory;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Ruler action that removes the QML breakpoint on the ruler's last clicked line, or adds one
 * there (asking first to switch debugging on when it is off).
 */
public class ToggleQmlBreakpointAction extends Action
{
   private final ITextEditor editor;
   private final IVerticalRuler ruler;

   /**
    * The editor's own double-click action is handed in by the provider; this action takes its
    * place on the ruler.
    */
   public ToggleQmlBreakpointAction( ITextEditor editor, IVerticalRuler ruler, IAction doubleClickAction )
   {
      super( Messages.togglebreakpointRulerActionName );
      this.editor = editor;
      this.ruler = ruler;
   }

   @Override
   public void run()
   {
      QmlBreakpointAdapter adapter = QmlScriptAdapterFactory.getToggleBreakpointAdapter();
      IDocument document = editor.getDocumentProvider().getDocument( editor.getEditorInput() );
      IResource resource = adapter.getResource( editor.getEditorInput() );
      // The ruler counts lines from 0, breakpoints from 1.
      int line = ruler.getLineOfLastMouseButtonActivity() + 1;
      try
      {
         IBreakpoint bp = adapter.lineBreakpointExists( resource, line );
         if( bp != null )
         {
            // The true argument also deletes the breakpoint's marker, and returning here keeps one
            // click from both removing and re-adding.
            DebugPlugin.getDefault().getBreakpointManager().removeBreakpoint( bp, true );
            return;
         }
         adapter.addBreakpoint( document, editor.getEditorInput(), line, document.getLineOffset( line - 1 ), editor.getSite().getShell() );
      }
      catch( CoreException | BadLocationException e )
      {
         QmlJsDebugPlugin.log( e );
      }
   }
}
