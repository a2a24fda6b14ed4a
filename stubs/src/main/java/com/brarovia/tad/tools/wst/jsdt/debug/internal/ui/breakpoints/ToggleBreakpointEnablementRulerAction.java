// Stand-in for the JSDT debugger UI's ruler action that enables or disables the breakpoint on the
// ruler's last clicked line.
package com.brarovia.tad.tools.wst.jsdt.debug.internal.ui.breakpoints;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;

public class ToggleBreakpointEnablementRulerAction extends RulerBreakpointAction {
	public ToggleBreakpointEnablementRulerAction(ITextEditor editor, IVerticalRulerInfo ruler) {
		super(editor, ruler, "&Disable Breakpoint"); //$NON-NLS-1$
	}

	@Override
	public void run() {
		IBreakpoint bp = getBreakpoint();
		try {
			if (bp != null) {
				bp.setEnabled(!bp.isEnabled());
			}
		} catch (CoreException e) {
			ILog.of(getClass()).log(e.getStatus());
		}
	}

	@Override
	public void update() {
		super.update();
		IBreakpoint bp = getBreakpoint();
		try {
			setText(bp != null && !bp.isEnabled() ? "&Enable Breakpoint" : "&Disable Breakpoint"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (CoreException e) {
			ILog.of(getClass()).log(e.getStatus());
		}
	}
}
