// Stand-in for the JSDT debugger UI's ruler action that edits the properties of the breakpoint on
// the ruler's last clicked line: here its condition (empty for none).
package com.brarovia.tad.tools.wst.jsdt.debug.internal.ui.breakpoints;

import com.brarovia.tad.tools.wst.jsdt.debug.internal.core.breakpoints.JavaScriptLineBreakpoint;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.texteditor.ITextEditor;

public class BreakpointPropertiesRulerAction extends RulerBreakpointAction {
	public BreakpointPropertiesRulerAction(ITextEditor editor, IVerticalRulerInfo ruler) {
		super(editor, ruler, "Breakpoint &Properties..."); //$NON-NLS-1$
	}

	@Override
	public void run() {
		if (!(getBreakpoint() instanceof JavaScriptLineBreakpoint)) {
			return;
		}
		JavaScriptLineBreakpoint bp = (JavaScriptLineBreakpoint) getBreakpoint();
		try {
			String condition = bp.getCondition();
			// Only the condition is edited here, in a plain input dialog, whereas the JSDT action
			// opens the breakpoint's properties page.
			InputDialog dialog = new InputDialog(editor.getSite().getShell(), "Breakpoint Properties", //$NON-NLS-1$
					"Suspend when this condition is true (empty for none):", condition == null ? "" : condition, null); //$NON-NLS-1$ //$NON-NLS-2$
			if (dialog.open() == Window.OK) {
				bp.setCondition(dialog.getValue());
			}
		} catch (CoreException e) {
			ILog.of(getClass()).log(e.getStatus());
		}
	}

	@Override
	public void update() {
		setEnabled(getBreakpoint() instanceof JavaScriptLineBreakpoint);
	}
}
