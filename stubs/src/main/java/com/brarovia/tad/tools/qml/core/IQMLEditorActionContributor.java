// Stand-in for the QML editor's contributor interface: actions for the editor's vertical ruler.
package com.brarovia.tad.tools.qml.core;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.ui.editors.text.TextEditor;

public interface IQMLEditorActionContributor {

	IAction[] createActions(TextEditor editor, IVerticalRuler ruler);

	IAction createRulerDoubleclickAction(TextEditor editor, IVerticalRuler ruler);
}
