// Stand-in for the JSDT debugger's JavaScript line breakpoint: a platform breakpoint of model
// com.brarovia.tad.tools.wst.jsdt.debug.model whose line, condition and hit count live in its marker.
package com.brarovia.tad.tools.wst.jsdt.debug.internal.core.breakpoints;

import com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints.IJavaScriptLineBreakpoint;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.JavaScriptDebugModel;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.Breakpoint;

public class JavaScriptLineBreakpoint extends Breakpoint implements IJavaScriptLineBreakpoint {
	private static final String PREFIX = "com.brarovia.tad.tools.wst.jsdt.debug.core."; //$NON-NLS-1$
	public static final String CONDITION = PREFIX + "condition"; //$NON-NLS-1$
	public static final String CONDITION_ENABLED = PREFIX + "condition_enabled"; //$NON-NLS-1$
	public static final String CONDITION_SUSPEND_ON_TRUE = PREFIX + "condition_suspend_on_true"; //$NON-NLS-1$
	public static final String HIT_COUNT = PREFIX + "hit_count"; //$NON-NLS-1$
	/** Workspace path of the script, "/project/path.js". */
	public static final String SCRIPT_PATH = PREFIX + "script_path"; //$NON-NLS-1$

	public String getModelIdentifier() {
		return JavaScriptDebugModel.MODEL_ID;
	}

	public int getLineNumber() throws CoreException {
		return ensureMarker().getAttribute(IMarker.LINE_NUMBER, -1);
	}

	public int getCharStart() throws CoreException {
		return ensureMarker().getAttribute(IMarker.CHAR_START, -1);
	}

	public int getCharEnd() throws CoreException {
		return ensureMarker().getAttribute(IMarker.CHAR_END, -1);
	}

	public String getCondition() throws CoreException {
		return ensureMarker().getAttribute(CONDITION, null);
	}

	/** A null or empty condition removes it. */
	public void setCondition(String condition) throws CoreException {
		setAttribute(CONDITION, condition == null || condition.trim().isEmpty() ? null : condition);
	}

	/** A condition is in use unless it was switched off. */
	public boolean isConditionEnabled() throws CoreException {
		return ensureMarker().getAttribute(CONDITION_ENABLED, true);
	}

	public boolean isConditionSuspendOnTrue() throws CoreException {
		return ensureMarker().getAttribute(CONDITION_SUSPEND_ON_TRUE, true);
	}

	public int getHitCount() throws CoreException {
		return ensureMarker().getAttribute(HIT_COUNT, -1);
	}

	/** The script's workspace path: the marker's script path, else its resource's path. */
	public String getScriptPath() throws CoreException {
		return ensureMarker().getAttribute(SCRIPT_PATH, getMarker().getResource().getFullPath().toString());
	}

	/** Adds this breakpoint to the breakpoint manager, or marks it unregistered. */
	protected void register(boolean register) throws CoreException {
		if (register) {
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(this);
		} else {
			setRegistered(false);
		}
	}
}
