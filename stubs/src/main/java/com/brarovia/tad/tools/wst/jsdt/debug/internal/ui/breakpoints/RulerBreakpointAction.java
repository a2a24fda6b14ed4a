// Stand-in for the JSDT debugger UI's base of its ruler breakpoint actions: finds the breakpoint
// whose marker sits on the editor's file at the ruler's last clicked line.
package com.brarovia.tad.tools.wst.jsdt.debug.internal.ui.breakpoints;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;

abstract class RulerBreakpointAction extends Action implements IUpdate {
	protected final ITextEditor editor;
	private final IVerticalRulerInfo ruler;

	RulerBreakpointAction(ITextEditor editor, IVerticalRulerInfo ruler, String text) {
		super(text);
		this.editor = editor;
		this.ruler = ruler;
	}

	/** The breakpoint on the last clicked line (one-based in the marker), or null. */
	protected IBreakpoint getBreakpoint() {
		IResource resource = editor.getEditorInput().getAdapter(IResource.class);
		int line = ruler.getLineOfLastMouseButtonActivity() + 1;
		for (IBreakpoint bp : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints()) {
			IMarker marker = bp.getMarker();
			if (marker != null && marker.exists() && marker.getResource().equals(resource)
					&& marker.getAttribute(IMarker.LINE_NUMBER, -1) == line) {
				return bp;
			}
		}
		return null;
	}

	public void update() {
		setEnabled(getBreakpoint() != null);
	}
}
