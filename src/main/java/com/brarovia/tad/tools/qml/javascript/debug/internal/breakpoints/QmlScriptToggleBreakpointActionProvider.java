/*
 * Supplies breakpoint actions for the QML editor's vertical ruler. The ruler menu gets a toggle
 * action, an enable/disable toggle and a properties action, with null entries between them.
 * Double-clicks get their own toggle action. Both toggles are built around the editor's current
 * ruler double-click action.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.breakpoints;

import com.brarovia.tad.tools.qml.core.IQMLEditorActionContributor;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.ui.breakpoints.BreakpointPropertiesRulerAction;
import com.brarovia.tad.tools.wst.jsdt.debug.internal.ui.breakpoints.ToggleBreakpointEnablementRulerAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * Provider for contributing toggle breakpoint actions to the vertical ruler
 */
public class QmlScriptToggleBreakpointActionProvider implements IQMLEditorActionContributor
{
   /**
    * Constructor
    */
   public QmlScriptToggleBreakpointActionProvider()
   {
   }

   public IAction[] createActions( final TextEditor editor, final IVerticalRuler ruler )
   {
      // The array holds null at positions 0 and 3, so the action count is three, not five.
      return new IAction[] { 
    		  null, 
    		  new ToggleQmlBreakpointAction( editor, ruler, editor.getAction( ITextEditorActionConstants.RULER_DOUBLE_CLICK ) ), 
         new ToggleBreakpointEnablementRulerAction( editor, ruler ), 
         null,
         new BreakpointPropertiesRulerAction( editor, ruler )
      };
   }

   public IAction createRulerDoubleclickAction( final TextEditor editor, final IVerticalRuler ruler )
   {
      // Each call builds a new toggle instance, separate from the one in the createActions array.
      return new ToggleQmlBreakpointAction( editor, ruler, editor.getAction( ITextEditorActionConstants.RULER_DOUBLE_CLICK ) );
   }

}
